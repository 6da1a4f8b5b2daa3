/*
 * Holds the database for RouteDao, which declares no queries, so nothing runs here.
 */
package eu.syrelio.storage.dao;

import androidx.room.RoomDatabase;

public final class RouteDao_Impl implements RouteDao {
    private final RoomDatabase __db;

    public RouteDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }
}
