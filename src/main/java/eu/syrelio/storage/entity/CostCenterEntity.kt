package eu.syrelio.storage.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * A business cost centre of one user. rowid is null until SQLite assigns it; cost_center_fts
 * indexes name and description under it. lastUsage is null for a centre the user never picked.
 */
@Entity(tableName = "cost_center")
data class CostCenterEntity(
        @PrimaryKey
        @ColumnInfo(name = "rowid")
        val rowid: Int?,
        val id: String,
        @ColumnInfo(name = "name")
        val costCenter: String,
        val description: String,
        val userId: String,
        val lastUsage: Date?,
        val active: Boolean
)
