package eu.syrelio.storage;

import androidx.room.RoomDatabase;

import eu.syrelio.storage.dao.CostCenterDao;
import eu.syrelio.storage.dao.CostCenterDao2;
import eu.syrelio.storage.dao.RouteDao;

/**
 * Room generates the concrete class and supplies each DAO.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract CostCenterDao getStationDao();

    public abstract CostCenterDao2 getTripDao();

    public abstract RouteDao getFavoriteDao();
}
