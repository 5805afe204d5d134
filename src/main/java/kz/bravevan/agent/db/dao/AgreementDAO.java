/*
 * Reads agreement rows, keyed by a string id, on top of CacheDao.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kz.bravevan.agent.db.CacheDao;
import kz.bravevan.agent.db.models.AgreementModel;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.utils.CrashesUtils;

public class AgreementDAO extends CacheDao<AgreementModel, String> {
    public AgreementDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, AgreementModel.class);
    }

    /**
     * Matches the client column against the given model, which ORMLite compares by that model's
     * id; a query error is logged and gives an empty list, the same result as a client with no
     * agreements.
     */
    public List<AgreementModel> getContractsByClient(ClientModel client) {
        try {
            return queryForEq("client", client);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
            return new ArrayList<>();
        }
    }
}
