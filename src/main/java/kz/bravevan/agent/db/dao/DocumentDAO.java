/*
 * Shared DAO for document models, whose rows carry client, status, delivery_date, public_date and
 * is_unload columns. Status conditions compare against rows fetched from StatusDAO: created,
 * deleted and shipped. Saves go through createOrUpdate or update, which stamp the update date; a
 * new document also gets a random mobile code and a save date. queryBuilderByFilter is protected
 * so subclasses can build filtered lists, and usedClientIds lists the clients the documents
 * reference.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import kz.bravevan.agent.activity.exchange.DatesCouple;
import kz.bravevan.agent.db.models.DocumentModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.filters.DocumentsFilter;
import kz.bravevan.agent.utils.CrashesUtils;

/**
 * Template DAO class for all documents
 */

public class DocumentDAO<T extends DocumentModel, ID> extends AbstractDao<T, ID> {

    /**
     * Opened through getDao on the same connection; the cast needs StatusModel mapped to
     * StatusDAO.
     */
    protected StatusDAO mStatusDAO = (StatusDAO) getDao(StatusModel.class);

    public DocumentDAO(ConnectionSource connectionSource, Class<T> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Selects the distinct raw client column, so codes come back as strings, and nulls from
     * documents without a client are dropped. Exceptions go to the caller.
     */
    public List<String> usedClientIds() throws SQLException {
        List<String> codes = new ArrayList<>();

        QueryBuilder<T, ID> builder = queryBuilder();
        builder.selectRaw("distinct client");

        GenericRawResults<String[]> results = queryRaw(builder.prepareStatementString());

        for (String[] code : results.getResults()) {
            if (code[0] != null) {
                codes.add(code[0]);
            }
        }

        return codes;
    }

    /**
     * Marks documents on the delivery date, or within the inclusive range, as unloaded and resets
     * their status to created, leaving deleted documents as they are.
     */
    public void updateIsUnload(DatesCouple datesCouple) {
        try {
            UpdateBuilder<T, ID> updateBuilder = updateBuilder();

            updateBuilder.updateColumnValue("is_unload", true);
            updateBuilder.updateColumnValue("status", mStatusDAO.getCreated());

            Where<T, ID> where = updateBuilder.where();
            if (datesCouple.isIdentical()) {
                where.eq("delivery_date", datesCouple.getStartDate()).and();
            } else {
                where.between("delivery_date", datesCouple.getStartDate(), datesCouple.getEndDate()).and();
            }
            where.ne("status", mStatusDAO.getDeleted());

            updateBuilder.update();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
    }

    /**
     * Errors are only logged.
     */
    public void deleteDocuments(Date from, Date to) {
        try {
            DeleteBuilder<T, ID> deleteBuilder = deleteBuilder();
            Where<T, ID> where = deleteBuilder.where();
            where.eq("is_unload", true)
                    .or()
                    .eq("status", mStatusDAO.getDeleted())
                    .and()
                    .between("public_date", from, to);

            deleteBuilder.delete();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
    }

    /**
     * Deleted and shipped documents are left out; if the query fails, the method falls through to
     * an empty list.
     */
    public List<T> getDocumentsByDate(DatesCouple datesCouple) {
        try {
            if (datesCouple.isIdentical()) {
                return queryBuilder()
                        .where()
                        .eq("delivery_date", datesCouple.getStartDate())
                        .and()
                        .notIn("status", mStatusDAO.getDeleted(), mStatusDAO.getShipped())
                        .query();
            } else {
                return queryBuilder()
                        .where()
                        .between("delivery_date", datesCouple.getStartDate(), datesCouple.getEndDate())
                        .and()
                        .notIn("status", mStatusDAO.getDeleted(), mStatusDAO.getShipped())
                        .query();
            }
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
        return new ArrayList<>();
    }

    /**
     * Conditions are counted and joined with and(count); with none, reset drops the empty where.
     * The date filter runs from the given moment to the same moment a day later, both ends
     * included, so a midnight date also matches the following midnight.
     */
    protected QueryBuilder<T, ID> queryBuilderByFilter(DocumentsFilter filter) throws SQLException {
        QueryBuilder<T, ID> builder = queryBuilder();

        Where<T, ID> where = builder.where();
        int count = 0;

        if (filter.isDateFilter()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(filter.getDateFilter());
            Date from = calendar.getTime();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            Date to = calendar.getTime();

            where.between("public_date", from, to);

            count++;
        }

        if (filter.isDeliveryDateFilter()) {
            where.eq("delivery_date", filter.getDeliveryDate());
            count++;
        }

        if (filter.isClientFilter()) {
            where.eq("client", filter.getClientFilter());
            count++;
        }

        // Keeps only documents published strictly before the given date.
        if (filter.isLastPublicDate()) {
            where.lt("public_date", filter.getLastPublicDate());
            count++;
        }

        if (count > 0) {
            where.and(count);
        } else {
            builder.reset();
        }

        return builder;
    }

    /**
     * New documents are those without a mobile code; they get a random UUID string and a save date
     * equal to the update date, so both timestamps start equal.
     */
    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(T data) throws SQLException {
        data.setUpdateDate(new Date());
        if (data.getMobileCode() == null) {
            data.setMobileCode(UUID.randomUUID().toString());
            data.setSaveDate(data.getUpdateDate());
        }

        return super.createOrUpdate(data);
    }

    @Override
    public int update(T data) throws SQLException {
        data.setUpdateDate(new Date());

        return super.update(data);
    }

    /**
     * Latest delivery date among documents that are not deleted. When there are none, MAX yields
     * null and the mapper substitutes now; on failure the current date is used too. Either way the
     * result passes through getClearedDate.
     */
    public Date getDocumentDeliveryMaxDate() {
        try {
            QueryBuilder<T, ID> builder = queryBuilder();
            builder.selectRaw("MAX(delivery_date)");
            builder.where().ne("status", mStatusDAO.getDeleted());

            RawRowMapper<Date> mapper = (columnNames, resultColumns) -> {
                if (resultColumns[0] == null) {
                    return new Date();
                }
                return formatterService.getDateFromSqlFormat(resultColumns[0]);
            };

            return formatterService.getClearedDate(queryRaw(builder.prepareStatementString(), mapper).getFirstResult());
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }

        return formatterService.getClearedDate(new Date());
    }
}
