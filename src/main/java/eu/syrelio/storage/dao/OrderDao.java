package eu.syrelio.storage.dao;

import androidx.room.Dao;
import androidx.room.Query;

/**
 * The orders kept on the device (table orders).
 */
@Dao
public interface OrderDao {
    @Query("DELETE FROM orders WHERE id = :id")
    void delete(String id);
}
