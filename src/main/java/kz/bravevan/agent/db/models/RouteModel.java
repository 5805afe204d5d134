/*
 * Maps a route entry: a date stored as epoch milliseconds, an optional client and outlet, and the
 * orders that point at this route, loaded eagerly whenever the route is read.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import kz.bravevan.agent.db.dao.RouteDao;
import lombok.Getter;
import lombok.Setter;

@DatabaseTable(tableName = "route", daoClass = RouteDao.class)
public class RouteModel implements Serializable {
    public static final String FIELD_ID = "id";
    public static final String FIELD_DATE = "route_date";
    public static final String FIELD_CLIENT = "client";
    public static final String FIELD_OUTLET = "outlet";

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int id;

    /**
     * DATE_LONG stores the date as a long count of milliseconds; null is allowed.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_DATE, canBeNull = true, dataType = DataType.DATE_LONG)
    private Date date;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_CLIENT, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private ClientModel client;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_OUTLET, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private OutletModel outlet;

    /**
     * ORMLite fills this from order rows whose foreign field refers to this route; eager loading
     * reads them together with the route.
     */
    @Getter
    @Setter
    @ForeignCollectionField(eager = true)
    private ForeignCollection<OrderModel> orders;

    public RouteModel() {
    }

    /**
     * Includes the orders collection, so printing a route also prints each of its loaded orders.
     */
    @Override
    public String toString() {
        return "{" +
                "id=" + id +
                ", date=" + date +
                ", client=" + client +
                ", outlet=" + outlet +
                ", orders=" + orders +
                '}';
    }
}
