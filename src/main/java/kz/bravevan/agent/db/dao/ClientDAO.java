/*
 * Reads and maintains client rows through ORMLite and builds the raw SQL behind client reports.
 * The client list pages through rows with getClientsByFilter, whose builder filters on name and
 * balance and starts after the last name already shown. Report queries are assembled as strings by
 * getQueryClients or getQueryClientsForProduct and then run by getClientsForReports, whose mapper
 * reads columns by position; the two getSumsForReports overloads compute totals with the same
 * joins and date rules. deleteUnused asks the order, refund, visit and route DAOs for client codes
 * still in use. Most failures are logged and turned into empty or default results.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.reports.ReportFilter;
import kz.bravevan.agent.activity.reports.ReportItemKeeper;
import kz.bravevan.agent.activity.reports.SortCodes;
import kz.bravevan.agent.db.CacheDao;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.RouteModel;
import kz.bravevan.agent.db.models.VisitModel;
import kz.bravevan.agent.filters.ClientsFilter;
import kz.bravevan.agent.service.FormatterService;
import kz.bravevan.agent.utils.CrashesUtils;

public class ClientDAO extends CacheDao<ClientModel, String> {

    /** Each order's shipped sum, so an order with several sellings joins once. */
    private static final String SELLINGS_BY_ORDER = "(select \"order\", sum(\"sum\") as \"sum\" from \"selling\" group by \"order\")";

    /**
     * These DAOs share this DAO's connection source; getConnectionSource already works here
     * because field initialisers run after the BaseDaoImpl constructor has set it. Each cast holds
     * only if the model's table is mapped to that DAO class, and an SQLException thrown here
     * surfaces from the constructor.
     */
    private OrderDAO mOrderDAO = (OrderDAO) getDao(OrderModel.class);
    private RefundDAO mRefundDAO = (RefundDAO) getDao(RefundModel.class);
    private VisitsDAO mVisitDAO = (VisitsDAO) getDao(VisitModel.class);
    private RouteDao mRouteDao = (RouteDao) getDao(RouteModel.class);
    /**
     * Converts report filter dates into the string form that is pasted into the report SQL.
     */
    private FormatterService formatterService = new FormatterService();

    public ClientDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ClientModel.class);
    }

    @Override
    public ClientModel cacheForId(String s) throws SQLException {
        return super.cacheForId(s);
    }

    /**
     * Looks the client up by primary key. ORMLite's queryForId returns null when no row matches,
     * so an unknown code gives null, while an empty new ClientModel comes back only when the query
     * itself fails.
     */
    public ClientModel getClientByCode(String code) {
        ClientModel result = new ClientModel();
        try {
            result = queryForId(code);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
        return result;
    }

    /**
     * Runs one page built by getQueryBuilderByFilter; a failure gives an empty list, which callers
     * cannot tell apart from no matches.
     */
    public List<ClientModel> getClientsByFilter(ClientsFilter filter) {
        try {
            PreparedQuery<ClientModel> query = getQueryBuilderByFilter(filter).prepare();
            return query(query);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
            return new ArrayList<>();
        }
    }

    /**
     * Counts every client row: the builder gets no where clause and no limit, so the result
     * ignores any filter.
     */
    public long getSizeByFilter() {
        long size = 0;
        try {
            QueryBuilder<ClientModel, String> builder = queryBuilder();
            size = builder.countOf();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
        return size;
    }

    /**
     * Builds one page of the client list. The last-client condition plus the ordering by name lets
     * each portion start after the previous one's last name. Among rows with the same name,
     * is_loaded false sorts first, because ascending puts false first.
     */
    private QueryBuilder<ClientModel, String> getQueryBuilderByFilter(ClientsFilter filter) {
        try {
            QueryBuilder<ClientModel, String> builder = queryBuilder();

            Where<ClientModel, String> where = builder.where();
            // count records how many conditions were added, so where.and(count) joins exactly
            // those into one AND; a last-client condition plus a name condition, for example,
            // gives and(2).
            int count = 0;

            if (filter.isLastClient()) {
                where.gt("name_uppercase", filter.getLastClientName());
                count++;
            }

            if (filter.isName()) {
                where.like("name_uppercase", "%" + filter.getNameUppercase() + "%");
                count++;
            }

            // The balance code is compared against R.string constants used as plain codes; any
            // other value adds no balance condition.
            switch (filter.getBalanceCode()) {
                case R.string.clients_lt_filter:
                    where.lt("balance", 0);
                    count++;
                    break;

                case R.string.clients_gt_filter:
                    where.gt("balance", 0);
                    count++;
                    break;

                case R.string.clients_eq_filter:
                    where.eq("balance", 0);
                    count++;
                    break;
            }

            // With no conditions the where is removed, so the page is taken from all clients.
            if (count > 0) {
                where.and(count);
            } else {
                builder.setWhere(null);
            }

            builder.orderBy("name_uppercase", true);
            builder.orderBy("is_loaded", true);
            // Portion is the page size; the limit applies after the ordering, so each page holds
            // the next names in order.
            builder.limit(Long.valueOf(filter.getPortion()));

            return builder;
        } catch (SQLException e) {
            // The fallback builder has no filter, order or limit, so the caller then gets every
            // client.
            CrashesUtils.logException(e);
            return queryBuilder();
        }
    }

    /**
     * Returns clients whose is_loaded flag is false; a failure gives an empty list.
     */
    public List<ClientModel> getUnloadedClients() {
        try {
            return queryForEq("is_loaded", false);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
            return new ArrayList<>();
        }
    }

    /**
     * Deletes by code through a delete builder, so nothing happens when no row has that code;
     * errors are only logged.
     */
    public void deleteClient(ClientModel client) {
        try {
            DeleteBuilder<ClientModel, String> builder = deleteBuilder();

            Where<ClientModel, String> where = builder.where();
            where.eq("code", client.getCode());

            builder.delete();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
    }

    /**
     * Removes each client whose code appears in none of the four used-client lists. The lists are
     * read before the delete runs and are bound into NOT IN clauses chained with AND; if building
     * the condition throws an SQLException, nothing is deleted.
     */
    public void deleteUnused() {
        try {
            DeleteBuilder<ClientModel, String> builder = deleteBuilder();

            Where<ClientModel, String> where = builder.where();
            where.notIn("code", mOrderDAO.usedClientIds())
                    .and()
                    .notIn("code", mRefundDAO.usedClientIds())
                    .and()
                    .notIn("code", mVisitDAO.usedClientIds())
                    .and()
                    .notIn("code", mRouteDao.usedClientIds());

            builder.delete();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
    }

    /**
     * Runs a raw report query and maps each row by position: code, name, order count, orders sum,
     * sellings sum, the order used by getQueryClients and getQueryClientsForProduct. If the query
     * fails, the rows gathered before the failure are returned.
     */
    public List<ReportItemKeeper> getClientsForReports(String query) {
        List<ReportItemKeeper> filteredList = new ArrayList<>();
        try {
            for (ReportItemKeeper item : queryRaw(query, new RawRowMapper<ReportItemKeeper>() {
                @Override
                public ReportItemKeeper mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    // SQL sum gives null when the left join found no selling for any of the
                    // client's orders; such rows use the constructor without a sellings total.
                    if (resultColumns[4] == null) {
                        return new ReportItemKeeper(
                                resultColumns[0],
                                resultColumns[1],
                                Integer.parseInt(resultColumns[2]),
                                Double.parseDouble(resultColumns[3])
                        );
                    } else {
                        return new ReportItemKeeper(
                                resultColumns[0],
                                resultColumns[1],
                                Integer.parseInt(resultColumns[2]),
                                Double.parseDouble(resultColumns[3]),
                                Double.parseDouble(resultColumns[4])
                        );
                    }
                }
            })) {
                filteredList.add(item);
            }
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
        return filteredList;
    }

    /**
     * Totals all orders and their shipped sums, optionally limited by delivery date. If formatting
     * the start date throws, the end date is never formatted and both bounds are dropped; if only
     * the end throws, the start bound applies alone.
     */
    public ReportItemKeeper getSumsForReports(ReportFilter filter) {

        ReportItemKeeper sums = null;
        String startDate = null, finishDate = null;

        try {
            startDate = formatterService.getDateFormatForQuery(filter.getDateStart());
            finishDate = formatterService.getDateFormatForQuery(filter.getDateEnd());
        } catch (ParseException e) {
            CrashesUtils.logException(e);
        }

        String query = "select sum(o.sum)             as orders_sum,\n" +
                "       sum(s.sum)                    as sellings_sum\n" +
                "from \"clients\" as i\n" +
                "       inner join \"order\" o on i.code = o.client\n" +
                "       left join " + SELLINGS_BY_ORDER + " s on o.mobile_code = s.\"order\"\n";

        // between includes both ends, while a single bound is strict: with only a start, orders
        // delivered exactly on that date are left out.
        if (startDate != null && finishDate != null) {
            String dateFilter = "where o.delivery_date between '" + startDate + "' and '" + finishDate + "'\n";
            query += dateFilter;
        } else if (startDate != null && finishDate == null) {
            String dateFilter = "where o.delivery_date > '" + startDate + "'\n";
            query += dateFilter;
        } else if (startDate == null && finishDate != null) {
            String dateFilter = "where o.delivery_date < '" + finishDate + "'\n";
            query += dateFilter;
        }

        try {
            // The aggregate has no group by, so it yields one row. A null sellings_sum means no
            // selling matched, and both null means no order matched. An SQLException leaves sums
            // null, and the caller receives that null.
            sums = queryRaw(query, new RawRowMapper<ReportItemKeeper>() {
                @Override
                public ReportItemKeeper mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    if (resultColumns[1] != null) {
                        return new ReportItemKeeper(
                                Double.parseDouble(resultColumns[0]),
                                Double.parseDouble(resultColumns[1])
                        );
                    } else if (resultColumns[0] == null && resultColumns[1] == null) {
                        return new ReportItemKeeper(0d, 0d);
                    } else {
                        return new ReportItemKeeper(Double.parseDouble(resultColumns[0]), 0d);
                    }
                }
            }).getFirstResult();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }

        return sums;
    }

    /**
     * Same totals restricted to one product: the order side sums that product's line prices and
     * the selling side sums its shipped amounts per order. Because the where already names the
     * product, date conditions are appended with and.
     */
    public ReportItemKeeper getSumsForReports(String productCode, ReportFilter filter) {

        ReportItemKeeper sums = null;
        String startDate = null, finishDate = null;

        try {
            startDate = formatterService.getDateFormatForQuery(filter.getDateStart());
            finishDate = formatterService.getDateFormatForQuery(filter.getDateEnd());
        } catch (ParseException e) {
            CrashesUtils.logException(e);
        }

        // quotes in the product code are doubled so it stays a single SQL literal
        String query = "select sum(op.price)             as orders_sum,\n" +
                "       sum(sp.sum)                    as sellings_sum\n" +
                "from \"clients\" as i\n" +
                "       inner join \"order\" o on i.code = o.client\n" +
                "       inner join \"order_products\" op on op.\"order\" = o.mobile_code\n" +
                "       left join " + ProductDAO.SELLINGS_BY_ORDER_AND_PRODUCT + " sp on sp.\"order\" = o.mobile_code and sp.product = op.product\n" +
                "where op.product = '" + String.valueOf(productCode).replace("'", "''") + "'\n";

        if (startDate != null && finishDate != null) {
            String dateFilter = "and o.delivery_date between '" + startDate + "' and '" + finishDate + "'\n";
            query += dateFilter;
        } else if (startDate != null && finishDate == null) {
            String dateFilter = "and o.delivery_date > '" + startDate + "'\n";
            query += dateFilter;
        } else if (startDate == null && finishDate != null) {
            String dateFilter = "and o.delivery_date < '" + finishDate + "'\n";
            query += dateFilter;
        }

        try {
            // Mapped exactly like the all-products totals; when none of the matched lines shipped,
            // sellings_sum is null and the selling total becomes zero.
            sums = queryRaw(query, new RawRowMapper<ReportItemKeeper>() {
                @Override
                public ReportItemKeeper mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    if (resultColumns[1] != null) {
                        return new ReportItemKeeper(
                                Double.parseDouble(resultColumns[0]),
                                Double.parseDouble(resultColumns[1])
                        );
                    } else if (resultColumns[0] == null && resultColumns[1] == null) {
                        return new ReportItemKeeper(0d, 0d);
                    } else {
                        return new ReportItemKeeper(Double.parseDouble(resultColumns[0]), 0d);
                    }
                }
            }).getFirstResult();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }

        return sums;
    }

    /**
     * Builds the per-client report query over all products without running it;
     * getClientsForReports executes it. The SQL has no where yet, so getSortedQuery is told to
     * open one.
     */
    public String getQueryClients(ReportFilter filter) {
        return getSortedQuery("select i.code                 as client_code,\n" +
                "       i.name                        as client_name,\n" +
                "       count(distinct o.mobile_code) as orders_count,\n" +
                "       sum(o.sum)                    as orders_sum,\n" +
                "       sum(s.sum)                    as sellings_sum\n" +
                "from \"clients\" as i\n" +
                "       inner join \"order\" o on i.code = o.client\n" +
                "       left join " + SELLINGS_BY_ORDER + " s on o.mobile_code = s.\"order\"\n", filter, false);
    }

    /**
     * An order with several lines of the product joins once per line, so count(distinct
     * o.mobile_code) still counts it once while the price sum adds every line.
     */
    public String getQueryClientsForProduct(String productCode, ReportFilter filter) {
        return getSortedQuery("select i.code                 as client_code,\n" +
                "        i.name                        as client_name,\n" +
                "        count(distinct o.mobile_code) as orders_count,\n" +
                "        sum(op.price)                    as orders_sum,\n" +
                "        sum(sp.sum)                    as sellings_sum\n" +
                "from \"clients\" as i\n" +
                "        inner join \"order\" o on i.code = o.client\n" +
                "        inner join \"order_products\" op on op.\"order\" = o.mobile_code\n" +
                "        left join " + ProductDAO.SELLINGS_BY_ORDER_AND_PRODUCT + " sp on sp.\"order\" = o.mobile_code and sp.product = op.product\n" +
                "where op.product = '" + String.valueOf(productCode).replace("'", "''") + "'\n", filter, true);
    }

    /**
     * Appends the date condition, the grouping by client and the ordering to a report query. For
     * example, a filter with both dates, sorted on SELLING and DESC, turns getQueryClients into a
     * query ending in where o.delivery_date between 'start' and 'end', group by i.code, i.name,
     * then order by sellings_sum desc.
     */
    private String getSortedQuery(String query, ReportFilter filter, boolean forProduct) {

        String startDate = null, finishDate = null;
        try {
            startDate = formatterService.getDateFormatForQuery(filter.getDateStart());
            finishDate = formatterService.getDateFormatForQuery(filter.getDateEnd());
        } catch (ParseException e) {
            CrashesUtils.logException(e);
        }

        // forProduct must match whether the query already holds a where; a mismatch gives either
        // two where clauses or an and with no where.
        String dateFilterSequence = forProduct ? "and o.delivery_date" : "where o.delivery_date";

        if (startDate != null && finishDate != null) {
            String dateFilter = dateFilterSequence + " between '" + startDate + "' and '" + finishDate + "'\n";
            query += dateFilter;
        } else if (startDate != null && finishDate == null) {
            String dateFilter = dateFilterSequence + " > '" + startDate + "'\n";
            query += dateFilter;
        } else if (startDate == null && finishDate != null) {
            String dateFilter = dateFilterSequence + " < '" + finishDate + "'\n";
            query += dateFilter;
        }

        // Grouping by code and name gives one row per client, so the count and sums aggregate that
        // client's orders.
        query += "group by i.code, i.name\n";

        SortCodes sortCodes = filter.getSortCodes();

        // The destination picks which total to sort on; the sort type appended next only supplies
        // the direction for that order by.
        switch (sortCodes.getSortDestination()) {
            case ORDER:
                query += "order by orders_sum";
                break;
            case SELLING:
                query += "order by sellings_sum";
                break;
        }

        switch (sortCodes.getSortType()) {
            case ASC:
                query += " asc";
                break;
            case DESC:
                query += " desc";
                break;
        }

        return query;
    }
}
