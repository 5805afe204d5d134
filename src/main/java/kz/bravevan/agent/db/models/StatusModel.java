/*
 * Maps the status rows identified by the integer constants NEW through DELETED, each with a stored
 * name. The id drives everything: isShipped and isCreated compare it, getStatusDrawable picks an
 * icon from it, and equals and hashCode ignore the name.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.dao.StatusDAO;
import lombok.Getter;
import lombok.Setter;

@DatabaseTable(tableName = "status", daoClass = StatusDAO.class)
public class StatusModel implements Serializable {
    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";

    public static final int NEW = 0;
    public static final int CREATED = 1;
    public static final int SHIPPED = 2;
    public static final int DELETED = 3;

    public static final String NEW_VALUE = "новый";
    public static final String CREATED_VALUE = "создан";
    public static final String SHIPPED_VALUE = "отгружен";
    public static final String DELETED_VALUE = "удален";

    /**
     * Primary key that is not generated; callers set it to one of the constants above.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_ID, canBeNull = false, dataType = DataType.INTEGER, id = true)
    private int id;

    @Setter
    @Getter
    @DatabaseField(columnName = FIELD_NAME, canBeNull = false, dataType = DataType.STRING)
    private String name;

    public StatusModel() {
    }

    public StatusModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public boolean isShipped() {
        return id == SHIPPED;
    }

    public boolean isCreated() {
        return id == CREATED;
    }

    /**
     * Maps each id to a drawable; any id outside 0 to 3, e.g. 7, falls to default and gets the
     * same icon as NEW.
     */
    public int getStatusDrawable() {
        switch (id) {
            default:
                return R.drawable.order_status_new;
            case CREATED:
                return R.drawable.orser_status_uploaded;
            case SHIPPED:
                return R.drawable.order_status_shipped;
            case NEW:
                return R.drawable.order_status_new;
            case DELETED:
                return R.drawable.order_status_marked_for_delete;
        }
    }

    /**
     * Two statuses with the same id are equal even if their names differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatusModel that = (StatusModel) o;

        return id == that.id;

    }

    @Override
    public int hashCode() {
        // The id itself is the hash, which matches equals.
        return id;
    }
}
