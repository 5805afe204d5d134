/*
 * Handles the routes list by running one RouteParser over each route element. It logs an info
 * message before parsing and a success entry after the base save returns.
 */
package kz.bravevan.agent.load.xml.parsers.route;

import android.content.Context;

import androidx.annotation.NonNull;

import kz.bravevan.agent.R;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementsParser;
import kz.bravevan.agent.load.xml.tags.XMLTag;

public class RoutesParser extends ElementsParser<RouteParser> {

    public RoutesParser(@NonNull Context context, @NonNull LogRegister logRegister) {
        super(context, new RouteParser(context, logRegister, XMLTag.Route.ROUTE), logRegister, XMLTag.ROUTES);
    }

    @Override
    protected void beforeParse() {
        mLogRegister.info(mContext.getString(R.string.saving_routes));
    }

    @Override
    public void save() {
        super.save();
        mLogRegister.success();
    }
}
