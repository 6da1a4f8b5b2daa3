/*
 * Writes cost centre rows into the app's Room database through CostCenterDao and reads them back.
 * Writes go through write, which runs them on the io scheduler and blocks until they are done; the
 * queries are read with blocking calls. One test checks the full-text search on name and
 * description for one user. The other checks that saving the list again updates rows in place and
 * keeps each row's last usage.
 */
package eu.syrelio.storage

import eu.syrelio.App
import eu.syrelio.storage.dao.CostCenterDao
import eu.syrelio.storage.entity.CostCenterEntity
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CostCenterDaoTest {

    private val database = database()
    /**
     * The DAO of the app component's database, which is closed after each test.
     */
    private val dao: CostCenterDao = database.costCenterDao

    private fun database(): AppDatabase =
            (RuntimeEnvironment.getApplication() as App).component!!.database

    // Room refuses the main thread, which is the test's thread under Robolectric.
    private fun write(action: () -> Unit) =
            Completable.fromAction(action).subscribeOn(Schedulers.io()).blockingAwait()

    /**
     * Rows differ only in id, name, description and user; userId defaults to u1, the user that the
     * queries below ask for.
     */
    private fun center(id: String, name: String, description: String, userId: String = "u1") =
            CostCenterEntity(null, id, name, description, userId, null, true)

    @After
    fun close() = database.close()

    @Test
    fun insertedCentresAreFoundByFullTextSearchOnNameAndDescription() {
        write {
            dao.insertAll(listOf(
                    center("1", "4711", "Marketing Vienna"),
                    center("2", "4800", "Sales Graz"),
                    center("3", "4711", "Marketing Linz", userId = "u2")))
        }

        // "*47*" finds centre 1 by its name 4711; centre 3 has the same name but belongs to u2,
        // and centre 2's 4800 does not match.
        assertEquals(listOf("1"), dao.queryCostCenters("u1", "*47*").blockingFirst().map { it.id })
        // Matches the description Marketing regardless of case.
        assertEquals(listOf("1"), dao.queryCostCenters("u1", "*market*").blockingFirst().map { it.id })
        assertEquals(listOf("2"), dao.queryCostCenters("u1", "*graz*").blockingFirst().map { it.id })
    }

    @Test
    fun savingTheServerListAgainKeepsOneRowPerCentreAndItsLastUsage() {
        // A fixed instant, so the stored usage can be compared for equality.
        val used = Date(1_700_000_000_000)
        write { dao.insertAll(listOf(center("1", "4711", "Marketing"), center("2", "4800", "Sales"))) }
        write { dao.updateLastUsed("1", used) }

        // Same ids again with a changed description, as when the server list is saved anew; the
        // rows must be updated, not added again, and must keep their usage.
        write { dao.insertAll(listOf(center("1", "4711", "Marketing Vienna"), center("2", "4800", "Sales"))) }

        // This Single is subscribed on the io scheduler, like the writes, so its query does not
        // run on the main thread.
        val lastUsed = dao.queryLastUsed("u1").subscribeOn(Schedulers.io()).blockingGet()
        assertEquals(listOf("1" to used), lastUsed.map { it.id to it.lastUsage })
        assertEquals("Marketing Vienna", lastUsed.single().description)
        // Centre 2 has never been used, so it is the only unused one.
        assertEquals(listOf("2"), dao.queryUnused("u1").blockingFirst().map { it.id })
        // The full-text search follows the new description: "*vienna*" now finds centre 1.
        assertEquals(listOf("1"), dao.queryCostCenters("u1", "*vienna*").blockingFirst().map { it.id })
    }
}
