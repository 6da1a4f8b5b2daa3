/*
 * Stores one address row in locations; an id of 0 lets SQLite assign the key on insert. The unique
 * address index allows one row per country code, city, zip, street, street number and label;
 * country, coordinates and poiName are not part of it.
 */
package eu.syrelio.storage.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A stored address, unique by its text columns.
 */
@Entity(
        tableName = "locations",
        indices = [Index(value = ["countryCode", "city", "zip", "street", "streetNumber", "label"], name = "address", unique = true)]
)
data class Location(
        @PrimaryKey(autoGenerate = true)
        val id: Long = 0,
        val countryCode: String,
        val city: String,
        val zip: String,
        val street: String,
        val streetNumber: String,
        val country: String,
        val latitude: Double,
        val longitude: Double,
        val label: String,
        val poiName: String?
)
