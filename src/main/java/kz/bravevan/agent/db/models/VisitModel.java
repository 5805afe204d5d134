/*
 * Maps one row of the ORMLite table "visit" to an object keyed by its mobile code, with VisitsDAO
 * as its DAO class. Start and end dates are stored as long values. The client, outlet and status
 * columns hold references to other models, and ORMLite loads those models again when a visit is
 * read. Latitude and longitude are plain doubles. Besides plain accessors, it shapes two values
 * for display: the start date, formatted one of two ways depending on whether it falls before
 * today, and a comment that is never null.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import kz.bravevan.agent.db.dao.VisitsDAO;
import kz.bravevan.agent.utils.Formats;

@DatabaseTable(tableName = "visit", daoClass = VisitsDAO.class)
public class VisitModel implements Serializable {

    public static final String FIELD_COMMENT = "comment";
    public static final String FIELD_START_DATE = "start_date";
    public static final String FIELD_END_DATE = "end_date";
    public static final String FIELD_MOBILE_CODE = "mobile_code";
    public static final String FIELD_IS_UNLOAD = "is_unload";
    public static final String FIELD_CLIENT = "client";
    public static final String FIELD_CLIENT_OUTLET = "client_contract_outlet";
    public static final String FIELD_STATUS = "status";


    public static final String FIELD_LATITUDE = "latitude";
    public static final String FIELD_LONGITUDE = "longitude";


    /**
     * Primary key. ORMLite treats mobileCode as the id, so two visits with the same code are the
     * same row.
     */
    @DatabaseField(
            columnName = FIELD_MOBILE_CODE,
            dataType = DataType.STRING,
            id = true
    )
    private String mobileCode;

    @DatabaseField(
            columnName = FIELD_COMMENT,
            dataType = DataType.STRING,
            canBeNull = true
    )
    private String comment;

    /**
     * DATE_LONG stores the date as a number of milliseconds; the column accepts null, as does
     * end_date below.
     */
    @DatabaseField(
            columnName = FIELD_START_DATE,
            dataType = DataType.DATE_LONG,
            canBeNull = true
    )
    private Date startDate;

    @DatabaseField(
            columnName = FIELD_END_DATE,
            dataType = DataType.DATE_LONG,
            canBeNull = true
    )
    private Date endDate;

    @DatabaseField(
            columnName = FIELD_IS_UNLOAD,
            dataType = DataType.BOOLEAN,
            canBeNull = false
    )
    private boolean isUnload;

    /**
     * foreignAutoRefresh makes ORMLite load the whole client when a visit is read, not just its
     * id. Outlet and status below are loaded the same way.
     */
    @DatabaseField(
            columnName = FIELD_CLIENT,
            foreign = true, foreignAutoRefresh = true,
            canBeNull = true
    )
    private ClientModel client;

    @DatabaseField(
            columnName = FIELD_CLIENT_OUTLET,
            foreign = true, foreignAutoRefresh = true,
            canBeNull = true
    )
    private OutletModel outlet;

    /**
     * Unlike client and outlet, this column is declared not null, so a visit must carry a status
     * to be stored.
     */
    @DatabaseField(
            columnName = FIELD_STATUS,
            foreign = true, foreignAutoRefresh = true,
            canBeNull = false
    )
    private StatusModel status;

    @DatabaseField(
            columnName = FIELD_LATITUDE,
            dataType = DataType.DOUBLE,
            canBeNull = true
    )
    private double latitude;

    @DatabaseField(
            columnName = FIELD_LONGITUDE,
            dataType = DataType.DOUBLE,
            canBeNull = true
    )
    private double longitude;

    /**
     * Picks the format by comparing startDate with Formats.getToday(). A start strictly before
     * that point uses DATE_FORMAT_NOT_TODAY; equal or later uses DATE_FORMAT_TODAY. startDate is
     * dereferenced directly, so it must be set before calling.
     */
    public String getPublicDateByFormat() {
        if (startDate.before(Formats.getToday())) {
            return Formats.DATE_FORMAT_NOT_TODAY.format(this.startDate);
        } else {
            return Formats.DATE_FORMAT_TODAY.format(this.startDate);
        }
    }

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    public ClientModel getClient() {
        return client;
    }

    public void setClient(ClientModel client) {
        this.client = client;
    }

    public OutletModel getOutlet() {
        return outlet;
    }

    public void setOutlet(OutletModel outlet) {
        this.outlet = outlet;
    }

    /**
     * Returns the stored comment unchanged unless it is null or only whitespace, in which case it
     * returns an empty string. For example, "  " gives "", while " ok " comes back with its spaces
     * kept.
     */
    public String getComment() {
        return comment != null && !comment.trim().isEmpty() ? comment : "";
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isUnload() {
        return isUnload;
    }

    public void setUnload(boolean isUnload) {
        this.isUnload = isUnload;
    }

    public StatusModel getStatus() {
        return status;
    }

    public void setStatus(StatusModel status) {
        this.status = status;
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
}
