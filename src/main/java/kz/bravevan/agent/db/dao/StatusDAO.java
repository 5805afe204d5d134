/*
 * Looks up fixed status rows by numeric id: new 0, created 1, shipped 2, deleted 3. VisitsDAO uses
 * these rows to filter and update visits.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.utils.CrashesUtils;

public class StatusDAO extends AbstractDao<StatusModel, Integer> {

    public StatusDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, StatusModel.class);
    }

    public StatusModel getNew() {
        return getByStatus(0);
    }

    public StatusModel getCreated() {
        return getByStatus(1);
    }

    public StatusModel getShipped() {
        return getByStatus(2);
    }

    public StatusModel getDeleted() {
        return getByStatus(3);
    }

    /**
     * Returns null both when queryForId finds no row and when the query fails, so callers must
     * handle null.
     */
    private StatusModel getByStatus(int statusValue) {
        try {
            return queryForId(statusValue);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
            return null;
        }
    }
}
