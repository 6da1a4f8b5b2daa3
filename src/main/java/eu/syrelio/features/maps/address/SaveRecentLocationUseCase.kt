/*
 * Saves on an I/O thread and returns at once, swallowing any failure. Inside one transaction it
 * looks up a locations row matching the address, inserts one if none matches, then writes that
 * row's id with the current time into recent_locations.
 */
package eu.syrelio.features.maps.address

import eu.syrelio.api.model.order.Address
import eu.syrelio.storage.AppDatabase
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/** Stores a picked address as the newest recent location (the same place is kept once). */
class SaveRecentLocationUseCase(private val database: AppDatabase) {

    fun save(address: Address) {
        Completable.fromAction {
            database.runInTransaction {
                val db = database.openHelper.writableDatabase
                // Text fields turn null into an empty string because SQL's = never matches NULL.
                // The same nine values serve both the lookup and the first nine insert columns, in
                // that order.
                val values = arrayOf<Any?>(address.countryIso.orEmpty(), address.locality.orEmpty(), address.zip.orEmpty(),
                        address.streetName.orEmpty(), address.streetNumber.orEmpty(), address.country.orEmpty(),
                        address.latitude, address.longitude, address.label.orEmpty())
                val found = db.query("SELECT id FROM locations WHERE countryCode = ? AND city = ? AND zip = ? AND street = ? "
                        + "AND streetNumber = ? AND country = ? AND latitude = ? AND longitude = ? AND label = ?", values)
                        .use { if (it.moveToFirst()) it.getLong(0) else null }
                val id = found ?: db.compileStatement("INSERT INTO locations (countryCode, city, zip, street, streetNumber, "
                        + "country, latitude, longitude, label, poiName) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").use { insert ->
                    values.forEachIndexed { i, value -> bind(insert, i + 1, value) }
                    // poiName is stored but not matched, so addresses that differ only in it share
                    // one row.
                    bind(insert, 10, address.poiName)
                    insert.executeInsert()
                }
                db.execSQL("INSERT OR REPLACE INTO recent_locations (location, lastAccess) VALUES (?, ?)",
                        arrayOf<Any>(id, System.currentTimeMillis()))
            }
        }.subscribeOn(Schedulers.io()).onErrorComplete().subscribe()
    }

    private fun bind(statement: androidx.sqlite.db.SupportSQLiteStatement, index: Int, value: Any?) = when (value) {
        // Doubles bind as REAL and everything else as text, so a null coordinate binds as NULL.
        null -> statement.bindNull(index)
        is Double -> statement.bindDouble(index, value)
        else -> statement.bindString(index, value.toString())
    }
}
