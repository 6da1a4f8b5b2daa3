package eu.syrelio.resource

import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.IOException

class ResourceTest {

    private val error = IOException("offline")

    @Test
    fun aStreamBecomesLoadingThenSuccessAndAnErrorBecomesAFailure() {
        assertEquals(
                listOf(Resource.Loading(), Resource.Success(1), Resource.Failure<Int>(error)),
                Observable.just(1).concatWith(Observable.error(error)).toResource().toList().blockingGet()
        )
    }

    @Test
    fun mappingKeepsTheStateAndAnEmptySuccessBecomesEmpty() {
        val states = listOf(Resource.Loading(2), Resource.Failure(error, 3), Resource.Success(4), Resource.Success(0))

        val mapped = Observable.fromIterable(states).mapData { if (it > 0) "#$it" else null }.toList().blockingGet()

        assertEquals(listOf(Resource.Loading("#2"), Resource.Failure(error, "#3"), Resource.Success("#4"), Resource.Empty<String>()), mapped)
    }

    @Test
    fun flatteningCarriesTheLastDataIntoLoadingAndFailure() {
        val states = listOf(Resource.Success("a"), Resource.Loading(), Resource.Failure<String>(error))

        assertEquals(
                listOf(Resource.Success("a"), Resource.Loading("a"), Resource.Failure(error, "a")),
                Observable.fromIterable(states).flattenResource().toList().blockingGet()
        )
    }

    @Test
    fun successDataSkipsOtherStatesWhileFilterDataTakesAnyData() {
        val states = Observable.just(Resource.Loading("old"), Resource.Failure(error, "kept"), Resource.Success("new"), Resource.Empty())

        assertEquals(listOf("new"), states.successData().toList().blockingGet())
        assertEquals(listOf("old", "kept", "new"), states.filterData().toList().blockingGet())
    }
}
