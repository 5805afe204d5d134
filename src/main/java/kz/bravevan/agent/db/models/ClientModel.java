/*
 * ORMLite mapping of a client row in the clients table, identified by its string code. Besides
 * plain columns, it holds a required price type and three eagerly loaded child collections of
 * outlets, agreements and contracts, plus an optional explicit default for each. The default
 * getters prefer the explicit default and otherwise fall back to the first child in the
 * collection, so callers get a usable choice when only children exist.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Iterator;

import kz.bravevan.agent.db.dao.ClientDAO;

@DatabaseTable(tableName = "clients", daoClass = ClientDAO.class)
public class ClientModel extends CacheableModel<String> implements Serializable {
    /**
     * Public column names. The annotations below use them, so renaming a constant renames the
     * column.
     */
    public static final String FIELD_CODE = "code";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_NAME_UPPERCASE = "name_uppercase";
    public static final String FIELD_ADDRESS = "address";
    public static final String FIELD_PHONE_NUMBER = "phone_number";
    public static final String FIELD_CONTACT_PERSON = "contact_person";
    public static final String FIELD_BALANCE = "balance";
    public static final String FIELD_IS_LOADED = "is_loaded";
    public static final String FIELD_PRICE_TYPE = "price_type";

    public static final String FIELD_DEFAULT_CONTRACT = "default_contract";
    public static final String FIELD_DEFAULT_OUTLET = "default_outlet";
    public static final String FIELD_DEFAULT_AGREEMENT = "default_agreement";

    /**
     * Primary key, and the value getCode returns.
     */
    @DatabaseField(columnName = FIELD_CODE, canBeNull = false, dataType = DataType.STRING, id = true)
    private String code;
    @DatabaseField(columnName = FIELD_NAME, canBeNull = false, dataType = DataType.STRING)
    private String name;
    /**
     * Stored separately and not derived from name here. Whoever sets name must also set this,
     * because the column is not nullable.
     */
    @DatabaseField(columnName = FIELD_NAME_UPPERCASE, canBeNull = false, dataType = DataType.STRING)
    private String nameUppercase;
    @DatabaseField(columnName = FIELD_ADDRESS, canBeNull = true, dataType = DataType.STRING)
    private String address;
    @DatabaseField(columnName = FIELD_PHONE_NUMBER, canBeNull = true, dataType = DataType.STRING)
    private String phoneNumber;
    @DatabaseField(columnName = FIELD_CONTACT_PERSON, canBeNull = true, dataType = DataType.STRING)
    private String contactPerson;
    /**
     * The database default is 0, and getBalance also maps a null field to 0.
     */
    @DatabaseField(columnName = FIELD_BALANCE, canBeNull = false, dataType = DataType.DOUBLE_OBJ, defaultValue = "0")
    private Double balance;
    /**
     * New instances start as loaded. Because canBeNull is false, a null set through setLoaded
     * would fail on save.
     */
    @DatabaseField(columnName = FIELD_IS_LOADED, canBeNull = false, dataType = DataType.BOOLEAN_OBJ)
    private Boolean isLoaded = true;
    /**
     * Required foreign key; foreignAutoRefresh loads the full price type row when a client is
     * read.
     */
    @DatabaseField(columnName = FIELD_PRICE_TYPE, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private PriceTypeModel priceType;

    /**
     * Eager collections are filled when the client is loaded, so iterating them needs no further
     * query.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<OutletModel> outlets;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<AgreementModel> agreements;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<ContractModel> contracts;

    /**
     * Optional explicit defaults; when one is null, the matching getter falls back to the
     * collection.
     */
    @DatabaseField(columnName = FIELD_DEFAULT_CONTRACT, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private ContractModel defaultContract;
    @DatabaseField(columnName = FIELD_DEFAULT_OUTLET, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private OutletModel defaultOutlet;
    @DatabaseField(columnName = FIELD_DEFAULT_AGREEMENT, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private AgreementModel defaultAgreement;

    /**
     * Returns the explicit default first, else the first contract in the collection's iteration
     * order, else null when there are none. The contracts collection is iterated without a null
     * check, so it must have been loaded.
     */
    public ContractModel getDefaultContract() {
        if (defaultContract != null) {
            return defaultContract;
        }

        Iterator<ContractModel> iterator = contracts.iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return null;
    }

    public OutletModel getDefaultOutlet() {
        if (defaultOutlet != null) {
            return defaultOutlet;
        }
        Iterator<OutletModel> iterator = outlets.iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return null;
    }

    public AgreementModel getDefaultAgreement() {
        if (defaultAgreement != null) {
            return defaultAgreement;
        }
        // Unlike contracts and outlets, a missing agreements collection is tolerated and yields
        // null.
        if (agreements != null) {
            Iterator<AgreementModel> iterator = agreements.iterator();
            if (iterator.hasNext()) {
                return iterator.next();
            }
        }

        return null;
    }

    /**
     * Compares each loaded outlet with OutletModel.equals; false when the collection is absent or
     * no outlet matches.
     */
    public boolean hasOutlet(OutletModel outletModel) {
        if (outlets == null) {
            return false;
        }
        for (OutletModel model : outlets) {
            if (model.equals(outletModel)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameUppercase() {
        return nameUppercase;
    }

    public void setNameUppercase(String nameUppercase) {
        this.nameUppercase = nameUppercase;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    /**
     * Null-safe: a missing balance reads as 0.
     */
    public double getBalance() {
        return balance != null ? balance : 0d;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public PriceTypeModel getPriceType() {
        return priceType;
    }

    public void setPriceType(PriceTypeModel priceType) {
        this.priceType = priceType;
    }

    public void setDefaultOutlet(OutletModel defaultOutlet) {
        this.defaultOutlet = defaultOutlet;
    }

    public void setDefaultContract(ContractModel defaultContract) {
        this.defaultContract = defaultContract;
    }

    public void setDefaultAgreement(AgreementModel defaultAgreement) {
        this.defaultAgreement = defaultAgreement;
    }

    /**
     * Returns the boxed value, which is true unless it was changed through setLoaded.
     */
    public Boolean getLoaded() {
        return isLoaded;
    }

    public void setLoaded(Boolean loaded) {
        isLoaded = loaded;
    }

    /**
     * Shows only the name.
     */
    @Override
    public String toString() {
        return "ClientModel{" +
                "name='" + name + '\'' +
                '}';
    }
}
