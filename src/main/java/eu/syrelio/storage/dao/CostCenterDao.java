package eu.syrelio.storage.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import eu.syrelio.storage.entity.CostCenterEntity;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collections;
import java.util.Date;
import java.util.List;

@Dao
public abstract class CostCenterDao {
    @Insert
    public abstract void insert(List<CostCenterEntity> costCenters);

    /**
     * Stores centres as the server lists them. A centre already stored for the user under its id
     * is updated in place and keeps its last usage; the others are inserted.
     */
    @Transaction
    public void insertAll(List<CostCenterEntity> costCenters) {
        for (CostCenterEntity center : costCenters) {
            if (update(center.getUserId(), center.getId(), center.getCostCenter(), center.getDescription(), center.getActive()) == 0) {
                insert(Collections.singletonList(center));
            }
        }
    }

    @Query("UPDATE cost_center SET name = :name, description = :description, active = :active WHERE userId = :userId AND id = :id")
    protected abstract int update(String userId, String id, String name, String description, boolean active);

    /**
     * The user's centres that were picked before, the latest first.
     */
    @Query("SELECT * FROM cost_center WHERE userId = :userId AND lastUsage IS NOT NULL ORDER BY lastUsage DESC")
    public abstract Single<List<CostCenterEntity>> queryLastUsed(String userId);

    @Query("SELECT * FROM cost_center WHERE userId = :userId AND lastUsage IS NULL ORDER BY name")
    public abstract Observable<List<CostCenterEntity>> queryUnused(String userId);

    /**
     * match is an FTS4 query on name and description, e.g. "*12*" (which FTS4 reads as the prefix
     * query "12*").
     */
    @Query("SELECT cost_center.* FROM cost_center JOIN cost_center_fts ON cost_center.rowid = cost_center_fts.docid WHERE cost_center_fts MATCH :match AND cost_center.userId = :userId ORDER BY cost_center.name")
    public abstract Observable<List<CostCenterEntity>> queryCostCenters(String userId, String match);

    @Query("UPDATE cost_center SET lastUsage = :lastUsage WHERE id = :id")
    public abstract void updateLastUsed(String id, Date lastUsage);
}
