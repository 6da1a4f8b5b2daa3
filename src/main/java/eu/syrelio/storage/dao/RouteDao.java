package eu.syrelio.storage.dao;

import androidx.room.Dao;

/**
 * The route cache (tables route and route_points). Nothing in the app reads or writes it yet.
 */
@Dao
public interface RouteDao {
}
