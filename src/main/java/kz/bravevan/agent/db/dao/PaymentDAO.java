/*
 * Stores payments and their links to orders. Saving a new payment gives it a random code, the next
 * serial number and a creation date, then writes the payment and its links in one transaction.
 * Filtering mirrors OrderDAO: one builder serves both a paged list and a count-and-sum aggregate.
 * Date-range methods select, delete or mark payments as unloaded for exchange, and two helpers
 * report the earliest and latest creation date among new payments. SQL errors in the read and bulk
 * methods are logged and replaced by empty or default results.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import kz.bravevan.agent.activity.exchange.DatesCouple;
import kz.bravevan.agent.db.CacheDao;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.PaymentModel;
import kz.bravevan.agent.db.models.PaymentOrderModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.filters.PaymentsFilter;
import kz.bravevan.agent.utils.CrashesUtils;
import kz.bravevan.agent.utils.Formats;

public class PaymentDAO extends CacheDao<PaymentModel, String> {

    /**
     * Supplies the status rows used both as filter values and as new status values.
     */
    protected StatusDAO mStatusDAO;
    /**
     * Writes and deletes link rows during saves, and clears dangling links after bulk deletes.
     */
    protected PaymentOrderDAO mPaymentOrderDAO;
    protected OrderDAO mOrderDAO;

    public PaymentDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, PaymentModel.class);
        // The casts assume getDao returns the specific DAO subclass registered for each model.
        mStatusDAO = (StatusDAO) getDao(StatusModel.class);
        mPaymentOrderDAO = (PaymentOrderDAO) getDao(PaymentOrderModel.class);
        mOrderDAO = (OrderDAO) getDao(OrderModel.class);
    }

    public PaymentInfo getPaymentsDataByFilter(PaymentsFilter filter) {
        QueryBuilder<PaymentModel, String> builder = null;
        try {
            builder = queryBuilderByFilter(filter);
            // As with orders, one row of count and total is returned, here summing the amount
            // column.
            builder.selectRaw("count(*), sum(`amount`)");

            GenericRawResults<PaymentInfo> rawResults = queryRaw(
                    builder.prepareStatementString(),
                    new DataType[]{DataType.INTEGER, DataType.DOUBLE},
                    (strings, dataTypes, objects) -> new PaymentInfo((Integer) objects[0], objects[1] != null ? (Double) objects[1] : 0.0d)
            );

            return rawResults.getFirstResult();
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
        return new PaymentInfo(0, 0.0d);
    }

    /**
     * A payment with no code is new: it gets a random UUID code and serial number count + 1, so a
     * table holding 41 payments gives 42. The creation date is set only if it is still empty.
     * Existing payments keep all three.
     */
    public Dao.CreateOrUpdateStatus createOrUpdate(PaymentModel model, List<PaymentOrderModel> paymentOrders) throws SQLException {

        if (model.getCode() == null) {
            model.setCode(UUID.randomUUID().toString());
            long nextSerial = queryBuilder().countOf() + 1;
            model.setSerialNumber(nextSerial);
            if (model.getCreatedDate() == null)
                model.setCreatedDate(new Date());
        }

        // Replaces the payment's order links with the given ones in a single transaction
        return TransactionManager.callInTransaction(
                getConnectionSource(),
                () -> {
                    // PaymentDAO.super calls the inherited single-argument save, not the
                    // two-argument overloads declared in this class.
                    Dao.CreateOrUpdateStatus result = PaymentDAO.super.createOrUpdate(model);

                    // Every existing link of this payment is deleted and then the given ones are
                    // saved, so the list fully replaces them; an empty list leaves the payment
                    // with no links. Any failure rolls back the payment save as well.
                    DeleteBuilder<PaymentOrderModel, String> paymentOrderDeleteBuilder = mPaymentOrderDAO.deleteBuilder();
                    paymentOrderDeleteBuilder.where().eq("payment", model);
                    mPaymentOrderDAO.delete(paymentOrderDeleteBuilder.prepare());

                    // The links are saved as given; nothing here sets their payment, so each must
                    // already point at this payment.
                    for (PaymentOrderModel paymentOrder : paymentOrders) {
                        mPaymentOrderDAO.createOrUpdate(paymentOrder);
                    }

                    return result;
                });
    }

    /**
     * Variant for at most one link: existing links are not deleted. The link is pointed at this
     * payment before it is saved, and a null link means only the payment is written.
     */
    public Dao.CreateOrUpdateStatus createOrUpdate(PaymentModel payment, PaymentOrderModel paymentOrder) throws SQLException {
        if (payment.getCode() == null) {
            payment.setCode(UUID.randomUUID().toString());
            long nextSerial = queryBuilder().countOf() + 1;
            payment.setSerialNumber(nextSerial);
            if (payment.getCreatedDate() == null)
                payment.setCreatedDate(new Date());
        }

        return TransactionManager.callInTransaction(
                getConnectionSource(),
                () -> {
                    Dao.CreateOrUpdateStatus result = PaymentDAO.super.createOrUpdate(payment);
                    if (paymentOrder != null) {
                        paymentOrder.setPayment(payment);
                        mPaymentOrderDAO.createOrUpdate(paymentOrder);
                    }
                    return result;
                });
    }

    /**
     * A single-day couple covers the start date up to Formats.getOneDayMore of it; otherwise the
     * range is start to end. Deleted and shipped payments are excluded. Errors yield an empty
     * list.
     */
    public List<PaymentModel> getPaymentsByDate(DatesCouple datesCouple) {
        List<PaymentModel> payments = new ArrayList<>();
        try {
            Where<PaymentModel, String> where = queryBuilder().where();
            if (datesCouple.isIdentical()) {
                where.between("created_date", datesCouple.getStartDate(), Formats.getOneDayMore(datesCouple.getStartDate())).and();
            } else {
                where.between("created_date", datesCouple.getStartDate(), datesCouple.getEndDate()).and();
            }

            where.notIn("status", mStatusDAO.getDeleted(), mStatusDAO.getShipped());

            payments.addAll(where.query());
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
        return payments;
    }

    /**
     * Deletes only payments whose status is deleted, created or shipped inside the range, so new
     * payments survive. clearNulls then removes link rows whose payment or order is null.
     */
    public void deletePayments(DatesCouple datesCouple) {
        try {
            DeleteBuilder<PaymentModel, String> builder = deleteBuilder();
            Where<PaymentModel, String> where = builder.where();
            where.in("status", mStatusDAO.getDeleted(), mStatusDAO.getCreated(), mStatusDAO.getShipped()).and();
            if (datesCouple.isIdentical()) {
                where.between("created_date", datesCouple.getStartDate(), Formats.getOneDayMore(datesCouple.getStartDate()));
            } else {
                where.between("created_date", datesCouple.getStartDate(), datesCouple.getEndDate());
            }
            builder.delete();
            mPaymentOrderDAO.clearNulls();
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
    }

    public List<PaymentModel> getPaymentsByFilter(PaymentsFilter filter) {
        try {
            QueryBuilder<PaymentModel, String> builder = queryBuilderByFilter(filter);
            // Newest first, limited to the portion size. The lastPublicDate filter (created_date <
            // last seen) moves to the next page.
            builder.orderBy("created_date", false);
            builder.limit(Long.valueOf(filter.getPortion()));
            return builder.query();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
        return new ArrayList<>();
    }

    /**
     * Same counting pattern as the order filter: where.and(n) joins exactly the clauses appended,
     * and reset avoids an empty WHERE.
     */
    protected QueryBuilder<PaymentModel, String> queryBuilderByFilter(PaymentsFilter filter) throws SQLException {
        QueryBuilder<PaymentModel, String> builder = queryBuilder();
        Where<PaymentModel, String> where = builder.where();
        int numAddFilters = 0;

        // The range runs from the filter date to the same moment one calendar day later, so a
        // midnight date covers that whole day.
        if (filter.isDateFilter()) {
            where.between(
                    "created_date",
                    getStartDate(filter), getEndDate(filter)
            );
            numAddFilters++;
        }

        // For payments, the client is stored in the partner column.
        if (filter.isClientFilter()) {
            where.eq("partner", filter.getClientFilter());
            numAddFilters++;
        }

        if (filter.isLastPublicDate()) {
            where.lt("created_date", filter.getLastPublicDate());
            numAddFilters++;
        }

        if (numAddFilters > 0) {
            where.and(numAddFilters);
        } else {
            builder.reset();
        }
        return builder;
    }

    /**
     * Returns a new Date with the same time as the filter date, copied through Calendar.
     */
    private Date getStartDate(PaymentsFilter filter) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(filter.getDateFilter());
        return calendar.getTime();
    }

    private Date getEndDate(PaymentsFilter filter) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(filter.getDateFilter());
        // Calendar.DATE arithmetic rolls over month and year ends, so the last day of a month
        // advances to the first day of the next.
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime();
    }

    /**
     * Like the order version, but keyed on created_date with a one-day window for a single date,
     * and without an upload timestamp.
     */
    public void updateIsUnload(DatesCouple datesCouple) {
        try {
            UpdateBuilder<PaymentModel, String> updateBuilder = updateBuilder();
            updateBuilder.updateColumnValue("is_unload", true);
            updateBuilder.updateColumnValue("status", mStatusDAO.getCreated());

            Where<PaymentModel, String> where = updateBuilder.where();

            if (datesCouple.isIdentical()) {
                where.between("created_date", datesCouple.getStartDate(), Formats.getOneDayMore(datesCouple.getStartDate())).and();
            } else {
                where.between("created_date", datesCouple.getStartDate(), datesCouple.getEndDate()).and();
            }

            where.ne("status", mStatusDAO.getDeleted());

            updateBuilder.update();
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
    }

    /**
     * Earliest created_date among new payments, read as a raw string and parsed by
     * formatterService. With no new payments, MIN is NULL and now is used. The result, and the
     * fallback on error, pass through getClearedDate.
     */
    public Date getNewModelMinDate() {
        try {
            QueryBuilder<PaymentModel, String> builder = queryBuilder();
            builder.selectRaw("MIN(created_date)");
            Where<PaymentModel, String> where = builder.where();
            where.eq("status", mStatusDAO.getNew());
            GenericRawResults<Date> results = queryRaw(
                    builder.prepareStatementString(),
                    (strings, resultColumns) -> resultColumns[0] == null ? new Date() : formatterService.getDateFromSqlFormat(resultColumns[0])
            );
            Date date = results.getFirstResult();
            date = formatterService.getClearedDate(date);
            return date;
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
        return formatterService.getClearedDate(new Date());
    }

    /**
     * Latest created_date among new payments; NULL and error handling match the minimum above.
     */
    public Date getNewModelMaxDate() {
        try {
            QueryBuilder<PaymentModel, String> builder = queryBuilder();
            builder.selectRaw("MAX(created_date)");
            Where<PaymentModel, String> where = builder.where();
            where.eq("status", mStatusDAO.getNew());
            GenericRawResults<Date> results = queryRaw(
                    builder.prepareStatementString(),
                    (strings, resultColumns) -> resultColumns[0] == null ? new Date() : formatterService.getDateFromSqlFormat(resultColumns[0])
            );
            Date date = results.getFirstResult();
            date = formatterService.getClearedDate(date);
            return date;
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
        return formatterService.getClearedDate(new Date());
    }

    /**
     * For sum of payments.
     */
    public static class PaymentInfo {
        /**
         * Same conversion as OrdersInfo: the double total becomes a BigDecimal through its
         * shortest decimal form.
         */
        public PaymentInfo(Integer count, Double sum) {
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
