/*
 * Resolves the text of a partner element, a client id, to the stored ClientModel via queryForId
 * and hands it to the listener. An empty element, a query error or an unknown id is logged and
 * produces no callback, so the route keeps a null client. save stores nothing and only logs the
 * current value.
 */
package kz.bravevan.agent.load.xml.parsers.route;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.sql.SQLException;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.RouteModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementParser;
import kz.bravevan.agent.load.xml.tags.Tag;

import org.xmlpull.v1.XmlPullParser;

public class RoutePartnerParser extends ElementParser<ClientModel, RouteModel> {

    private ClientDAO mClientDAO;

    public RoutePartnerParser(@NonNull Context context, @NonNull LogRegister logRegister, @NonNull Tag tag) {
        super(context, logRegister, tag);

        mClientDAO = (ClientDAO) DBHelper.getInstance(context).getCustomDao(ClientModel.class);
    }

    @Override
    public void parse(@NonNull XmlPullParser parser, @Nullable RouteModel data, @Nullable ElementListener<ClientModel> elementListener) {
        String id = getText(parser);

        if (id == null) {
            mLogRegister.error(emptyTag(mTag));
            return;
        }

        try {
            // A SQLException and a null result are reported with the same message, and only the
            // first also carries the exception.
            mValue = mClientDAO.queryForId(id);
        } catch (SQLException e) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.can_not_find_client_for_route), id), e);
            return;
        }

        if (mValue == null) {
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.can_not_find_client_for_route), id));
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
