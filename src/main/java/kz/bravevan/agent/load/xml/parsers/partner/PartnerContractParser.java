/*
 * Builds a client's contract from one element. It needs the UID and contract-debt attributes and
 * the element text, which fill the code, balance and name. It passes the filled ContractModel to
 * doAfter, and save later persists that same mValue.
 */
package kz.bravevan.agent.load.xml.parsers.partner;

import android.content.Context;

import java.sql.SQLException;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ContractDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.load.xml.tags.XMLTag;

import org.xmlpull.v1.XmlPullParser;

public class PartnerContractParser extends ElementParser<ContractModel, ClientModel> {

    private ContractDAO mContractDAO;

    public PartnerContractParser(Context context, LogRegister logRegister, Tag tag) {
        super(context, logRegister, tag);
        mContractDAO = DBHelper.getInstance(context).getCustomDao(ContractModel.class);
    }

    @Override
    public void parse(XmlPullParser xml, ClientModel parentValue, ElementListener<ContractModel> doAfter) {
        mValue = new ContractModel(parentValue);

        // The checks run in order: UID, then debt, then text. The first failure logs and returns,
        // so doAfter only ever sees a contract with all three set.
        String uid = xml.getAttributeValue(null, XMLTag.Partner.Contract.Attributes.UID.getName());
        if (uid == null) {
            mLogRegister.error(emptyAttributeForTag(mTag, XMLTag.Partner.Contract.Attributes.UID));
            return;
        }
        mValue.setCode(uid);

        String contractDebt = xml.getAttributeValue(null, XMLTag.Partner.Contract.Attributes.CONTRACT_DEBT.getName());
        if (contractDebt == null) {
            mLogRegister.error(emptyAttributeForTag(mTag, XMLTag.Partner.Contract.Attributes.CONTRACT_DEBT));
            return;
        }
        // parseDouble accepts only a dot decimal. "1500.50" gives 1500.5, but "1500,50" throws.
        // The error is logged with the raw value, the uid and the client name, and the element is
        // dropped.
        try {
            mValue.setBalance(Double.parseDouble(contractDebt));
        } catch (NumberFormatException e) {
            mLogRegister.error(String.format(Locale.getDefault(),
                    mContext.getString(R.string.wrong_format_contract_of_client),
                    contractDebt, uid, parentValue.getName()), e);
            return;
        }

        String data = getText(xml);
        if (data == null) {
            mLogRegister.error(emptyTag(mTag));
            return;
        }
        mValue.setName(data);

        if (doAfter != null) {
            doAfter.setData(mValue, mTag);
        }
    }

    @Override
    public void save() {
        try {
            mContractDAO.createOrUpdate(mValue);
        } catch (SQLException e) {
            // The client name is null-guarded so the message can be built even without a client.
            mLogRegister.error(String.format(Locale.getDefault(),
                    mContext.getString(R.string.can_not_save_contract_of_client),
                    mValue.getClient() == null ? null : mValue.getClient().getName(), mValue.getName()), e);
        }
        mLogRegister.debug(mContext.getString(R.string.contract_for_client) + " " + mValue);
    }
}
