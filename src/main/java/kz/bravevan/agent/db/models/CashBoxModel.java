/*
 * Maps the cash_box table, which has a string code as its primary key and a required name. ORMLite
 * fills the fields of each row it reads, and toString prints both fields.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import kz.bravevan.agent.db.dao.CashBoxDAO;
import lombok.Getter;
import lombok.Setter;

/**
 * Cash box keyed by its string code. Payments point at it through their cash_box column.
 */
@DatabaseTable(tableName = "cash_box", daoClass = CashBoxDAO.class)
public class CashBoxModel extends CacheableModel<String> implements Serializable {
    /**
     * These column names match the columnName of each field, so queries can refer to columns
     * without repeating the literal strings.
     */
    public static final String FIELD_CODE = "code";
    public static final String FIELD_NAME = "name";

    /**
     * Because id = true, the code is the primary key, so two cash boxes with the same code cannot
     * both be stored.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_CODE, canBeNull = false, id = true, dataType = DataType.STRING)
    private String code;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_NAME, canBeNull = false, dataType = DataType.STRING)
    private String name;

    /**
     * ORMLite builds each row through this constructor and then sets the fields from the columns.
     */
    public CashBoxModel() {
    }

    @Override
    public String toString() {
        return "{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
