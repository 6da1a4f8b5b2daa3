package eu.syrelio.data.local

import eu.syrelio.storage.dao.OrderDao
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/** The orders kept on the device. */
class OrderRepository(private val dao: OrderDao) {

    /** Forgets the order [id], e.g. once it was cancelled. */
    fun delete(id: String): Completable = Completable.fromAction { dao.delete(id) }.subscribeOn(Schedulers.io())
}
