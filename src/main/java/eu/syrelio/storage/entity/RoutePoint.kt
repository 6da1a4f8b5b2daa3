package eu.syrelio.storage.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The point at position order of a cached route; deleted with its route.
 */
@Entity(
        tableName = "route_points",
        foreignKeys = [ForeignKey(entity = Route::class, parentColumns = ["id"], childColumns = ["routeId"], onDelete = ForeignKey.CASCADE)],
        indices = [Index("routeId", "order")]
)
data class RoutePoint(
        @PrimaryKey(autoGenerate = true)
        val id: Long = 0,
        val routeId: Long,
        val order: Int,
        val latitude: Double,
        val longitude: Double
)
