package eu.syrelio.features.map

import androidx.recyclerview.widget.DiffUtil

/**
 * The changes that turn one list into another (via [DiffUtil]), for views that hold their
 * children themselves.
 */
object ListDiffer {

    /** Compares the old and the new list, as a [DiffUtil.Callback] does. */
    abstract class Callback : DiffUtil.Callback()

    fun calculateDiff(callback: Callback, detectMoves: Boolean) =
        Diff(callback, DiffUtil.calculateDiff(callback, detectMoves))

    class Diff internal constructor(private val callback: Callback, private val result: DiffUtil.DiffResult) {

        /**
         * Tells [target] the changes from the end of the list to its start, so each position is
         * one in the list as it is at that moment. Items that kept their place and changed come
         * as onChanged; moved items come as removed and inserted.
         */
        fun dispatchUpdatesTo(target: ListChangeCallback) {
            // Items kept in place: old and new positions that both grow.
            val kept = ArrayList<Pair<Int, Int>>()
            for (old in 0 until callback.oldListSize) {
                val new = result.convertOldPositionToNew(old)
                if (new != DiffUtil.DiffResult.NO_POSITION && (kept.isEmpty() || new > kept.last().second)) {
                    kept.add(old to new)
                }
            }
            var oldEnd = callback.oldListSize
            var newEnd = callback.newListSize
            for ((old, new) in kept.asReversed() + (-1 to -1)) {
                if (oldEnd - old - 1 > 0) target.onRemoved(old + 1, oldEnd - old - 1)
                if (newEnd - new - 1 > 0) target.onInserted(old + 1, newEnd - new - 1, new + 1)
                if (old >= 0 && !callback.areContentsTheSame(old, new)) {
                    target.onChanged(old, 1, callback.getChangePayload(old, new))
                }
                oldEnd = old
                newEnd = new
            }
        }
    }
}

/**
 * Receives list changes; onInserted also gets where the inserted items start in the new list.
 */
interface ListChangeCallback {
    fun onInserted(position: Int, count: Int, newStart: Int)
    fun onRemoved(position: Int, count: Int)
    fun onMoved(fromPosition: Int, toPosition: Int)
    fun onChanged(position: Int, count: Int, payload: Any?)
}
