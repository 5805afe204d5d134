/*
 * Lists and counts refund documents matching a filter. Both build on the same queryBuilderByFilter
 * builder, so a page and the total apply the same conditions.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.filters.RefundsFilter;
import kz.bravevan.agent.utils.CrashesUtils;

public class RefundDAO extends DocumentDAO<RefundModel, String> {

    public RefundDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, RefundModel.class);
    }

    /**
     * Returns the newest public_date first, at most the filter's portion of rows, or an empty list
     * on failure.
     */
    public List<RefundModel> getRefundsByFilter(RefundsFilter filter) {

        try {
            return queryBuilderByFilter(filter).orderBy("public_date", false).limit(Long.valueOf(filter.getPortion())).query();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }

        return new ArrayList<>();
    }

    /**
     * Counts all matches without the page limit. A logged failure also returns 0.
     */
    public long getRefundsCountByFilter(RefundsFilter filter) {

        long refundsCount = 0;

        try {
            refundsCount = queryBuilderByFilter(filter).countOf();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }

        return refundsCount;
    }
}
