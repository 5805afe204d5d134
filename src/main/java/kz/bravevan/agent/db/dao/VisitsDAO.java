/*
 * Queries and updates visit rows, mostly by start_date windows and status. Status rows come from a
 * StatusDAO obtained once in the constructor, and each status getter runs a query by id while a
 * statement is being built. Filtered listing and counting share queryBuilderByFilter, which ANDs
 * together whichever filter parts are active. SQL failures become empty lists, zero or today's
 * date; only usedClientIds lets SQLException escape.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kz.bravevan.agent.activity.exchange.DatesCouple;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.db.models.VisitModel;
import kz.bravevan.agent.filters.VisitFilter;
import kz.bravevan.agent.utils.CrashesUtils;

public class VisitsDAO extends AbstractDao<VisitModel, String> {

    /**
     * Source of the New, Created, Shipped and Deleted status rows that are compared against the
     * status column.
     */
    private final StatusDAO mStatusDAO;

    public VisitsDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, VisitModel.class);
        mStatusDAO = getDao(StatusModel.class);
    }

    public List<VisitModel> getVisitsByFilter(VisitFilter filter) {
        try {
            // Newest visits come first, and limit caps the page at the filter's portion size.
            return queryBuilderByFilter(filter)
                    .orderBy("start_date", false)
                    .limit(filter.getPortion())
                    .query();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
            return Collections.emptyList();
        }
    }

    /**
     * Counts by client only, whatever other filter parts are set; an SQL failure gives 0.
     */
    public long getVisitsCountByFilter(VisitFilter filter) {
        QueryBuilder<VisitModel, String> queryBuilder = queryBuilder();
        Where<VisitModel, String> where = queryBuilder.where();
        long visitsCount;
        try {
            visitsCount = where.eq("client", filter.getClientFilter()).countOf();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
            visitsCount = 0;
        }

        return visitsCount;
    }

    /**
     * Counts rows that match every active filter part, or all visits when none is active, because
     * queryBuilderByFilter then drops the where.
     */
    public long getVisitsDataByOrder(VisitFilter visitFilter) {
        try {
            return queryBuilderByFilter(visitFilter)
                    .countOf();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
        return 0L;
    }

    public List<VisitModel> getVisitsByDate(DatesCouple couple) {
        try {
            QueryBuilder<VisitModel, String> queryBuilder = queryBuilder();
            // Excludes shipped and deleted visits, then adds a start_date range; each and() joins
            // the next clause to the clauses before it.
            Where<VisitModel, String> where = queryBuilder.where();
            where.not().eq("status", mStatusDAO.getShipped());
            where.and().not().eq("status", mStatusDAO.getDeleted());
            // Identical dates mean a single day. The window runs from the start instant to the
            // same instant plus one day, and SQL BETWEEN includes both ends, e.g. midnight to the
            // next midnight.
            if (couple.isIdentical()) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(couple.getStartDate());
                Date startDate = calendar.getTime();
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                Date endDate = calendar.getTime();

                where.and().between("start_date", startDate, endDate);
            } else {
                where.and().between("start_date", couple.getStartDate(), couple.getEndDate());
            }

            PreparedQuery<VisitModel> preparedQuery = queryBuilder.prepare();
            return query(preparedQuery);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
        return Collections.emptyList();
    }

    /**
     * Sets is_unload to true and moves visits from New to Created within the date window; visits
     * in any other status are left untouched.
     */
    public void updateIsUnload(DatesCouple couple) {
        try {
            UpdateBuilder<VisitModel, String> updateBuilder = updateBuilder();

            updateBuilder.updateColumnValue("is_unload", true);
            updateBuilder.updateColumnValue("status", mStatusDAO.getCreated());
            Where<VisitModel, String> where = updateBuilder.where();
            // Same one-day widening as in getVisitsByDate. Here and() trails the range, so the
            // status check below becomes its right operand.
            if (couple.isIdentical()) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(couple.getStartDate());
                Date startDate = calendar.getTime();
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                Date endDate = calendar.getTime();

                where.between("start_date", startDate, endDate).and();
            } else {
                where.between("start_date", couple.getStartDate(), couple.getEndDate()).and();
            }
            where.eq("status", mStatusDAO.getNew());
            // Runs one UPDATE for all matching rows and discards the affected-row count.
            updateBuilder.update();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
    }

    /**
     * Builds a where from up to three optional parts: a one-day start_date window, a client match,
     * and start_date before the last public date. Each added clause bumps comparisons, so
     * and(comparisons) combines exactly that many; with date and client set, and(2) yields date
     * AND client.
     */
    private QueryBuilder<VisitModel, String> queryBuilderByFilter(VisitFilter visitFilter) throws SQLException {
        QueryBuilder<VisitModel, String> queryBuilder = queryBuilder();
        Where<VisitModel, String> where = queryBuilder.where();

        int comparisons = 0;
        if (visitFilter.isDateFilter()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(visitFilter.getDateFilter());
            Date startDate = calendar.getTime();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            Date endDate = calendar.getTime();

            where.between("start_date", startDate, endDate);
            comparisons++;
        }
        if (visitFilter.isClientFilter()) {
            where.eq("client", visitFilter.getClientFilter());
            comparisons++;
        }
        if (visitFilter.isLastPublicDate()) {
            where.lt("start_date", visitFilter.getLastPublicDate());
            comparisons++;
        }

        if (comparisons > 0) {
            where.and(comparisons);
        } else {
            // With no clause added, reset removes the empty where, so the query has no WHERE
            // clause and covers every visit.
            queryBuilder.reset();
        }
        return queryBuilder;
    }

    /**
     * Distinct client ids from all visits, read as raw strings, with null clients skipped. Unlike
     * the other methods here, SQL errors propagate to the caller.
     */
    public List<String> usedClientIds() throws SQLException {
        List<String> list = new ArrayList<>();
        QueryBuilder<VisitModel, String> qb = queryBuilder();
        qb.selectRaw("distinct client");
        GenericRawResults<String[]> rawResult = queryRaw(qb.prepareStatementString());
        List<String[]> listResults = rawResult.getResults();

        for (String[] s : listResults) {
            String ID = s[0];
            if (ID != null) {
                list.add(ID);
            }
        }
        return list;
    }

    /**
     * Earliest start_date among New visits, passed through formatterService.getClearedDate. When
     * no New visit exists, MIN is NULL and the mapper substitutes the current date; on an SQL
     * error the current date is used as well.
     */
    public Date getNewModelMinDate() {
        try {
            QueryBuilder<VisitModel, String> builder = queryBuilder();
            builder.selectRaw("MIN(start_date)");
            Where<VisitModel, String> where = builder.where();
            where.eq("status", mStatusDAO.getNew());
            GenericRawResults<Date> rawResult = queryRaw(builder
                    .prepareStatementString(), (columnNames, resultColumns) -> {
                if (resultColumns[0] == null) {
                    return new Date();
                } else {
                    return formatterService.getDateFromSqlFormat(resultColumns[0]);
                }
            });
            Date result = rawResult.getFirstResult();
            return formatterService.getClearedDate(result);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
        return formatterService.getClearedDate(new Date());
    }

    /**
     * Same as getNewModelMinDate but with MAX, giving the latest start_date among New visits.
     */
    public Date getNewModelMaxDate() {
        try {
            QueryBuilder<VisitModel, String> builder = queryBuilder();
            builder.selectRaw("MAX(start_date)");
            Where<VisitModel, String> where = builder.where();
            where.eq("status", mStatusDAO.getNew());
            GenericRawResults<Date> rawResults = queryRaw(builder
                    .prepareStatementString(), (columnNames, resultColumns) -> {
                if (resultColumns[0] == null) {
                    return new Date();
                } else {
                    return formatterService.getDateFromSqlFormat(resultColumns[0]);
                }
            });
            Date result = rawResults.getFirstResult();
            return formatterService.getClearedDate(result);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
        return formatterService.getClearedDate(new Date());
    }
}
