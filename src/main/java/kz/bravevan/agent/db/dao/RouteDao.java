/*
 * Reads planned routes by day. It checks whether a route for the same day, client and outlet
 * already exists, lists a day's routes and collects the clients that routes refer to. Both date
 * lookups pass the date through Formats.clearDate before comparing it with route_date.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kz.bravevan.agent.db.models.RouteModel;
import kz.bravevan.agent.utils.CrashesUtils;
import kz.bravevan.agent.utils.Formats;

public class RouteDao extends AbstractDao<RouteModel, Integer> {

    public RouteDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, RouteModel.class);
    }

    /**
     * True when at least one row matches the date, client and outlet. False both when none matches
     * and when the query fails.
     */
    public boolean isExists(RouteModel routeModel) {
        try {
            return queryBuilder().where().eq("route_date", Formats.clearDate(routeModel.getDate())).and()
                    .eq("client", routeModel.getClient()).and()
                    .eq("outlet", routeModel.getOutlet())
                    .countOf() > 0;
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }

        return false;
    }

    public List<RouteModel> routeByDay(Date date) {
        try {
            return queryBuilder().where()
                    .eq("route_date", Formats.clearDate(date))
                    .query();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
        return new ArrayList<>();
    }

    /**
     * Selects each distinct client value with a raw DISTINCT and skips the NULL row, so routes
     * without a client add nothing. Errors propagate to the caller.
     */
    public List<String> usedClientIds() throws SQLException {
        List<String> ids = new ArrayList<>();
        QueryBuilder<RouteModel, Integer> builder = queryBuilder();
        builder.selectRaw("distinct client");
        for (final String[] strings : queryRaw(builder.prepareStatementString()).getResults()) {
            if (strings[0] != null) {
                ids.add(strings[0]);
            }
        }
        return ids;
    }

}
