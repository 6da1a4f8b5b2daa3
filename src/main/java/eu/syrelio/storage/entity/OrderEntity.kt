package eu.syrelio.storage.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An order the device keeps, with its state (OrderState's name).
 */
@Entity(tableName = "orders")
data class OrderEntity(
        @PrimaryKey
        val id: String,
        val state: String
)
