/*
 * Defines the SQLite schema and open logic behind AppDatabase: tables for recent and favourite
 * locations, address rows, cached routes with their ordered points, and cost centers mirrored into
 * a full-text index. createOpenHelper builds a RoomOpenHelper whose delegate creates the tables on
 * first open, drops them on destructive migration, removes and reinstalls the full-text sync
 * triggers around migrations, and compares the on-disk schema with expected table descriptions.
 * onOpen keeps the database handle, turns on foreign keys and starts the invalidation tracker
 * configured in createInvalidationTracker. The three DAO getters each lazily build one DAO per
 * database instance with double-checked locking on volatile fields.
 */
package eu.syrelio.storage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.FtsTableInfo;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import eu.syrelio.storage.dao.CostCenterDao;
import eu.syrelio.storage.dao.CostCenterDao_Impl;
import eu.syrelio.storage.dao.LocationDao;
import eu.syrelio.storage.dao.LocationDao_Impl;
import eu.syrelio.storage.dao.RouteDao;
import eu.syrelio.storage.dao.RouteDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Written at most once, inside the synchronized block of its getter, and read without a lock
     * on the fast path. Being volatile means a thread that sees a non-null value also sees a fully
     * constructed DAO; the other two fields follow the same rule.
     */
    private volatile LocationDao locationDao;
    private volatile CostCenterDao costCenterDao;
    private volatile RouteDao routeDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The FTS table is a shadow of cost_center
        HashMap<String, String> shadowTablesMap = new HashMap(1);
        // Maps the FTS table to its content table, so an observer registered on cost_center_fts is
        // tracked through writes to cost_center.
        shadowTablesMap.put("cost_center_fts", "cost_center");
        // The schema defines no views, so this map stays empty.
        HashMap<String, Set<String>> viewTables = new HashMap(0);
        // The tracked names must match the tables built in createAllTables; a table missing from
        // this list would not notify observers when it changes.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "recent_locations", "favorite_locations", "locations", "route", "route_points", "cost_center", "cost_center_fts");
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread unless the configuration allows main-thread queries,
        // because emptying and vacuuming every table can take a long time.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // All deletes share one transaction, so a failure part way leaves every table as it
            // was rather than half emptied.
            super.beginTransaction();
            // Foreign keys are checked at commit, so the order of the deletes does not matter.
            db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            db.execSQL("DELETE FROM `recent_locations`");
            db.execSQL("DELETE FROM `favorite_locations`");
            db.execSQL("DELETE FROM `locations`");
            // route_points rows pointing at a deleted route are also removed by ON DELETE CASCADE,
            // so the next delete finds little or nothing left; it still runs so the table ends
            // empty either way.
            db.execSQL("DELETE FROM `route`");
            db.execSQL("DELETE FROM `route_points`");
            // Each row removed here fires the BEFORE_DELETE trigger, which drops the matching
            // docid from cost_center_fts; the next statement clears whatever remains in the index.
            db.execSQL("DELETE FROM `cost_center`");
            db.execSQL("DELETE FROM `cost_center_fts`");
            super.setTransactionSuccessful();
        } finally {
            // Runs in finally so a failing delete still ends the transaction, rolling back because
            // setTransactionSuccessful was never reached.
            super.endTransaction();
            // Forces a full write-ahead-log checkpoint after the commit so the freed pages reach
            // the main file; the cursor is closed at once because only the side effect is wanted.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction, so it is skipped when the caller already held an
            // outer transaction that is still open after endTransaction.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate carries schema version 8. The first hash passed with it must equal the one
        // written into room_master_table at creation, since RoomOpenHelper compares the stored
        // hash with it on open to decide whether the schema is current.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `recent_locations` (`location` INTEGER NOT NULL, `lastAccess` INTEGER NOT NULL, PRIMARY KEY(`location`))");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_recent_locations_lastAccess` ON `recent_locations` (`lastAccess`)");
                // The primary key is bookmarkId, not location, so one location may appear under
                // several bookmarks; the unique index named bookmarkId duplicates that key under
                // its own name, and onValidateSchema expects it.
                db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_locations` (`location` INTEGER NOT NULL, `bookmarkId` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `categoryLabel` TEXT NOT NULL, `categoryIcon` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`bookmarkId`))");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `bookmarkId` ON `favorite_locations` (`bookmarkId`)");
                // AUTOINCREMENT keeps ids from being reused after a row is deleted.
                db.execSQL("CREATE TABLE IF NOT EXISTS `locations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `countryCode` TEXT NOT NULL, `city` TEXT NOT NULL, `zip` TEXT NOT NULL, `street` TEXT NOT NULL, `streetNumber` TEXT NOT NULL, `country` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `label` TEXT NOT NULL, `poiName` TEXT)");
                // Uniqueness covers countryCode, city, zip, street, streetNumber and label only;
                // two rows that differ only in country, coordinates or poiName collide, while the
                // same address under two labels gives two rows.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `address` ON `locations` (`countryCode`, `city`, `zip`, `street`, `streetNumber`, `label`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `route` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `startLat` REAL NOT NULL, `startLong` REAL NOT NULL, `endLat` REAL NOT NULL, `endLong` REAL NOT NULL, `validUntil` TEXT NOT NULL, `length` INTEGER NOT NULL, `duration` INTEGER NOT NULL)");
                // Allows one cached route per exact start and end coordinate pair; a second insert
                // with the same four values conflicts.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `trip` ON `route` (`startLat`, `startLong`, `endLat`, `endLong`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_route_validUntil` ON `route` (`validUntil`)");
                // With foreign keys on (set in onOpen), deleting a route deletes its points;
                // updating a route id does nothing to them.
                db.execSQL("CREATE TABLE IF NOT EXISTS `route_points` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `routeId` INTEGER NOT NULL, `order` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, FOREIGN KEY(`routeId`) REFERENCES `route`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // The composite index serves lookups of one route's points and lets them come back
                // sorted by order without a separate sort.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_route_points_routeId_order` ON `route_points` (`routeId`, `order`)");
                // rowid is declared explicitly and left nullable, so SQLite assigns it on insert;
                // it is the key the FTS triggers use as docid.
                db.execSQL("CREATE TABLE IF NOT EXISTS `cost_center` (`rowid` INTEGER, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `userId` TEXT NOT NULL, `lastUsage` INTEGER, `active` INTEGER NOT NULL, PRIMARY KEY(`rowid`))");
                // An external-content FTS4 table: it holds only the search index and reads name
                // and description from cost_center by rowid, so it stays correct only through the
                // triggers below.
                db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `cost_center_fts` USING FTS4(`name` TEXT NOT NULL, `description` TEXT NOT NULL, content=`cost_center`)");
                // Old tokens must be removed before the content row changes, because the index
                // reads the old values from cost_center to delete them. For example, renaming row
                // 5 first deletes docid 5 with the old name here, then the AFTER_UPDATE trigger
                // inserts docid 5 with the new one.
                db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_cost_center_fts_BEFORE_UPDATE BEFORE UPDATE ON `cost_center` BEGIN DELETE FROM `cost_center_fts` WHERE `docid`=OLD.`rowid`; END");
                db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_cost_center_fts_BEFORE_DELETE BEFORE DELETE ON `cost_center` BEGIN DELETE FROM `cost_center_fts` WHERE `docid`=OLD.`rowid`; END");
                db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_cost_center_fts_AFTER_UPDATE AFTER UPDATE ON `cost_center` BEGIN INSERT INTO `cost_center_fts`(`docid`, `name`, `description`) VALUES (NEW.`rowid`, NEW.`name`, NEW.`description`); END");
                // New rows are indexed after insertion, when NEW.rowid has been assigned.
                db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_cost_center_fts_AFTER_INSERT AFTER INSERT ON `cost_center` BEGIN INSERT INTO `cost_center_fts`(`docid`, `name`, `description`) VALUES (NEW.`rowid`, NEW.`name`, NEW.`description`); END");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row at id 42, so re-running creation overwrites
                // the stored identity hash instead of failing.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '79a850be68d2bc8d46e1eabcd5e82d98')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Dropping cost_center also drops its triggers, since SQLite removes a table's
                // triggers with the table.
                db.execSQL("DROP TABLE IF EXISTS `recent_locations`");
                db.execSQL("DROP TABLE IF EXISTS `favorite_locations`");
                db.execSQL("DROP TABLE IF EXISTS `locations`");
                db.execSQL("DROP TABLE IF EXISTS `route`");
                db.execSQL("DROP TABLE IF EXISTS `route_points`");
                db.execSQL("DROP TABLE IF EXISTS `cost_center`");
                db.execSQL("DROP TABLE IF EXISTS `cost_center_fts`");
                // mCallbacks is null when no callbacks were registered, so each notification loop
                // is guarded.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // Runs after createAllTables, so callbacks can already insert seed rows into the
                // new tables.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The handle is stored first so the tracker set-up and callbacks that follow can
                // use the database through this instance.
                AppDatabase_Impl.this.mDatabase = db;
                // SQLite turns foreign keys off by default for each connection, so this must run
                // on every open or the cascade from route to route_points would not fire.
                db.execSQL("PRAGMA foreign_keys = ON");
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                // Reinstalls the four sync triggers after migrations have run, pairing with
                // onPreMigrate; the statements must stay identical to those in createAllTables so
                // both paths end in the same schema.
                db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_cost_center_fts_BEFORE_UPDATE BEFORE UPDATE ON `cost_center` BEGIN DELETE FROM `cost_center_fts` WHERE `docid`=OLD.`rowid`; END");
                db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_cost_center_fts_BEFORE_DELETE BEFORE DELETE ON `cost_center` BEGIN DELETE FROM `cost_center_fts` WHERE `docid`=OLD.`rowid`; END");
                db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_cost_center_fts_AFTER_UPDATE AFTER UPDATE ON `cost_center` BEGIN INSERT INTO `cost_center_fts`(`docid`, `name`, `description`) VALUES (NEW.`rowid`, NEW.`name`, NEW.`description`); END");
                db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_cost_center_fts_AFTER_INSERT AFTER INSERT ON `cost_center` BEGIN INSERT INTO `cost_center_fts`(`docid`, `name`, `description`) VALUES (NEW.`rowid`, NEW.`name`, NEW.`description`); END");
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removing the FTS sync triggers first keeps migration SQL that rebuilds or copies
                // cost_center from firing index updates against tables that are mid-change.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each table is described as expected and compared with what TableInfo.read finds;
                // the first mismatch returns a failure with both descriptions and later tables go
                // unchecked. In each Column, the boolean is NOT NULL and the number after it is
                // the primary-key position, 0 meaning not part of the key.
                HashMap recentLocationsColumns = new HashMap(2);
                recentLocationsColumns.put("location", new TableInfo.Column("location", "INTEGER", true, 1, null, 1));
                recentLocationsColumns.put("lastAccess", new TableInfo.Column("lastAccess", "INTEGER", true, 0, null, 1));
                HashSet recentLocationsForeignKeys = new HashSet(0);
                HashSet recentLocationsIndices = new HashSet(1);
                recentLocationsIndices.add(new TableInfo.Index("index_recent_locations_lastAccess", false, Arrays.asList("lastAccess")));
                TableInfo recentLocationsInfo = new TableInfo("recent_locations", recentLocationsColumns, recentLocationsForeignKeys, recentLocationsIndices);
                TableInfo recentLocationsExisting = TableInfo.read(db, "recent_locations");
                if (!recentLocationsInfo.equals(recentLocationsExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "recent_locations(eu.syrelio.storage.entity.RecentLocationEntity).\n Expected:\n" + recentLocationsInfo + "\n Found:\n" + recentLocationsExisting);
                }
                HashMap favoriteLocationsColumns = new HashMap(6);
                favoriteLocationsColumns.put("location", new TableInfo.Column("location", "INTEGER", true, 0, null, 1));
                // bookmarkId is at key position 1 and location at 0, matching PRIMARY
                // KEY(`bookmarkId`) in the create statement.
                favoriteLocationsColumns.put("bookmarkId", new TableInfo.Column("bookmarkId", "TEXT", true, 1, null, 1));
                favoriteLocationsColumns.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 0, null, 1));
                favoriteLocationsColumns.put("categoryLabel", new TableInfo.Column("categoryLabel", "TEXT", true, 0, null, 1));
                favoriteLocationsColumns.put("categoryIcon", new TableInfo.Column("categoryIcon", "TEXT", false, 0, null, 1));
                favoriteLocationsColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                HashSet favoriteLocationsForeignKeys = new HashSet(0);
                HashSet favoriteLocationsIndices = new HashSet(1);
                favoriteLocationsIndices.add(new TableInfo.Index("bookmarkId", true, Arrays.asList("bookmarkId")));
                TableInfo favoriteLocationsInfo = new TableInfo("favorite_locations", favoriteLocationsColumns, favoriteLocationsForeignKeys, favoriteLocationsIndices);
                TableInfo favoriteLocationsExisting = TableInfo.read(db, "favorite_locations");
                if (!favoriteLocationsInfo.equals(favoriteLocationsExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "favorite_locations(eu.syrelio.storage.entity.FavoriteLocationEntity).\n Expected:\n" + favoriteLocationsInfo + "\n Found:\n" + favoriteLocationsExisting);
                }
                HashMap locationsColumns = new HashMap(11);
                locationsColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                locationsColumns.put("countryCode", new TableInfo.Column("countryCode", "TEXT", true, 0, null, 1));
                locationsColumns.put("city", new TableInfo.Column("city", "TEXT", true, 0, null, 1));
                locationsColumns.put("zip", new TableInfo.Column("zip", "TEXT", true, 0, null, 1));
                locationsColumns.put("street", new TableInfo.Column("street", "TEXT", true, 0, null, 1));
                locationsColumns.put("streetNumber", new TableInfo.Column("streetNumber", "TEXT", true, 0, null, 1));
                locationsColumns.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, 1));
                locationsColumns.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
                locationsColumns.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
                locationsColumns.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, 1));
                locationsColumns.put("poiName", new TableInfo.Column("poiName", "TEXT", false, 0, null, 1));
                HashSet locationsForeignKeys = new HashSet(0);
                HashSet locationsIndices = new HashSet(1);
                // Index columns are listed in the same order as in the create statement, since the
                // order is part of the comparison.
                locationsIndices.add(new TableInfo.Index("address", true, Arrays.asList("countryCode", "city", "zip", "street", "streetNumber", "label")));
                TableInfo locationsInfo = new TableInfo("locations", locationsColumns, locationsForeignKeys, locationsIndices);
                TableInfo locationsExisting = TableInfo.read(db, "locations");
                if (!locationsInfo.equals(locationsExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "locations(eu.syrelio.storage.entity.Location).\n Expected:\n" + locationsInfo + "\n Found:\n" + locationsExisting);
                }
                HashMap routeColumns = new HashMap(8);
                routeColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                routeColumns.put("startLat", new TableInfo.Column("startLat", "REAL", true, 0, null, 1));
                routeColumns.put("startLong", new TableInfo.Column("startLong", "REAL", true, 0, null, 1));
                routeColumns.put("endLat", new TableInfo.Column("endLat", "REAL", true, 0, null, 1));
                routeColumns.put("endLong", new TableInfo.Column("endLong", "REAL", true, 0, null, 1));
                routeColumns.put("validUntil", new TableInfo.Column("validUntil", "TEXT", true, 0, null, 1));
                routeColumns.put("length", new TableInfo.Column("length", "INTEGER", true, 0, null, 1));
                routeColumns.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                HashSet routeForeignKeys = new HashSet(0);
                HashSet routeIndices = new HashSet(2);
                routeIndices.add(new TableInfo.Index("trip", true, Arrays.asList("startLat", "startLong", "endLat", "endLong")));
                routeIndices.add(new TableInfo.Index("index_route_validUntil", false, Arrays.asList("validUntil")));
                TableInfo routeInfo = new TableInfo("route", routeColumns, routeForeignKeys, routeIndices);
                TableInfo routeExisting = TableInfo.read(db, "route");
                if (!routeInfo.equals(routeExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "route(eu.syrelio.storage.entity.Route).\n Expected:\n" + routeInfo + "\n Found:\n" + routeExisting);
                }
                HashMap routePointsColumns = new HashMap(5);
                routePointsColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                routePointsColumns.put("routeId", new TableInfo.Column("routeId", "INTEGER", true, 0, null, 1));
                routePointsColumns.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
                routePointsColumns.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
                routePointsColumns.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
                HashSet routePointsForeignKeys = new HashSet(1);
                // Arguments are the referenced table, the on-delete action, the on-update action,
                // the local columns and the referenced columns, so this must mirror the FOREIGN
                // KEY clause of route_points.
                routePointsForeignKeys.add(new TableInfo.ForeignKey("route", "CASCADE", "NO ACTION", Arrays.asList("routeId"), Arrays.asList("id")));
                HashSet routePointsIndices = new HashSet(1);
                routePointsIndices.add(new TableInfo.Index("index_route_points_routeId_order", false, Arrays.asList("routeId", "order")));
                TableInfo routePointsInfo = new TableInfo("route_points", routePointsColumns, routePointsForeignKeys, routePointsIndices);
                TableInfo routePointsExisting = TableInfo.read(db, "route_points");
                if (!routePointsInfo.equals(routePointsExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "route_points(eu.syrelio.storage.entity.RoutePoint).\n Expected:\n" + routePointsInfo + "\n Found:\n" + routePointsExisting);
                }
                HashMap costCenterColumns = new HashMap(7);
                // notNull is false because rowid is declared INTEGER without NOT NULL, and its key
                // position is 1 as the sole primary key.
                costCenterColumns.put("rowid", new TableInfo.Column("rowid", "INTEGER", false, 1, null, 1));
                costCenterColumns.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, 1));
                costCenterColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                costCenterColumns.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
                costCenterColumns.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, 1));
                costCenterColumns.put("lastUsage", new TableInfo.Column("lastUsage", "INTEGER", false, 0, null, 1));
                costCenterColumns.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, 1));
                HashSet costCenterForeignKeys = new HashSet(0);
                // cost_center declares no indices, so an index added on disk would make validation
                // fail.
                HashSet costCenterIndices = new HashSet(0);
                TableInfo costCenterInfo = new TableInfo("cost_center", costCenterColumns, costCenterForeignKeys, costCenterIndices);
                TableInfo costCenterExisting = TableInfo.read(db, "cost_center");
                if (!costCenterInfo.equals(costCenterExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "cost_center(eu.syrelio.storage.entity.CostCenterEntity).\n Expected:\n" + costCenterInfo + "\n Found:\n" + costCenterExisting);
                }
                // FTS tables are checked by their column names and their create statement, not by
                // full column descriptions.
                HashSet costCenterFtsColumns = new HashSet(2);
                costCenterFtsColumns.add("name");
                costCenterFtsColumns.add("description");
                // This SQL must match the creation statement character for character, as it is
                // compared with the SQL stored for the existing table.
                FtsTableInfo costCenterFtsInfo = new FtsTableInfo("cost_center_fts", costCenterFtsColumns, "CREATE VIRTUAL TABLE IF NOT EXISTS `cost_center_fts` USING FTS4(`name` TEXT NOT NULL, `description` TEXT NOT NULL, content=`cost_center`)");
                FtsTableInfo costCenterFtsExisting = FtsTableInfo.read(db, "cost_center_fts");
                if (!costCenterFtsInfo.equals(costCenterFtsExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "cost_center_fts(eu.syrelio.storage.entity.CostCenterFts).\n Expected:\n" + costCenterFtsInfo + "\n Found:\n" + costCenterFtsExisting);
                }
                // Reached only when all seven tables match their descriptions.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "79a850be68d2bc8d46e1eabcd5e82d98", "5cb7963239dc2a81c643bf764d9024a3");
        // The name may be null, which the SQLite open helper treats as an in-memory database.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(openHelper);
        // The factory from the configuration picks the SQLite implementation; the RoomOpenHelper
        // is installed as its callback so create, open and migration events reach the delegate.
        return configuration.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override
    public LocationDao getLocationDao() {
        LocationDao dao;
        // Fast path without locking once the DAO exists.
        if (this.locationDao != null) {
            return this.locationDao;
        }
        synchronized (this) {
            // Checked again under the lock because another thread may have created the DAO between
            // the first check and acquiring the lock; without it two instances could be built.
            if (this.locationDao == null) {
                this.locationDao = new LocationDao_Impl(this);
            }
            // Read inside the lock so the value returned is the one this block saw.
            dao = this.locationDao;
        }
        return dao;
    }

    @Override
    public CostCenterDao getCostCenterDao() {
        CostCenterDao dao;
        // Same double-checked lazy creation as getLocationDao, guarding costCenterDao.
        if (this.costCenterDao != null) {
            return this.costCenterDao;
        }
        synchronized (this) {
            if (this.costCenterDao == null) {
                this.costCenterDao = new CostCenterDao_Impl(this);
            }
            dao = this.costCenterDao;
        }
        return dao;
    }

    @Override
    public RouteDao getRouteDao() {
        RouteDao dao;
        // Same double-checked lazy creation as getLocationDao, guarding routeDao.
        if (this.routeDao != null) {
            return this.routeDao;
        }
        synchronized (this) {
            if (this.routeDao == null) {
                this.routeDao = new RouteDao_Impl(this);
            }
            dao = this.routeDao;
        }
        return dao;
    }
}
