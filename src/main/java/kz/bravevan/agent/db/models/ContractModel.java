package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import kz.bravevan.agent.adapters.DialogListArrayAdapter;
import kz.bravevan.agent.db.dao.ContractDAO;
import lombok.Getter;
import lombok.Setter;

/**
 * Contract of a client, keyed by its string code. Documents and payments point at it; the
 * delete_contracts trigger removes the rows of a deleted client.
 */
@DatabaseTable(tableName = "contracts", daoClass = ContractDAO.class)
public class ContractModel extends CacheableModel<String> implements Serializable, DialogListArrayAdapter.DialogListItem {
    public static final String FIELD_CODE = "code";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_CLIENT = "client";
    public static final String FIELD_BALANCE = "balance";

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_CODE, canBeNull = false, id = true, dataType = DataType.STRING)
    private String code;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_NAME, canBeNull = false, dataType = DataType.STRING)
    private String name;

    /**
     * Owner of the contract. ClientModel's contracts collection is filled through this column.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_CLIENT, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private ClientModel client;

    /**
     * Debt on the contract as loaded from the exchange file.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_BALANCE, canBeNull = false, dataType = DataType.DOUBLE)
    private double balance;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public ContractModel() {
    }

    public ContractModel(ClientModel client) {
        this.client = client;
    }

    @Override
    public String generateTitle() {
        return this.name;
    }

    /**
     * Identity is the code alone, so a contract read from the DAO equals the client's default
     * contract.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContractModel that = (ContractModel) o;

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
                ", balance=" + balance +
                ", client=" + client +
                '}';
    }
}
