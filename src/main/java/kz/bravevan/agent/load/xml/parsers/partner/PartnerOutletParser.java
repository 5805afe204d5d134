/*
 * Builds a client's outlet (address) from one element: the UID attribute is the code and the
 * element text is the name. Optional longitude and latitude attributes are only validated. A
 * malformed coordinate rejects the whole outlet, so doAfter and the later save of mValue only
 * apply to outlets that passed every check.
 */
package kz.bravevan.agent.load.xml.parsers.partner;

import android.content.Context;

import java.sql.SQLException;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.OutletDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.load.xml.tags.XMLTag;

import org.xmlpull.v1.XmlPullParser;

public class PartnerOutletParser extends ElementParser<OutletModel, ClientModel> {

    private OutletDAO mOutletDAO;

    public PartnerOutletParser(Context context, LogRegister logRegister, Tag tag) {
        super(context, logRegister, tag);
        mOutletDAO = DBHelper.getInstance(context).getCustomDao(OutletModel.class);
    }

    @Override
    public void parse(XmlPullParser xml, ClientModel parentValue, ElementListener<OutletModel> doAfter) {
        mValue = new OutletModel(parentValue);

        // The UID is required and is checked first. Its value also appears in the coordinate error
        // messages below.
        String uid = xml.getAttributeValue(null, XMLTag.Partner.Outlet.Attributes.UID.getName());
        if (uid == null) {
            mLogRegister.error(emptyAttributeForTag(mTag, XMLTag.Partner.Outlet.Attributes.UID));
            return;
        }
        mValue.setCode(uid);

        String longitude = xml.getAttributeValue(null, XMLTag.Partner.Outlet.Attributes.OUTLET_LONGITUDE.getName());
        // An absent coordinate is accepted. A present one that is not a dot-decimal number, such
        // as "76,9", logs an error and stops parsing this outlet.
        if (longitude != null) {
            try {
                // only the number format is checked, the value is not stored
                Double.parseDouble(longitude);
            } catch (NumberFormatException e) {
                mLogRegister.error(String.format(Locale.getDefault(),
                        mContext.getString(R.string.wrong_format_outlet_of_client),
                        longitude, uid, parentValue.getName()), e);
                return;
            }
        }
        String latitude = xml.getAttributeValue(null, XMLTag.Partner.Outlet.Attributes.OUTLET_LATITUDE.getName());
        if (latitude != null) {
            try {
                // only the number format is checked, the value is not stored
                Double.parseDouble(latitude);
            } catch (NumberFormatException e) {
                mLogRegister.error(String.format(Locale.getDefault(),
                        mContext.getString(R.string.wrong_format_outlet_of_client),
                        latitude, uid, parentValue.getName()), e);
                return;
            }
        }

        // The name is read last, so an outlet with bad coordinates never reaches this step.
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
            // The save goes through even if the address fields are incomplete. Only an
            // SQLException is caught and logged.
            mOutletDAO.createOrUpdate(mValue);
        } catch (SQLException e) {
            mLogRegister.error(String.format(Locale.getDefault(),
                    mContext.getString(R.string.can_not_save_address_of_client),
                    mValue.getClient() == null ? null : mValue.getClient().getName(), mValue.getName()), e);
        }
        mLogRegister.debug(mContext.getString(R.string.address_of_client) + " " + mValue);
    }
}
