/*
 * Reads and bulk-updates orders. queryBuilderByFilter turns an OrdersFilter into a WHERE clause;
 * getOrdersByFilter pages through the matching rows, and getOrdersDataByFilter collapses them into
 * a count and a total, which getTodayOrderSum reuses for today's non-deleted orders. Status values
 * come from mStatusDAO, which is inherited because this class does not declare it. The remaining
 * methods mark orders as unloaded or shipped. SQL errors are logged, and a zero or empty result is
 * returned in their place.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowObjectMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kz.bravevan.agent.activity.exchange.DatesCouple;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.PaymentOrderModel;
import kz.bravevan.agent.filters.OrdersFilter;
import kz.bravevan.agent.service.FormatterService;
import kz.bravevan.agent.utils.CrashesUtils;
import kz.bravevan.agent.utils.Formats;

public class OrderDAO extends DocumentDAO<OrderModel, String> {

    public OrderDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, OrderModel.class);
    }

    public OrdersInfo getOrdersDataByFilter(OrdersFilter filter, FormatterService formatterService) {
        QueryBuilder<OrderModel, String> builder = null;
        try {
            builder = queryBuilderByFilter(filter);
            // The statement returns a single row of count and total. The column name sum is
            // backtick-quoted because it is also the name of the SQL function.
            builder.selectRaw("count(*), sum(`sum`)");
            GenericRawResults<OrdersInfo> rawResults = queryRaw(
                    builder.prepareStatementString(),
                    new DataType[]{DataType.INTEGER, DataType.DOUBLE},
                    new RawRowObjectMapper<OrdersInfo>() {
                        @Override
                        public OrdersInfo mapRow(String[] strings, DataType[] dataTypes, Object[] objects) throws SQLException {
                            // SUM over zero rows yields NULL, which is mapped to 0.0 here; COUNT
                            // always yields a number.
                            return new OrdersInfo((Integer) objects[0], objects[1] != null ? (Double) objects[1] : 0.0d);
                        }
                    }
            );
            return rawResults.getFirstResult();
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
        // Reached only after a logged SQL error, so callers see zero orders and a zero total.
        return new OrdersInfo(0, 0.0d);
    }

    public List<OrderModel> getOrdersByFilter(OrdersFilter filter) {
        try {
            QueryBuilder<OrderModel, String> builder = queryBuilderByFilter(filter);
            // Newest first, capped at the filter's portion size. With the lastPublicDate filter
            // (public_date < last seen), this fetches the next page.
            builder.orderBy("public_date", false);
            builder.limit(Long.valueOf(filter.getPortion()));
            return builder.query();
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
        return new ArrayList<>();
    }

    /**
     * Each active filter appends one clause and bumps numAddFilters. At the end, where.and(n)
     * joins the last n clauses with AND, so the count must match the number of clauses appended
     * exactly.
     */
    protected QueryBuilder<OrderModel, String> queryBuilderByFilter(OrdersFilter filter) throws SQLException {
        QueryBuilder<OrderModel, String> builder = queryBuilder();
        Where<OrderModel, String> where = builder.where();
        int numAddFilters = 0;

        // Matches public_date from the filter date up to Formats.getOneDayMore of it, with both
        // ends inclusive, as BETWEEN is.
        if (filter.isDateFilter()) {
            where.between(
                    "public_date",
                    filter.getDateFilter(), Formats.getOneDayMore(filter.getDateFilter())
            );
            numAddFilters++;
        }

        if (filter.isDeliveryDateFilter()) {
            where.eq("delivery_date", filter.getDeliveryDate());
            numAddFilters++;
        }

        if (filter.isClientFilter()) {
            where.eq("client", filter.getClientFilter());
            numAddFilters++;
        }

        if (filter.isLastPublicDate()) {
            where.lt("public_date", filter.getLastPublicDate());
            numAddFilters++;
        }

        // Subquery over payment links: keeps orders whose mobile_code appears in some link's order
        // column, meaning orders that already have a payment. groupBy removes repeated order
        // values.
        if (filter.withPayment()) {
            QueryBuilder dynamicQb = getDao(PaymentOrderModel.class).queryBuilder();
            dynamicQb.selectColumns("order");
            dynamicQb.groupBy("order");
            where.in("mobile_code", dynamicQb);
            numAddFilters++;
        }

        // Adds two clauses: orders with no payment link, and status new OR created OR shipped. The
        // or() calls fold the three status tests into one clause, so the group counts once, and
        // numAddFilters grows by 2 in total.
        if (filter.forPayment()) {
            QueryBuilder dynamicQb = getDao(PaymentOrderModel.class).queryBuilder();
            dynamicQb.selectColumns("order");
            dynamicQb.groupBy("order");
            where.notIn("mobile_code", dynamicQb);
            numAddFilters++;

            where.eq("status", mStatusDAO.getNew()).or();
            where.eq("status", mStatusDAO.getCreated()).or();
            where.eq("status", mStatusDAO.getShipped());
            numAddFilters++;
        }

        if (filter.isNotDeleted()) {
            where.ne("status", mStatusDAO.getDeleted());
            numAddFilters++;
        }

        // When no filter applies, reset drops the where() that was opened, so the builder selects
        // every row instead of carrying a WHERE with no clauses.
        if (numAddFilters > 0) {
            where.and(numAddFilters);
        } else {
            builder.reset();
        }
        return builder;
    }

    /**
     * The three most recently updated orders of a client, skipping deleted ones.
     */
    public List<OrderModel> getLastOrders(ClientModel client) {
        try {
            QueryBuilder<OrderModel, String> builder = queryBuilder();
            builder.limit(3L);
            builder.where().eq("client", client)
                    .and().ne("status", mStatusDAO.getDeleted());
            builder.orderBy("update_date", false);
            return query(builder.prepare());
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
        return new ArrayList<>();
    }

    /**
     * Counts by client only; every other field of the filter is ignored here.
     */
    public long getOrdersCountByFilter(OrdersFilter filter) {
        QueryBuilder<OrderModel, String> builder = queryBuilder();
        Where<OrderModel, String> where = builder.where();
        long countOf = 0;
        try {
            countOf = where.eq("client", filter.getClientFilter()).countOf();
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
        return countOf;
    }

    /**
     * Aggregates today's orders, excluding deleted ones, through the same filter path as the
     * orders list.
     */
    public OrdersInfo getTodayOrderSum(FormatterService formatterService) {
        OrdersFilter filter = new OrdersFilter();
        filter.setDateFilter(Formats.getToday());
        filter.setNotDeleted(true);

        return getOrdersDataByFilter(filter, formatterService);
    }

    @Override
    public void updateIsUnload(DatesCouple datesCouple) {
        try {
            UpdateBuilder<OrderModel, String> updateBuilder = updateBuilder();
            updateBuilder.updateColumnValue("is_unload", true);
            updateBuilder.updateColumnValue("status", mStatusDAO.getCreated());
            updateBuilder.updateColumnValue("upload_date", new Date());

            Where<OrderModel, String> where = updateBuilder.where();

            if (datesCouple.isIdentical()) {
                where.eq("delivery_date", datesCouple.getStartDate()).and();
            } else {
                where.between("delivery_date", datesCouple.getStartDate(), datesCouple.getEndDate()).and();
            }

            where.ne("status", mStatusDAO.getDeleted());

            updateBuilder.update();
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
    }

    /**
     * Sets one order to shipped and records the current time as its shipment date; nothing changes
     * if no row has that id.
     */
    public void updateShipped(String id) {
        try {
            UpdateBuilder<OrderModel, String> updateBuilder = updateBuilder();
            updateBuilder.updateColumnValue(
                    "status",
                    mStatusDAO.getShipped()
            );

            updateBuilder.updateColumnValue(
                    "shipment_date",
                    new Date()
            );

            updateBuilder.where().idEq(id);

            updateBuilder.update();
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
    }

    /**
     * For sum of orders.
     */
    public static class OrdersInfo {
        /**
         * BigDecimal.valueOf goes through the double's shortest decimal form, so a total of 1234.5
         * becomes exactly 1234.5 rather than a long binary expansion.
         */
        public OrdersInfo(Integer count, Double sum) {
            this.count = count;
            this.sum = BigDecimal.valueOf(sum);
        }

        private Integer count;
        private BigDecimal sum;

        public Integer getCount() {
            return count;
        }

        public BigDecimal getSum() {
            return sum;
        }
    }
}
