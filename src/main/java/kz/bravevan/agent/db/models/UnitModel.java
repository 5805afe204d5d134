package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import kz.bravevan.agent.db.dao.UnitDAO;
import lombok.Getter;
import lombok.Setter;

/**
 * Unit of measure keyed by its string code. Products, product units and document lines point at
 * it through unit(code).
 */
@DatabaseTable(tableName = "unit", daoClass = UnitDAO.class)
public class UnitModel extends CacheableModel<String> implements Serializable {
    public static final String FIELD_CODE = "code";
    public static final String FIELD_NAME = "name";

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_CODE, canBeNull = false, id = true, dataType = DataType.STRING)
    private String code;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_NAME, canBeNull = false, dataType = DataType.STRING)
    private String name;

    public UnitModel() {
    }

    /**
     * Identity is the code alone, so a unit read on its own equals the same unit read through a
     * product.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UnitModel that = (UnitModel) o;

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
                '}';
    }
}
