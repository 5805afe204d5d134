package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

import kz.bravevan.agent.db.dao.DocumentCoordinateDAO;
import kz.bravevan.common.enums.OrderType;
import lombok.Getter;
import lombok.Setter;

/**
 * Position recorded with a document or a route event. Rows wait here until the licence check
 * sends them, and are deleted once the server has answered.
 */
@DatabaseTable(tableName = "document_coordinate", daoClass = DocumentCoordinateDAO.class)
public class DocumentCoordinateModel {
    public static final String FIELD_UUID = "uuid";
    public static final String FIELD_ORDER_TYPE = "order_type";
    public static final String FIELD_CLIENT_NAME = "client_name";
    public static final String FIELD_CREATE_DATE = "create_date";
    public static final String FIELD_PROVIDER = "provider";
    public static final String FIELD_LATITUDE = "latitude";
    public static final String FIELD_LONGITUDE = "longitude";
    public static final String FIELD_GPS_SETTINGS_VERSION = "gps_settings_version";

    /**
     * Primary key supplied by the caller, not generated.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_UUID, id = true, dataType = DataType.UUID)
    private UUID uuid;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_ORDER_TYPE, canBeNull = false, dataType = DataType.ENUM_STRING)
    private OrderType orderType;

    /**
     * Null for route events, which have no client.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_CLIENT_NAME, canBeNull = true, dataType = DataType.STRING)
    private String clientName;

    /**
     * Stored as epoch milliseconds. DocumentCoordinateDAO orders by this column.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_CREATE_DATE, canBeNull = false, dataType = DataType.DATE_LONG)
    private Date createDate;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_PROVIDER, canBeNull = true, dataType = DataType.STRING)
    private String provider;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_LATITUDE, canBeNull = false, dataType = DataType.DOUBLE)
    private double latitude;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_LONGITUDE, canBeNull = false, dataType = DataType.DOUBLE)
    private double longitude;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_GPS_SETTINGS_VERSION, canBeNull = true, dataType = DataType.INTEGER_OBJ)
    private Integer gpsSettingsVersion;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public DocumentCoordinateModel() {
    }
}
