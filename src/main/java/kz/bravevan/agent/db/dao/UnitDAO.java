/*
 * Unit records accessed by string code; all behaviour, including caching, is inherited from
 * CacheDao and nothing is added here.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import kz.bravevan.agent.db.CacheDao;
import kz.bravevan.agent.db.models.UnitModel;

public class UnitDAO extends CacheDao<UnitModel, String> {

    public UnitDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, UnitModel.class);
    }
}
