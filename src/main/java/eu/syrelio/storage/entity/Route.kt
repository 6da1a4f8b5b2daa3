package eu.syrelio.storage.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import org.threeten.bp.LocalDateTime

/**
 * A cached route between two points, with its length and duration, kept until validUntil.
 */
@Entity(
        tableName = "route",
        indices = [
            Index(value = ["startLat", "startLong", "endLat", "endLong"], name = "trip", unique = true),
            Index("validUntil")
        ]
)
data class Route(
        @PrimaryKey(autoGenerate = true)
        val id: Long = 0,
        val startLat: Double,
        val startLong: Double,
        val endLat: Double,
        val endLong: Double,
        val validUntil: LocalDateTime,
        val length: Int,
        val duration: Int
)
