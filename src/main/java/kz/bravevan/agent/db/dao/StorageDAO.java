/*
 * Storage lookups on top of CacheDao; both reads log failures and return a fallback instead of
 * throwing.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import kz.bravevan.agent.db.CacheDao;
import kz.bravevan.agent.db.models.StorageModel;
import kz.bravevan.agent.utils.CrashesUtils;

public class StorageDAO extends CacheDao<StorageModel, String> {

    public StorageDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, StorageModel.class);
    }

    public StorageModel getDefaultStorage() {
        try {
            // No ordering is applied, so the default is whichever row the database returns first;
            // null on an empty table or an error.
            return queryBuilder().queryForFirst();
        } catch (SQLException | IndexOutOfBoundsException e) {
            CrashesUtils.logException(e);
            return null;
        }
    }

    public List<StorageModel> list() {
        try {
            return queryForAll();
        } catch (SQLException | IndexOutOfBoundsException e) {
            CrashesUtils.logException(e);
            // This list is immutable, so callers must not add to it.
            return Collections.emptyList();
        }
    }
}
