/*
 * Cached DAO for outlets, with one lookup that returns every outlet whose client column equals the
 * given client. If the query throws, the error is logged and an empty list is returned instead.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kz.bravevan.agent.db.CacheDao;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.utils.CrashesUtils;

public class OutletDAO extends CacheDao<OutletModel, String> {

    public OutletDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, OutletModel.class);
    }

    public List<OutletModel> getOutletsByClient(ClientModel client) {
        try {
            return queryForEq("client", client);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
        return new ArrayList<>();
    }

}
