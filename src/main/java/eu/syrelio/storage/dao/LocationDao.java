package eu.syrelio.storage.dao;

import androidx.room.Dao;
import androidx.room.Query;

import eu.syrelio.storage.locations.RecentLocation;
import io.reactivex.Observable;

import java.util.List;

@Dao
public interface LocationDao {
    /**
     * Every recent location, the last used first. A bookmarked location carries its newest
     * bookmark, so a location bookmarked twice is still listed once.
     */
    @Query("SELECT locations.id, locations.label AS name, locations.poiName AS place, locations.street, "
            + "locations.streetNumber AS houseNumber, locations.zip AS zipCode, locations.city, locations.country, "
            + "locations.countryCode, locations.latitude, locations.longitude, "
            + "(SELECT bookmarkId FROM favorite_locations WHERE favorite_locations.location = locations.id "
            + "ORDER BY timestamp DESC LIMIT 1) AS favoriteId "
            + "FROM recent_locations JOIN locations ON locations.id = recent_locations.location "
            + "ORDER BY recent_locations.lastAccess DESC")
    Observable<List<RecentLocation>> recentLocations();
}
