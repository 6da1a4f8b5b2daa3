/*
 * Room database over seven entities at schema version 8, with Converters supplying the type
 * conversions. Room generates the implementations of the three abstract DAO getters.
 */
package eu.syrelio.storage;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import eu.syrelio.storage.dao.CostCenterDao;
import eu.syrelio.storage.dao.LocationDao;
import eu.syrelio.storage.dao.RouteDao;
import eu.syrelio.storage.entity.CostCenterEntity;
import eu.syrelio.storage.entity.CostCenterFts;
import eu.syrelio.storage.entity.FavoriteLocationEntity;
import eu.syrelio.storage.entity.Location;
import eu.syrelio.storage.entity.RecentLocationEntity;
import eu.syrelio.storage.entity.Route;
import eu.syrelio.storage.entity.RoutePoint;

/**
 * Any change to an entity's schema needs a higher version, because Room refuses to open a database
 * whose stored schema does not match this version.
 */
@Database(entities = {RecentLocationEntity.class, FavoriteLocationEntity.class, Location.class, Route.class, RoutePoint.class, CostCenterEntity.class, CostCenterFts.class}, version = 8)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {
    public abstract CostCenterDao getCostCenterDao();

    public abstract LocationDao getLocationDao();

    public abstract RouteDao getRouteDao();
}
