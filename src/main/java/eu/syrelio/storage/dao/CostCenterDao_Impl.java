/*
 * Implements CostCenterDao against a RoomDatabase. Each write runs in its own transaction through
 * a reusable statement. insertAll wraps the abstract class's update-or-insert loop in one outer
 * transaction, and the inner transactions nest into it. Reads bind their arguments into a
 * RoomSQLiteQuery and pass it to EntitiesCallable, which turns rows into CostCenterEntity objects.
 * queryLastUsed runs that callable once per subscription, while queryUnused and queryCostCenters
 * rerun it whenever the tables they name change.
 */
package eu.syrelio.storage.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import eu.syrelio.storage.Converters;
import eu.syrelio.storage.entity.CostCenterEntity;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class CostCenterDao_Impl extends CostCenterDao {
    private final RoomDatabase __db;
    /**
     * Uses INSERT OR ABORT, so a row that clashes with a stored key makes the insert throw;
     * insertAll inserts only after update has changed no row.
     */
    private final EntityInsertionAdapter<CostCenterEntity> __insertionAdapterOfCostCenterEntity;
    private final SharedSQLiteStatement __preparedStmtOfUpdate;
    private final SharedSQLiteStatement __preparedStmtOfUpdateLastUsed;

    public CostCenterDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCostCenterEntity = new EntityInsertionAdapter<CostCenterEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `cost_center` (`rowid`,`id`,`name`,`description`,`userId`,`lastUsage`,`active`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CostCenterEntity value) {
                // A null rowid binds NULL, letting SQLite assign the next rowid; that rowid is
                // what queryCostCenters joins to the FTS table's docid.
                if (value.getRowid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getRowid());
                }
                // bindString refuses null, so id, name, description and userId must all be set
                // before inserting.
                stmt.bindString(2, value.getId());
                stmt.bindString(3, value.getCostCenter());
                stmt.bindString(4, value.getDescription());
                stmt.bindString(5, value.getUserId());
                // Converters turns the Date into epoch milliseconds; a centre never picked stays
                // NULL here, which is what queryUnused selects on.
                final Long _tmp = Converters.fromDate(value.getLastUsage());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp);
                }
                // Stored as 1 or 0 and read back as any non-zero value being true.
                stmt.bindLong(7, value.getActive() ? 1 : 0);
            }
        };
        // Compiled once and handed out by acquire and taken back by release, so repeated updates
        // reuse one statement.
        this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE cost_center SET name = ?, description = ?, active = ? WHERE userId = ? AND id = ?";
            }
        };
        this.__preparedStmtOfUpdateLastUsed = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE cost_center SET lastUsage = ? WHERE id = ?";
            }
        };
    }

    @Override
    public void insert(final List<CostCenterEntity> costCenters) {
        __db.assertNotSuspendingTransaction();
        // A list is inserted all or nothing: if the third of five rows aborts, the first two are
        // rolled back too.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCostCenterEntity.insert(costCenters);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<CostCenterEntity> costCenters) {
        // update and insert open transactions of their own inside this one; a failure anywhere in
        // the loop undoes every row of the call, and the rest commit together.
        __db.beginTransaction();
        try {
            // Runs the loop in CostCenterDao, which calls back into update and insert here for
            // each centre.
            super.insertAll(costCenters);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    protected int update(final String userId, final String id, final String name, final String description, final boolean active) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
        // Bind order follows the placeholders: name, description and active for SET, then userId
        // and id for WHERE.
        _stmt.bindString(1, name);
        _stmt.bindString(2, description);
        _stmt.bindLong(3, active ? 1 : 0);
        _stmt.bindString(4, userId);
        _stmt.bindString(5, id);
        __db.beginTransaction();
        try {
            // Returns the number of rows changed; 0 means the user has no centre with that id,
            // which makes insertAll insert it.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released in finally, so the shared statement is returned even when execution throws.
            __preparedStmtOfUpdate.release(_stmt);
        }
    }

    @Override
    public void updateLastUsed(final String id, final Date lastUsage) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastUsed.acquire();
        // A null date binds NULL, which moves the centre back among those queryUnused returns.
        final Long _tmp = Converters.fromDate(lastUsage);
        if (_tmp == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindLong(1, _tmp);
        }
        _stmt.bindString(2, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateLastUsed.release(_stmt);
        }
    }

    @Override
    public Single<List<CostCenterEntity>> queryLastUsed(final String userId) {
        // The number given to acquire is the count of placeholders the query holds; the single one
        // takes userId.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cost_center WHERE userId = ? AND lastUsage IS NOT NULL ORDER BY lastUsage DESC", 1);
        _statement.bindString(1, userId);
        // The callable runs on each subscription and emits one list; later table changes do not
        // emit again.
        return Single.fromCallable(new EntitiesCallable(_statement));
    }

    @Override
    public Observable<List<CostCenterEntity>> queryUnused(final String userId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM cost_center WHERE userId = ? AND lastUsage IS NULL ORDER BY name", 1);
        _statement.bindString(1, userId);
        // RxRoom reruns the callable whenever cost_center is written, so subscribers get a fresh
        // list after each insert or update.
        return RxRoom.createObservable(__db, new String[]{"cost_center"}, new EntitiesCallable(_statement));
    }

    @Override
    public Observable<List<CostCenterEntity>> queryCostCenters(final String userId, final String match) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT cost_center.* FROM cost_center JOIN cost_center_fts ON cost_center.rowid = cost_center_fts.docid WHERE cost_center_fts MATCH ? AND cost_center.userId = ? ORDER BY cost_center.name", 2);
        // match is bound first because its placeholder comes before userId's in the SQL.
        _statement.bindString(1, match);
        _statement.bindString(2, userId);
        // Watching the FTS table as well makes changes to the search index also produce a new
        // list.
        return RxRoom.createObservable(__db, new String[]{"cost_center", "cost_center_fts"}, new EntitiesCallable(_statement));
    }

    /**
     * Runs the query on each call and reads every row into a CostCenterEntity; the query is
     * released with the callable.
     */
    private final class EntitiesCallable implements Callable<List<CostCenterEntity>> {
        /**
         * Held for the callable's lifetime because Observable and Single subscribers may run the
         * same bound query many times.
         */
        private final RoomSQLiteQuery _statement;

        EntitiesCallable(RoomSQLiteQuery statement) {
            this._statement = statement;
        }

        @Override
        public List<CostCenterEntity> call() throws Exception {
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
                // Column indices are looked up by name once per run; the entity's costCenter comes
                // from the "name" column.
                final int _cursorIndexOfRowid = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfCostCenter = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                final int _cursorIndexOfLastUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsage");
                final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
                // Presized from the row count; no matching rows yields an empty list, not null.
                final List<CostCenterEntity> _result = new ArrayList<CostCenterEntity>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final Integer _tmpRowid = _cursor.isNull(_cursorIndexOfRowid) ? null : _cursor.getInt(_cursorIndexOfRowid);
                    // lastUsage is checked for NULL first, because a NULL column would otherwise
                    // be read as 0 and become a date at epoch zero.
                    final Long _tmpLastUsage = _cursor.isNull(_cursorIndexOfLastUsage) ? null : _cursor.getLong(_cursorIndexOfLastUsage);
                    _result.add(new CostCenterEntity(
                            _tmpRowid,
                            _cursor.getString(_cursorIndexOfId),
                            _cursor.getString(_cursorIndexOfCostCenter),
                            _cursor.getString(_cursorIndexOfDescription),
                            _cursor.getString(_cursorIndexOfUserId),
                            Converters.toDate(_tmpLastUsage),
                            _cursor.getInt(_cursorIndexOfActive) != 0));
                }
                return _result;
            } finally {
                // Closed in finally, so the cursor is freed even when reading a row throws.
                _cursor.close();
            }
        }

        /**
         * The query is released only when the callable is collected, because each rerun of call
         * needs the same bound query.
         */
        @Override
        protected void finalize() {
            _statement.release();
        }
    }
}
