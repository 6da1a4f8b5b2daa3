/*
 * Checks ListDiffer by replay: the dispatched inserts, removals, moves and changes are applied to
 * a copy of the old list, which must then equal the new list. Items match by the id before the
 * colon, and their contents by the whole string.
 */
package eu.syrelio.features.map

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListDifferTest {

    /** Items are "id:content"; the same id is the same item. */
    private class Lists(val old: List<String>, val new: List<String>) : ListDiffer.Callback() {
        override fun getOldListSize() = old.size
        override fun getNewListSize() = new.size
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            old[oldItemPosition].substringBefore(':') == new[newItemPosition].substringBefore(':')
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = old[oldItemPosition] == new[newItemPosition]
        /**
         * The payload is the new item itself, so onChanged can write it in place; for example, c:1
         * becomes c:2.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int) = new[newItemPosition]
    }

    @Test
    fun theChangesTurnTheOldListIntoTheNewOne() {
        val old = listOf("a:1", "b:1", "c:1", "d:1", "e:1")
        val new = listOf("x:1", "a:1", "c:2", "y:1", "z:1", "e:1", "w:1")
        val list = old.toMutableList()

        ListDiffer.calculateDiff(Lists(old, new), false).dispatchUpdatesTo(object : ListChangeCallback {
            override fun onInserted(position: Int, count: Int, newStart: Int) {
                // newStart gives where the inserted items sit in the new list; for example, x:1
                // comes from new index 0.
                list.addAll(position, new.subList(newStart, newStart + count))
            }

            override fun onRemoved(position: Int, count: Int) = repeat(count) { list.removeAt(position) }

            override fun onMoved(fromPosition: Int, toPosition: Int) = list.add(toPosition, list.removeAt(fromPosition))

            override fun onChanged(position: Int, count: Int, payload: Any?) {
                list[position] = payload as String
            }
        })

        assertEquals(new, list)
    }
}
