/*
 * Maps one product line of a refund, tied to its RefundModel through the non-null refund column;
 * setDocument fills that column and returns this so calls can be chained.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import kz.bravevan.agent.db.dao.RefundProductsDAO;
import lombok.Getter;
import lombok.Setter;

@DatabaseTable(tableName = "refund_products", daoClass = RefundProductsDAO.class)
public class RefundProductModel extends DocumentProductModel<RefundModel> implements Serializable {
    public static final String FIELD_REFUND = "refund";

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_REFUND, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private RefundModel refund;

    public RefundProductModel() {
    }

    /**
     * Must be called before insert, since the refund column cannot be null.
     */
    @Override
    public RefundProductModel setDocument(RefundModel documentModel) {
        this.refund = documentModel;
        return this;
    }
}
