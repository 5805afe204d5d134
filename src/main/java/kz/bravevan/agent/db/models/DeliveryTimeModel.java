/*
 * A delivery time slot stored in the order_time table, with a fixed integer id and a display name.
 * It also serves as an item in a dialog list, titled by its name.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import kz.bravevan.agent.adapters.DialogListArrayAdapter;
import kz.bravevan.agent.db.dao.DeliveryTimeDAO;

@DatabaseTable(daoClass = DeliveryTimeDAO.class, tableName = "order_time")
public class DeliveryTimeModel implements Serializable, DialogListArrayAdapter.DialogListItem {

    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";

    /**
     * Ids of the six predefined slots, numbered 1 to 6 without gaps.
     */
    public static final int DURING_A_DAY = 1;
    public static final int FROM_10_TILL_12 = 2;
    public static final int FROM_12_TILL_14 = 3;
    public static final int FROM_14_TILL_16 = 4;
    public static final int FROM_16_TILL_18 = 5;
    public static final int AFTER_18 = 6;

    /**
     * Display names paired by name with the ids above and kept as Unicode escapes; this class
     * itself never refers to them.
     */
    public static final String DURING_A_DAY_VALUE = "\u0412 \u0442\u0435\u0447\u0435\u043d\u0438\u0435 \u0434\u043d\u044f";
    public static final String FROM_10_TILL_12_VALUE = "\u0421 10 \u0434\u043e 12";
    public static final String FROM_12_TILL_14_VALUE = "\u0421 12 \u0434\u043e 14";
    public static final String FROM_14_TILL_16_VALUE = "\u0421 14 \u0434\u043e 16";
    public static final String FROM_16_TILL_18_VALUE = "\u0421 16 \u0434\u043e 18";
    public static final String AFTER_18_VALUE = "\u041f\u043e\u0441\u043b\u0435 18";

    /**
     * Primary key set by the caller, not generated by the database.
     */
    @DatabaseField(columnName = FIELD_ID, canBeNull = false, dataType = DataType.INTEGER, id = true)
    private int id;
    @DatabaseField(columnName = FIELD_NAME, canBeNull = false, dataType = DataType.STRING)
    private String name;

    /**
     * ORMLite builds rows through this no-argument constructor before filling the fields.
     */
    public DeliveryTimeModel() {
    }

    public DeliveryTimeModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The dialog list shows the slot name as its title.
     */
    @Override
    public String generateTitle() {
        return this.name;
    }
}
