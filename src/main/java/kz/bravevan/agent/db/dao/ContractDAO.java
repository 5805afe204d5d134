/*
 * Reads contract rows, keyed by a string id, on top of CacheDao.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kz.bravevan.agent.db.CacheDao;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.utils.CrashesUtils;

public class ContractDAO extends CacheDao<ContractModel, String> {
    public ContractDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ContractModel.class);
    }

    /**
     * Matches the client column against the given model, which ORMLite compares by that model's
     * id; an error is logged and gives an empty list, the same result as a client with no
     * contracts.
     */
    public List<ContractModel> getContractsByClient(ClientModel client) {
        try {
            return queryForEq("client", client);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
            return new ArrayList<>();
        }
    }
}
