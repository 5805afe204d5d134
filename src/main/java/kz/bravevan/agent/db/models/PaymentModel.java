/*
 * Payment record stored in the "payments" table through PaymentDAO, keyed by a caller-supplied
 * mobile code. It links a payment to a client, contract and cash box, with an amount, serial
 * number, comment, creation date, status and unload flag. Its getCode fulfils the
 * CacheableModel<String> parent by returning that key. PaymentOrderModel rows connect payments to
 * orders.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kz.bravevan.agent.db.dao.PaymentDAO;

@DatabaseTable(daoClass = PaymentDAO.class, tableName = "payments")
public class PaymentModel extends CacheableModel<String> implements Serializable {

    public static final String FIELD_MOBILE_CODE = "mobile_code";
    public static final String FIELD_SERIAL_NUMBER = "serial_number";
    /**
     * The "partner" column holds the client reference.
     */
    public static final String FIELD_PARTNER = "partner";
    public static final String FIELD_CONTRACT = "contract";
    public static final String FIELD_CASH_BOX = "cash_box";
    public static final String FIELD_AMOUNT = "amount";
    public static final String FIELD_COMMENT = "comment";
    public static final String FIELD_CREATED_DATE = "created_date";
    public static final String FIELD_IS_UNLOAD = "is_unload";
    public static final String FIELD_STATUS = "status";

    /**
     * Primary key set through setCode; it is not generated, so it must be assigned before the row
     * is created.
     */
    @DatabaseField(columnName = FIELD_MOBILE_CODE, id = true, dataType = DataType.STRING, canBeNull = false)
    private String mobileCode;

    /**
     * Primitive, so it is 0 until set.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_SERIAL_NUMBER, dataType = DataType.LONG)
    private long serialNumber;

    @DatabaseField(canBeNull = true, columnName = FIELD_PARTNER, foreign = true, foreignAutoRefresh = true)
    private ClientModel client;

    @DatabaseField(canBeNull = true, columnName = FIELD_CONTRACT, foreign = true, foreignAutoRefresh = true)
    private ContractModel contract;

    @DatabaseField(canBeNull = true, columnName = FIELD_CASH_BOX, foreign = true, foreignAutoRefresh = true)
    private CashBoxModel cashBox;

    /**
     * Nullable in the object; the column is declared with default value "0".
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_AMOUNT, dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal amount;

    @DatabaseField(canBeNull = true, columnName = FIELD_COMMENT, dataType = DataType.STRING)
    private String comment;

    /**
     * Required but not set by any constructor, so it must be assigned before insert.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_CREATED_DATE, dataType = DataType.DATE_LONG)
    private Date createdDate;

    @DatabaseField(canBeNull = false, columnName = FIELD_IS_UNLOAD, dataType = DataType.BOOLEAN)
    private boolean isUnload;

    /**
     * Unlike the document tables, status is optional here.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_STATUS, foreign = true, foreignAutoRefresh = true)
    private StatusModel status;

    /**
     * Exposes the primary key under the name the parent class declares.
     */
    @Override
    public String getCode() {
        return mobileCode;
    }

    /**
     * Writes the primary key column; changing it on a saved payment makes it refer to a different
     * row id.
     */
    public void setCode(String code) {
        this.mobileCode = code;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public ClientModel getClient() {
        return client;
    }

    public void setClient(ClientModel client) {
        this.client = client;
    }

    public ContractModel getContract() {
        return contract;
    }

    public void setContract(ContractModel contract) {
        this.contract = contract;
    }

    public CashBoxModel getCashBox() {
        return cashBox;
    }

    public void setCashBox(CashBoxModel cashBox) {
        this.cashBox = cashBox;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public boolean isUnload() {
        return isUnload;
    }

    public void setUnload(boolean unload) {
        isUnload = unload;
    }

    public StatusModel getStatus() {
        return status;
    }

    public void setStatus(StatusModel status) {
        this.status = status;
    }
}
