/*
 * Base DAO that carries a FormatterService taken from the application instance and lets subclasses
 * open other model DAOs on their own connection source.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.service.FormatterService;
import kz.bravevan.agent.service.FormatterService_;

public abstract class AbstractDao<T, ID> extends BaseDaoImpl<T, ID> {

    protected FormatterService formatterService = FormatterService_
            .getInstance_(AdvanceAgentApplication_.getInstance());

    protected AbstractDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Its own T hides the class's T, so any model class may be requested; the returned DAO is cast
     * to whatever D the caller assigns it to.
     */
    protected <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        return DaoManager.createDao(getConnectionSource(), clazz);
    }
}
