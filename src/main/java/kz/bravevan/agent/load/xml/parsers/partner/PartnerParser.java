/*
 * Parses one partner (client) element with nested children and saves it as a ClientModel. The
 * constructor registers a child parser per tag in mStorage. Simple values come back through
 * setData, while the default contract, outlet and agreement uids are read from mStorage in
 * afterParse and resolved to existing rows. beforeParse creates the model, the children fill it,
 * afterParse links the references and marks it loaded, and save writes it. This order is required
 * because setData and afterParse both work on mValue.
 */
package kz.bravevan.agent.load.xml.parsers.partner;

import android.content.Context;

import java.sql.SQLException;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.AgreementDAO;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.dao.ContractDAO;
import kz.bravevan.agent.db.dao.OutletDAO;
import kz.bravevan.agent.db.models.AgreementModel;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ComplicateParser;
import kz.bravevan.agent.load.xml.parsers.DoubleParser;
import kz.bravevan.agent.load.xml.parsers.ElementsParser;
import kz.bravevan.agent.load.xml.parsers.TextParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.load.xml.tags.XMLTag;

public class PartnerParser extends ComplicateParser<ClientModel, Object> {

    private ClientDAO mClientDAO;
    private ContractDAO mContractDAO;
    private OutletDAO mOutletDAO;
    private AgreementDAO mAgreementDAO;

    public PartnerParser(Context context, LogRegister logRegister, Tag tag) {
        super(context, logRegister, tag);

        DBHelper dbHelper = DBHelper.getInstance(context);
        mClientDAO = dbHelper.getCustomDao(ClientModel.class);
        mContractDAO = dbHelper.getCustomDao(ContractModel.class);
        mOutletDAO = dbHelper.getCustomDao(OutletModel.class);
        mAgreementDAO = dbHelper.getCustomDao(AgreementModel.class);

        // Children are looked up by tag name. Phone, address, agreement uid and agreements are
        // registered with false and all others with true.
        mStorage.put(XMLTag.Partner.UID.getName(),
                new TextParser(context, logRegister, XMLTag.Partner.UID), true);
        mStorage.put(XMLTag.Partner.NAME.getName(),
                new TextParser(context, logRegister, XMLTag.Partner.NAME), true);
        mStorage.put(XMLTag.Partner.PHONE.getName(),
                new TextParser(context, logRegister, XMLTag.Partner.PHONE), false);
        mStorage.put(XMLTag.Partner.ADDRESS.getName(),
                new TextParser(context, logRegister, XMLTag.Partner.ADDRESS), false);
        mStorage.put(XMLTag.Partner.DEBT.getName(),
                new DoubleParser(context, logRegister, XMLTag.Partner.DEBT), true);
        mStorage.put(XMLTag.Partner.PRICE_UID.getName(),
                new PartnerPriceParser(context, logRegister, XMLTag.Partner.PRICE_UID), true);
        mStorage.put(XMLTag.Partner.CONTRACT_UID.getName(),
                new TextParser(context, logRegister, XMLTag.Partner.CONTRACT_UID), true);
        // Contracts, outlets and agreements are lists, each handled by an ElementsParser that
        // wraps the matching single-element parser.
        mStorage.put(XMLTag.Partner.CONTRACTS.getName(),
                new ElementsParser<>(context,
                        new PartnerContractParser(context, logRegister, XMLTag.Partner.Contract.CONTRACT),
                        logRegister, XMLTag.Partner.CONTRACTS), true);
        mStorage.put(XMLTag.Partner.OUTLET_UID.getName(),
                new TextParser(context, logRegister, XMLTag.Partner.OUTLET_UID), true);
        mStorage.put(XMLTag.Partner.OUTLETS.getName(),
                new ElementsParser<>(context,
                        new PartnerOutletParser(context, logRegister, XMLTag.Partner.Outlet.OUTLET),
                        logRegister, XMLTag.Partner.OUTLETS), true);
        mStorage.put(XMLTag.Partner.AGREEMENT_UID.getName(),
                new TextParser(context, logRegister, XMLTag.Partner.AGREEMENT_UID), false);
        mStorage.put(XMLTag.Partner.AGREEMENTS.getName(),
                new ElementsParser<>(context,
                        new PartnerAgreementParser(context, logRegister, XMLTag.Partner.Agreement.AGREEMENT),
                        logRegister, XMLTag.Partner.AGREEMENTS), false);
    }

    @Override
    public void beforeParse(Object o) {
        // A fresh model for each partner keeps values from the previous partner out of this one.
        mValue = new ClientModel();
    }

    @Override
    public void afterParse(Object o) {
        // The contract uid resolves through the DAO cache. An unknown uid logs a warning but still
        // sets null as the default. A database error logs a warning and leaves the field
        // untouched.
        if (mStorage.containsKey(XMLTag.Partner.CONTRACT_UID.getName())) {
            String uid = (String) mStorage.get(XMLTag.Partner.CONTRACT_UID.getName()).getValue();
            if (uid != null) {
                try {
                    ContractModel value = mContractDAO.cacheForId(uid);
                    if (value == null) {
                        mLogRegister.warn(String.format(Locale.getDefault(),
                                mContext.getString(R.string.not_found_contract_of_client), mValue.getName()));
                    }
                    mValue.setDefaultContract(value);
                } catch (SQLException e) {
                    mLogRegister.warn(String.format(Locale.getDefault(),
                            mContext.getString(R.string.not_found_contract_of_client), mValue.getName()), e);
                }
            } else {
                // A missing or empty contract uid is an error, unlike the agreement uid below.
                mLogRegister.error(emptyTag(XMLTag.Partner.CONTRACT_UID));
            }
        } else {
            mLogRegister.error(emptyTag(XMLTag.Partner.CONTRACT_UID));
        }

        // The outlet is resolved the same way as the contract: an unknown uid sets null with a
        // warning, and an absent uid is an error.
        if (mStorage.containsKey(XMLTag.Partner.OUTLET_UID.getName())) {
            String uid = (String) mStorage.get(XMLTag.Partner.OUTLET_UID.getName()).getValue();
            if (uid != null) {
                try {
                    OutletModel value = mOutletDAO.cacheForId(uid);
                    if (value == null) {
                        mLogRegister.warn(String.format(Locale.getDefault(),
                                mContext.getString(R.string.not_found_address_of_client), mValue.getName()));
                    }
                    mValue.setDefaultOutlet(value);
                } catch (SQLException e) {
                    mLogRegister.warn(String.format(Locale.getDefault(),
                            mContext.getString(R.string.not_found_address_of_client), mValue.getName()), e);
                }
            } else {
                mLogRegister.error(emptyTag(XMLTag.Partner.OUTLET_UID));
            }
        } else {
            mLogRegister.error(emptyTag(XMLTag.Partner.OUTLET_UID));
        }

        // The agreement uid is optional. If it is absent or null, nothing is logged and no default
        // agreement is set.
        if (mStorage.containsKey(XMLTag.Partner.AGREEMENT_UID.getName())) {
            String uid = (String) mStorage.get(XMLTag.Partner.AGREEMENT_UID.getName()).getValue();
            if (uid != null) {
                try {
                    AgreementModel value = mAgreementDAO.cacheForId(uid);
                    if (value == null) {
                        mLogRegister.warn(String.format(Locale.getDefault(),
                                mContext.getString(R.string.not_found_agreement_of_client), mValue.getName()));
                    }
                    mValue.setDefaultAgreement(value);
                } catch (SQLException e) {
                    mLogRegister.warn(String.format(Locale.getDefault(),
                            mContext.getString(R.string.not_found_agreement_of_client), mValue.getName()), e);
                }
            }
        }

        // The model is marked loaded even when some references above failed to resolve.
        mValue.setLoaded(true);
    }

    @Override
    public void save() {
        try {
            mClientDAO.createOrUpdate(mValue);
        } catch (SQLException e) {
            // Only the database message is logged here. The debug line below is written whether or
            // not the save succeeded.
            mLogRegister.error(e.getMessage(), e);
        }
        mLogRegister.debug(mContext.getString(R.string.contragent) + " " + mValue);
    }

    @Override
    public void setData(Object data, Tag tag) {
        if (tag.equals(XMLTag.Partner.UID)) {
            mValue.setCode((String) data);
        } else if (tag.equals(XMLTag.Partner.NAME)) {
            mValue.setName((String) data);
            // The uppercased copy uses the default locale and is kept beside the original name.
            mValue.setNameUppercase(((String) data).toUpperCase());
        } else if (tag.equals(XMLTag.Partner.PHONE)) {
            mValue.setPhoneNumber((String) data);
        } else if (tag.equals(XMLTag.Partner.ADDRESS)) {
            mValue.setAddress((String) data);
        } else if (tag.equals(XMLTag.Partner.DEBT)) {
            mValue.setBalance((Double) data);
        } else if (tag.equals(XMLTag.Partner.PRICE_UID)) {
            mValue.setPriceType((PriceTypeModel) data);
        }
    }
}
