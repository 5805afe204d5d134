/*
 * Resolves a client's price type from the element text uid to an existing PriceTypeModel in the
 * cache. It passes the result to doAfter so the parent can set it on the client. Nothing is
 * created, so save only logs.
 */
package kz.bravevan.agent.load.xml.parsers.partner;

import android.content.Context;

import java.sql.SQLException;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.PriceTypeDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementParser;
import kz.bravevan.agent.load.xml.tags.Tag;

import org.xmlpull.v1.XmlPullParser;

public class PartnerPriceParser extends ElementParser<PriceTypeModel, ClientModel> {

	private PriceTypeDAO mPriceTypeDAO;

	public PartnerPriceParser(Context context, LogRegister logRegister, Tag tag) {
		super(context, logRegister, tag);
		mPriceTypeDAO = DBHelper.getInstance(mContext).getCustomDao(PriceTypeModel.class);
	}

	@Override
	public void parse(XmlPullParser xml, ClientModel parentValue, ElementListener<PriceTypeModel> doAfter) {
		String uid = getText(xml);
		if (uid != null) {
			try {
				// The lookup result replaces mValue directly. An unknown uid leaves it null, and
				// an error is logged without notifying doAfter.
				mValue = mPriceTypeDAO.cacheForId(uid);
			} catch (SQLException e) {
				mLogRegister.error(String.format(Locale.getDefault(),
								mContext.getString(R.string.impossible_find_price_type_client), uid), e);
				return;
			}
			if (mValue == null) {
				mLogRegister.error(String.format(Locale.getDefault(),
								mContext.getString(R.string.impossible_find_price_type_client), uid));
				return;
			}

			if (doAfter != null) {
				doAfter.setData(mValue, mTag);
			}
		} else {
			mLogRegister.error(emptyTag(mTag));
		}
	}

	@Override
	public void save() {
		// Nothing is persisted, because the price type is an existing row that the client
		// references.
		mLogRegister.debug(mContext.getString(R.string.default_price_type_of_client) + " " + mValue);
	}
}
