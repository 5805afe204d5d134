/*
 * Reads document coordinate rows keyed by UUID straight from BaseDaoImpl, without AbstractDao's
 * shared FormatterService.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import kz.bravevan.agent.db.models.DocumentCoordinateModel;
import kz.bravevan.agent.utils.CrashesUtils;

public class DocumentCoordinateDAO extends BaseDaoImpl<DocumentCoordinateModel, UUID> {
    public DocumentCoordinateDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DocumentCoordinateModel.class);
    }

    /**
     * Sorts by create_date ascending before the limit, so it returns the earliest size rows; with
     * 20 stored rows, size 5 gives the five oldest. Errors give an unmodifiable empty list.
     */
    public List<DocumentCoordinateModel> getLastCoordinates(long size) {
        try {
            QueryBuilder<DocumentCoordinateModel, UUID> builder = queryBuilder();
            builder.orderBy("create_date", true).limit(Long.valueOf(size));
            return query(builder.prepare());
        } catch (SQLException e) {
            CrashesUtils.logException(e);
            return Collections.emptyList();
        }
    }
}
