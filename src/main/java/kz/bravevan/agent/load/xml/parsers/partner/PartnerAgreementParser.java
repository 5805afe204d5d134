/*
 * Builds a client's agreement from one element: the UID attribute becomes the code and the element
 * text becomes the name. The filled AgreementModel goes to doAfter, and save persists the same
 * mValue later, so parse has to run before save.
 */
package kz.bravevan.agent.load.xml.parsers.partner;

import android.content.Context;

import java.sql.SQLException;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.AgreementDAO;
import kz.bravevan.agent.db.models.AgreementModel;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.load.xml.tags.XMLTag;

import org.xmlpull.v1.XmlPullParser;

public class PartnerAgreementParser extends ElementParser<AgreementModel, ClientModel> {

    private AgreementDAO mAgreementDAO;

    public PartnerAgreementParser(Context context, LogRegister logRegister, Tag tag) {
        super(context, logRegister, tag);
        mAgreementDAO = DBHelper.getInstance(context).getCustomDao(AgreementModel.class);
    }

    @Override
    public void parse(XmlPullParser xml, ClientModel parentValue, ElementListener<AgreementModel> doAfter) {
        // The model is bound to the parent client before any checks, so a rejected element still
        // replaces the previous mValue.
        mValue = new AgreementModel(parentValue);

        String uid = xml.getAttributeValue(null, XMLTag.Partner.Agreement.Attributes.UID.getName());
        // A missing UID or empty text stops the element after logging, and doAfter is never
        // notified. The code is checked before the name.
        if (uid == null) {
            mLogRegister.error(emptyAttributeForTag(mTag, XMLTag.Partner.Agreement.Attributes.UID));
            return;
        }
        mValue.setCode(uid);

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
            // createOrUpdate inserts a new row or overwrites the row with the same identity.
            mAgreementDAO.createOrUpdate(mValue);
        } catch (SQLException e) {
            // The client name is null-guarded so the error message can still be formatted for an
            // agreement without a client.
            mLogRegister.error(String.format(Locale.getDefault(),
                    mContext.getString(R.string.can_not_save_agreement_of_client),
                    mValue.getClient() == null ? null : mValue.getClient().getName(), mValue.getName()), e);
        }
        mLogRegister.debug(mContext.getString(R.string.agreement_for_client) + " " + mValue);
    }
}
