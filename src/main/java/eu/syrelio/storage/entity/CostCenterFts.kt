package eu.syrelio.storage.entity

import androidx.room.Entity
import androidx.room.Fts4

/**
 * Full-text index of cost_center (external content: the text stays in cost_center).
 */
@Fts4(contentEntity = CostCenterEntity::class)
@Entity(tableName = "cost_center_fts")
data class CostCenterFts(
        val name: String,
        val description: String
)
