package eu.syrelio.storage.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date

/**
 * A bookmark of the location (id in locations) with its category.
 */
@Entity(tableName = "favorite_locations", indices = [Index(value = ["bookmarkId"], name = "bookmarkId", unique = true)])
data class FavoriteLocationEntity(
        val location: Long,
        @PrimaryKey
        val bookmarkId: String,
        val categoryId: String,
        val categoryLabel: String,
        val categoryIcon: String?,
        val timestamp: Date
)
