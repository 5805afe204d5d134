/*
 * Maps the storage table, whose string code is the primary key and whose name is the title shown
 * in dialog lists. equals and hashCode both look only at the code, so they agree, and storages
 * behave as expected as keys in hash maps and sets.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import kz.bravevan.agent.adapters.DialogListArrayAdapter;
import kz.bravevan.agent.db.dao.StorageDAO;
import lombok.Getter;
import lombok.Setter;

/**
 * Storage keyed by its string code. Dialog lists show its name through generateTitle.
 */
@DatabaseTable(tableName = "storage", daoClass = StorageDAO.class)
public class StorageModel extends CacheableModel<String> implements Serializable, DialogListArrayAdapter.DialogListItem {
    public static final String FIELD_CODE = "code";
    public static final String FIELD_NAME = "name";

    /**
     * This is the only field that identity depends on. Changing it on an object already held in a
     * hash set or map makes that entry unreachable.
     */
    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_CODE, canBeNull = false, id = true, dataType = DataType.STRING)
    private String code;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_NAME, canBeNull = false, dataType = DataType.STRING)
    private String name;

    public StorageModel() {
    }

    @Override
    public String generateTitle() {
        // The name column is non-null, so a stored storage always has a title.
        return this.name;
    }

    /**
     * Identity is the code alone, so a storage read on its own equals the one a balance row
     * points at.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the check uses getClass rather than instanceof, an instance of a subclass is
        // never equal to a plain StorageModel.
        if (o == null || getClass() != o.getClass()) return false;

        StorageModel that = (StorageModel) o;

        // Two storages with code "A" are equal even when their names differ, and two storages with
        // null codes are also equal.
        return code != null ? code.equals(that.code) : that.code == null;
    }

    @Override
    public int hashCode() {
        // A null code hashes to 0, which matches equals treating two null codes as equal.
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
