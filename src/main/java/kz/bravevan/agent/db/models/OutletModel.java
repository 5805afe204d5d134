package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import kz.bravevan.agent.adapters.DialogListArrayAdapter;
import kz.bravevan.agent.db.dao.OutletDAO;
import lombok.Getter;
import lombok.Setter;

/**
 * Outlet (delivery address) of a client, keyed by its string code. Documents, visits and routes
 * point at it through client_outlet(code); the delete_client_outlet trigger removes the rows of a
 * deleted client.
 */
@DatabaseTable(tableName = "client_outlet", daoClass = OutletDAO.class)
public class OutletModel extends CacheableModel<String> implements Serializable, DialogListArrayAdapter.DialogListItem {
    public static final String FIELD_CODE = "code";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_CLIENT = "client";

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_CODE, canBeNull = false, id = true, dataType = DataType.STRING)
    private String code;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_NAME, canBeNull = false, dataType = DataType.STRING)
    private String name;

    /**
     * Owner of the outlet. ClientModel's outlets collection is filled through this column.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_CLIENT, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private ClientModel client;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public OutletModel() {
    }

    public OutletModel(ClientModel client) {
        this.client = client;
    }

    @Override
    public String generateTitle() {
        return this.name;
    }

    /**
     * Identity is the code alone, which ClientModel.hasOutlet relies on.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OutletModel that = (OutletModel) o;

        return code != null ? code.equals(that.code) : that.code == null;
    }

    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", client=" + client +
                '}';
    }
}
