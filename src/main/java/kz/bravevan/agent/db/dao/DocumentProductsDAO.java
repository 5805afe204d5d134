/*
 * Generic DAO for line items that belong to a document: each subclass names the column that points
 * at the document through documentField(), and the shared methods use that column to fetch a
 * document's items, delete them all, or list the distinct product values used across the table.
 * Fetch and delete log any SQLException and carry on, so callers get an empty list or a silent
 * no-op rather than an exception.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kz.bravevan.agent.db.models.DocumentModel;
import kz.bravevan.agent.db.models.DocumentProductModel;
import kz.bravevan.agent.utils.CrashesUtils;

public abstract class DocumentProductsDAO<T extends DocumentProductModel, ID> extends AbstractDao<T, ID> {
    public DocumentProductsDAO(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<T> getProductsByDocument(DocumentModel document) {
        // A document without a mobile code is treated as having no items, so no query runs.
        if (document.getMobileCode() == null) {
            return new ArrayList<>();
        }
        try {
            QueryBuilder<T, ID> builder = queryBuilder();
            builder.where().eq(documentField(), document);
            // Sorting by ascending id keeps the item order the same on every call.
            builder.orderBy("id", true);
            return builder.query();
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }

        return new ArrayList<>();
    }

    public void removeAllFromDocument(DocumentModel document) {
        try {
            DeleteBuilder<T, ID> builder = deleteBuilder();
            builder.where().eq(documentField(), document);
            builder.delete();
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
    }

    public List<String> usedProductIds() throws SQLException {
        List<String> result = new ArrayList<>();
        QueryBuilder<T, ID> builder = queryBuilder();
        // selectRaw replaces the selected columns, so each raw row holds one distinct product
        // value, read from row[0] below.
        builder.selectRaw("distinct product");
        GenericRawResults<String[]> products = queryRaw(builder.prepareStatementString());
        for (String[] row : products.getResults()) {
            result.add(row[0]);
        }
        return result;
    }

    /**
     * Must return the name of the column that references the document; both the fetch and the
     * delete filter on it.
     */
    abstract public String documentField();
}
