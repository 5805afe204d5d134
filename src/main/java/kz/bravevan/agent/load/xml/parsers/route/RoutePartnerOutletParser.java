/*
 * Resolves the text of a partner-outlet element, an outlet id, to a stored OutletModel. The outlet
 * is passed on only if it belongs to the client already set on the route given as data. Lookup
 * errors, unknown ids and mismatched outlets are each logged and produce no callback. save only
 * writes a debug line.
 */
package kz.bravevan.agent.load.xml.parsers.route;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.sql.SQLException;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.OutletDAO;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.db.models.RouteModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementParser;
import kz.bravevan.agent.load.xml.tags.Tag;

import org.xmlpull.v1.XmlPullParser;

public class RoutePartnerOutletParser extends ElementParser<OutletModel, RouteModel> {

    private OutletDAO mOutletDAO;

    public RoutePartnerOutletParser(@NonNull Context context, @NonNull LogRegister logRegister, @NonNull Tag tag) {
        super(context, logRegister, tag);

        mOutletDAO = (OutletDAO) DBHelper.getInstance(context).getCustomDao(OutletModel.class);
    }

    @Override
    public void parse(@NonNull XmlPullParser parser, @Nullable RouteModel data, @Nullable ElementListener<OutletModel> elementListener) {
        String id = getText(parser);

        if (id == null) {
            mLogRegister.error(emptyTag(mTag));
            return;
        }

        try {
            // The lookup uses cacheForId. A SQLException and a null result are reported with the
            // same message, and only the first also carries the exception.
            mValue = mOutletDAO.cacheForId(id);
        } catch (SQLException e) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.can_not_find_client_address_for_route), id, data), e);
            return;
        }

        if (mValue == null) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.can_not_find_client_address_for_route), id, data));
            return;
        }

        // This requires data with a client set, and the client's hasOutlet decides ownership. On a
        // mismatch, mValue is cleared so save logs null instead of the rejected outlet.
        if (!data.getClient().hasOutlet(mValue)) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.client_address_wrong), mValue.getName(), data.getClient().getName()));
            mValue = null;
            return;
        }

        if (elementListener != null) {
            elementListener.setData(mValue, mTag);
        }
    }

    @Override
    public void save() {
        mLogRegister.debug(mContext.getString(R.string.client_for_route) + " " + String.valueOf(mValue));
    }
}
