package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import kz.bravevan.agent.adapters.DialogListArrayAdapter;
import kz.bravevan.agent.db.dao.AgreementDAO;
import lombok.Getter;
import lombok.Setter;

/**
 * Agreement of a client, keyed by its string code. Clients and orders point at it through
 * agreements(code); the delete_agreements trigger removes the rows of a deleted client.
 */
@DatabaseTable(tableName = "agreements", daoClass = AgreementDAO.class)
public class AgreementModel extends CacheableModel<String> implements Serializable, DialogListArrayAdapter.DialogListItem {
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
     * Owner of the agreement. ClientModel's agreements collection is filled through this column.
     */
    @Getter
    @DatabaseField(columnName = FIELD_CLIENT, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private ClientModel client;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public AgreementModel() {
    }

    public AgreementModel(ClientModel client) {
        this.client = client;
    }

    @Override
    public String generateTitle() {
        return this.name;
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
