/*
 * Abstract ORMLite-mapped base holding the columns shared by document tables: a string primary
 * key, creation, save, delivery and update dates, links to client, contract, outlet, storage and
 * status rows, GPS coordinates, an unload flag and a comment. A subclass annotated with
 * @DatabaseTable gets these columns in its own table alongside its own fields. Each foreign field
 * uses foreignAutoRefresh, so reading a document also loads the referenced rows. The justCreated
 * flag is held only in memory. Equality and hashing use only the primary key and the runtime
 * class.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public abstract class DocumentModel implements Serializable {
    /**
     * Each constant is the column name used by the matching annotation below, so changing a value
     * renames that column in the table schema.
     */
    public static final String FIELD_MOBILE_CODE = "mobile_code";
    public static final String FIELD_PUBLIC_DATE = "public_date";
    public static final String FIELD_SAVE_DATE = "save_date";
    public static final String FIELD_COMMENT = "comment";
    public static final String FIELD_DELIVERY_DATE = "delivery_date";
    public static final String FIELD_CLIENT = "client";
    public static final String FIELD_CLIENT_CONTRACT = "client_contract";
    public static final String FIELD_CLIENT_OUTLET = "client_contract_outlet";
    public static final String FIELD_LATITUDE = "latitude";
    public static final String FIELD_LONGITUDE = "longitude";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_STORAGE = "storage";
    public static final String FIELD_IS_UNLOAD = "is_unload";
    public static final String FIELD_UPDATE_DATE = "update_date";

    /**
     * Primary key supplied by the caller, not generated, so it must be set before the row is
     * created; equals and hashCode depend on it.
     */
    @DatabaseField(columnName = FIELD_MOBILE_CODE, id = true, dataType = DataType.STRING)
    private String mobileCode;

    /**
     * DATE_LONG stores epoch milliseconds as a number; the constructor fills it with the current
     * time, so a new document already satisfies the not-null rule.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_PUBLIC_DATE, dataType = DataType.DATE_LONG)
    private Date publicDate;

    /**
     * Required but not filled by any constructor here, so it must be set before the document is
     * inserted.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_SAVE_DATE, dataType = DataType.DATE_LONG)
    private Date saveDate;

    /**
     * Uses DataType.DATE rather than DATE_LONG, so this column is stored in a different format
     * from the creation and save dates.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_DELIVERY_DATE, dataType = DataType.DATE)
    private Date deliveryDate;

    /**
     * Only the client's id is stored in this column; with foreignAutoRefresh ORMLite runs an extra
     * query to load the full client when the document is read.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_CLIENT, foreign = true, foreignAutoRefresh = true)
    private ClientModel client;

    @DatabaseField(canBeNull = true, columnName = FIELD_COMMENT, dataType = DataType.STRING)
    private String comment;

    @DatabaseField(canBeNull = true, columnName = FIELD_CLIENT_CONTRACT, foreign = true, foreignAutoRefresh = true)
    private ContractModel contract;

    @DatabaseField(canBeNull = true, columnName = FIELD_CLIENT_OUTLET, foreign = true, foreignAutoRefresh = true)
    private OutletModel outlet;

    @DatabaseField(canBeNull = true, columnName = FIELD_STORAGE, foreign = true, foreignAutoRefresh = true)
    private StorageModel storage;

    /**
     * A primitive double, so an unset coordinate reads and saves as 0.0 even though the column
     * allows null.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_LATITUDE, dataType = DataType.DOUBLE)
    private double latitude;

    @DatabaseField(canBeNull = true, columnName = FIELD_LONGITUDE, dataType = DataType.DOUBLE)
    private double longitude;

    @DatabaseField(canBeNull = true, columnName = FIELD_UPDATE_DATE, dataType = DataType.DATE)
    private Date updateDate;

    /**
     * Primitive flag defaulting to false until setUnload is called.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_IS_UNLOAD, dataType = DataType.BOOLEAN)
    private boolean isUnload;

    /**
     * Required foreign key: a status row must be assigned before insert.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_STATUS, foreign = true, foreignAutoRefresh = true)
    private StatusModel status;

    private boolean justCreated;

    /**
     * No-arg constructor used by ORMLite to build rows it reads; the current time set here is then
     * overwritten by the stored column value.
     */
    public DocumentModel() {
        this.publicDate = new Date();
    }

    /**
     * Chains to the no-arg constructor so the creation date is stamped before the flag is
     * recorded.
     */
    public DocumentModel(boolean justCreated) {
        this();
        this.justCreated = justCreated;
    }

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    public Date getPublicDate() {
        return publicDate;
    }

    public void setPublicDate(Date publicDate) {
        this.publicDate = publicDate;
    }

    public Date getSaveDate() {
        return saveDate;
    }

    public void setSaveDate(Date saveDate) {
        this.saveDate = saveDate;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public ClientModel getClient() {
        return client;
    }

    public void setClient(ClientModel client) {
        this.client = client;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public ContractModel getContract() {
        return contract;
    }

    public void setContract(ContractModel contract) {
        this.contract = contract;
    }

    public OutletModel getOutlet() {
        return outlet;
    }

    public void setOutlet(OutletModel outlet) {
        this.outlet = outlet;
    }

    public StorageModel getStorage() {
        return storage;
    }

    public void setStorage(StorageModel storage) {
        this.storage = storage;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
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

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public boolean isJustCreated() {
        return justCreated;
    }

    public void setJustCreated(boolean justCreated) {
        this.justCreated = justCreated;
    }

    /**
     * Two documents are equal only if they share the same concrete class and primary key; for
     * example an order and a different subclass both keyed "A" are not equal, while two unsaved
     * documents with null keys are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DocumentModel that = (DocumentModel) o;

        return mobileCode != null ? mobileCode.equals(that.mobileCode) : that.mobileCode == null;
    }

    /**
     * Matches equals by hashing only the key, giving 0 when it is null.
     */
    @Override
    public int hashCode() {
        return mobileCode != null ? mobileCode.hashCode() : 0;
    }
}
