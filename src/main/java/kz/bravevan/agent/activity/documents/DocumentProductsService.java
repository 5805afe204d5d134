/*
 * Writes document rows: saveDocument calls removeAllFromDocument once, then createOrUpdate for
 * each adapter row.
 */
package kz.bravevan.agent.activity.documents;

import java.sql.SQLException;

import kz.bravevan.agent.db.models.DocumentModel;
import kz.bravevan.agent.db.models.DocumentProductModel;

public interface DocumentProductsService<T extends DocumentProductModel<?>, K extends DocumentModel> {
    void createOrUpdate(T model) throws SQLException;

    void removeAllFromDocument(K document);
}
