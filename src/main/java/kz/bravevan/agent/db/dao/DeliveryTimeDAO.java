/*
 * Reads delivery time options by integer id and treats the row with id 1 as the default.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import kz.bravevan.agent.db.models.DeliveryTimeModel;
import kz.bravevan.agent.utils.CrashesUtils;

public class DeliveryTimeDAO extends AbstractDao<DeliveryTimeModel, Integer> {
    public DeliveryTimeDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DeliveryTimeModel.class);
    }

    /**
     * Returns null both when row 1 is missing and when the query fails.
     */
    public DeliveryTimeModel getDefault() {
        try {
            return queryForId(1);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
            return null;
        }
    }

    /**
     * On failure returns Collections.emptyList, which cannot be modified.
     */
    public List<DeliveryTimeModel> list() {
        try {
            return queryForAll();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
            return Collections.emptyList();
        }
    }
}
