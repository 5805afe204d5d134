/*
 * Maps the refund table to a DocumentModel subtype with its own DAO; it adds no columns, and both
 * constructors only delegate to DocumentModel.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import kz.bravevan.agent.db.dao.RefundDAO;

@DatabaseTable(tableName = "refund", daoClass = RefundDAO.class)
public class RefundModel extends DocumentModel implements Serializable {
    public RefundModel() {
        super();
    }

    public RefundModel(boolean createId) {
        super(createId);
    }
}
