/*
 * Turns each route element into a RouteModel from three children: a date, a partner resolved to a
 * stored client, and a partner outlet resolved to a stored outlet. beforeParse creates the model,
 * and setData fills it by tag. save writes it only when both client and outlet were found and the
 * route is not already stored. A child that fails to resolve never calls back, which leaves its
 * field null, and checkRoute then rejects the route.
 */
package kz.bravevan.agent.load.xml.parsers.route;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.sql.SQLException;
import java.util.Date;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.RouteDao;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.db.models.RouteModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ComplicateParser;
import kz.bravevan.agent.load.xml.parsers.DateParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.load.xml.tags.XMLTag;
import kz.bravevan.agent.utils.Formats;

public class RouteParser extends ComplicateParser<RouteModel, Object> {

    private final RouteDao mRouteDao;

    public RouteParser(@NonNull Context context, @NonNull LogRegister logRegister, @NonNull Tag tag) {
        super(context, logRegister, tag);

        mStorage.put(XMLTag.Route.DATE.getName(), new DateParser(context, Formats.DATE_FORMAT, logRegister, XMLTag.Route.DATE), true);
        mStorage.put(XMLTag.Route.PARTNER.getName(), new RoutePartnerParser(context, logRegister, XMLTag.Route.PARTNER), true);
        // RoutePartnerOutletParser checks the outlet against the client already set on the route
        // it receives, so it depends on the partner value being present.
        mStorage.put(XMLTag.Route.PARTNER_OUTLET.getName(), new RoutePartnerOutletParser(context, logRegister, XMLTag.Route.PARTNER_OUTLET), true);

        mRouteDao = (RouteDao) DBHelper.getInstance(context).getCustomDao(RouteModel.class);
    }

    @Override
    public void setData(@Nullable Object lastData, @NonNull Tag tag) {
        if (XMLTag.Route.DATE.equals(tag)) {
            mValue.setDate((Date) lastData);
        } else if (XMLTag.Route.PARTNER_OUTLET.equals(tag)) {
            mValue.setOutlet((OutletModel) lastData);
        } else if (XMLTag.Route.PARTNER.equals(tag)) {
            mValue.setClient((ClientModel) lastData);
        }
    }

    @Override
    public void beforeParse(@Nullable Object lastData) {
        mValue = new RouteModel();
    }

    @Override
    public void afterParse(@Nullable Object lastData) {

    }

    @Override
    public void save() {
        try {
            // A route that already exists is skipped without an error. Only a missing client or
            // outlet is logged as an error.
            if (checkRoute(mValue)) {
                mRouteDao.createOrUpdate(mValue);
            }
        } catch (SQLException e) {
            // A null client or outlet appears as null in the message instead of being
            // dereferenced.
            mLogRegister.error(String.format(Locale.getDefault(), mContext.getString(R.string.can_not_save_route_for_client),
                    mValue.getClient() == null ? null : mValue.getClient().getName(),
                    mValue.getOutlet() == null ? null : mValue.getOutlet().getName()), e);
        }

        // This debug line is logged for every route, including routes that were skipped or failed
        // to save.
        mLogRegister.debug(mContext.getString(R.string.route) + ": " + String.valueOf(mValue));
    }

    private boolean checkRoute(RouteModel route) {
        if (route.getClient() == null || route.getOutlet() == null) {
            mLogRegister.error(mContext.getString(R.string.can_not_save_route));
            return false;
        }

        // isExists decides whether the route is already stored. A route it reports is not written
        // again.
        return !mRouteDao.isExists(route);
    }
}
