/*
 * Runs the recent-locations query and maps each row to a RecentLocation, with the location's
 * newest bookmark id as its favourite. The query is wrapped in an RxRoom observable, which reruns
 * the callable and emits a fresh list whenever favorite_locations, recent_locations or locations
 * changes. One statement is acquired per recentLocations() call, shared by every rerun, and
 * released only when the callable is finalized.
 */
package eu.syrelio.storage.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import eu.syrelio.storage.locations.RecentLocation;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class LocationDao_Impl implements LocationDao {
    private final RoomDatabase __db;

    public LocationDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public Observable<List<RecentLocation>> recentLocations() {
        final String _sql = "SELECT locations.id, locations.label AS name, locations.poiName AS place, locations.street, "
                + "locations.streetNumber AS houseNumber, locations.zip AS zipCode, locations.city, locations.country, "
                + "locations.countryCode, locations.latitude, locations.longitude, "
                + "(SELECT bookmarkId FROM favorite_locations WHERE favorite_locations.location = locations.id "
                + "ORDER BY timestamp DESC LIMIT 1) AS favoriteId "
                + "FROM recent_locations JOIN locations ON locations.id = recent_locations.location "
                + "ORDER BY recent_locations.lastAccess DESC";
        // The query has no bind arguments, so the statement is acquired with 0 and reused
        // unchanged on every rerun.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // favorite_locations is listed because the favoriteId subquery reads it, so adding a
        // bookmark alone also triggers a new list.
        return RxRoom.createObservable(__db, new String[]{"favorite_locations", "recent_locations", "locations"}, new Callable<List<RecentLocation>>() {
            @Override
            public List<RecentLocation> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are found by the aliases in _sql (name, place, houseNumber, zipCode,
                    // favoriteId); renaming an alias there but not here makes this throw.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "place");
                    final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
                    final int _cursorIndexOfHouseNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "houseNumber");
                    final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "zipCode");
                    final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
                    final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
                    final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
                    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _cursorIndexOfFavoriteId = CursorUtil.getColumnIndexOrThrow(_cursor, "favoriteId");
                    // Sized to the row count, so the list does not grow while it fills.
                    final List<RecentLocation> _result = new ArrayList<RecentLocation>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // The subquery yields NULL for a location with no bookmark, which gives a
                        // null favourite; with two bookmarks it holds the bookmarkId with the
                        // later timestamp.
                        final RecentLocation.Favorite _tmpFavorite = _cursor.isNull(_cursorIndexOfFavoriteId)
                                ? null : new RecentLocation.Favorite(_cursor.getString(_cursorIndexOfFavoriteId));
                        // type, description and placeId are passed as null because the query
                        // selects no such columns.
                        _result.add(new RecentLocation(
                                _cursor.getLong(_cursorIndexOfId),
                                _cursor.getString(_cursorIndexOfName),
                                _cursor.getString(_cursorIndexOfPlace),
                                _cursor.getString(_cursorIndexOfStreet),
                                _cursor.getString(_cursorIndexOfHouseNumber),
                                _cursor.getString(_cursorIndexOfZipCode),
                                _cursor.getString(_cursorIndexOfCity),
                                _cursor.getString(_cursorIndexOfCountry),
                                _cursor.getString(_cursorIndexOfCountryCode),
                                _cursor.getDouble(_cursorIndexOfLatitude),
                                _cursor.getDouble(_cursorIndexOfLongitude),
                                null,
                                null,
                                null,
                                _tmpFavorite));
                    }
                    return _result;
                } finally {
                    // Closed in finally, so a failing column lookup or mapping still frees the
                    // cursor.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Releasing here rather than after each call keeps the statement for later reruns
                // until the callable is no longer reachable.
                _statement.release();
            }
        });
    }
}
