/*
 * Gives cash box models a string-keyed DAO with only CacheDao's behaviour; it adds no queries of
 * its own.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import kz.bravevan.agent.db.CacheDao;
import kz.bravevan.agent.db.models.CashBoxModel;

public class CashBoxDAO extends CacheDao<CashBoxModel, String> {
    public CashBoxDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, CashBoxModel.class);
    }
}
