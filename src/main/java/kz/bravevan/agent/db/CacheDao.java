/*
 * DAO base that puts an in-memory map from code to model in front of the database. cacheForId
 * queries the database only on a miss, and createOrUpdate refreshes the map entry after writing.
 */
package kz.bravevan.agent.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.db.dao.AbstractDao;
import kz.bravevan.agent.db.models.CacheableModel;

public abstract class CacheDao<T extends CacheableModel<ID>, ID extends String> extends AbstractDao<T, ID> {
    /**
     * Entries are never evicted, so they live as long as the DAO does.
     */
    private Map<ID, T> cache = new HashMap<>();

    public CacheDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public T cacheForId(ID id) throws SQLException {
        T t = cache.get(id);

        // A null query result is stored, but it still reads as a miss, so the next call queries
        // again.
        if (t == null) {
            t = queryForId(id);
            cache.put(id, t);
        }

        return t;
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(T data) throws SQLException {
        final Dao.CreateOrUpdateStatus status = super.createOrUpdate(data);
        // The key is getCode(), the same ID that cacheForId looks up, so a later read sees a write
        // made through this method.
        cache.put(data.getCode(), data);
        return status;
    }
}
