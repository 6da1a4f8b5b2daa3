package eu.syrelio.storage.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date

/**
 * When the location (id in locations) was last used.
 */
@Entity(tableName = "recent_locations", indices = [Index("lastAccess")])
data class RecentLocationEntity(
        @PrimaryKey
        val location: Long,
        val lastAccess: Date
)
