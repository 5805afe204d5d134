/*
 * Monthly plan rows keyed by plan_period. The current and previous plans are the first rows whose
 * plan_period equals the month start that formatterService returns for the current or previous
 * month; each lookup returns null when no row matches or the query fails. noPlans combines both
 * lookups, and deleteWithDate removes rows for an exact period and passes any SQLException to the
 * caller.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Date;

import kz.bravevan.agent.db.models.PlanMonthModel;
import kz.bravevan.agent.utils.CrashesUtils;

public class PlanMonthDAO extends AbstractDao<PlanMonthModel, Integer> {

    public PlanMonthDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, PlanMonthModel.class);
    }

    public PlanMonthModel getCurrentPlan() {
        try {
            QueryBuilder<PlanMonthModel, Integer> builder = queryBuilder();
            builder.where().eq(
                    "plan_period",
                    formatterService.getStartCurrentMonth());
            return builder.queryForFirst();
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
        return null;
    }

    public PlanMonthModel getPreviousPlan() {
        try {
            QueryBuilder<PlanMonthModel, Integer> builder = queryBuilder();
            builder.where().eq(
                    "plan_period",
                    formatterService.getStartPreviousMonth());
            return builder.queryForFirst();
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
        return null;
    }

    /**
     * Issues two queries. Because both getters return null on error, a failing query counts as a
     * missing plan.
     */
    public boolean noPlans() {
        return getCurrentPlan() == null && getPreviousPlan() == null;
    }

    /**
     * Matches by exact equality, so the date must equal the stored period value, such as a month
     * start.
     */
    public void deleteWithDate(Date date) throws SQLException {
        DeleteBuilder<PlanMonthModel, Integer> builder = deleteBuilder();
        builder.where().eq(
                "plan_period",
                date);
        builder.delete();
    }

}
