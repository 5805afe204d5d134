/*
 * Loads the server's XML data into the local database as one ORMLite transaction. parseFile first
 * builds a pull parser over the stream, then inside the transaction clears balances, hands the
 * parser to a ToMobileParser rooted at Tag.TO_MOBILE, updates balances and applies the price type
 * saved in preferences. If FinishLoading escapes any of these steps, the steps after it are
 * skipped and the transaction still commits. Any other exception is wrapped in SQLException, which
 * rolls the transaction back, and reaches the caller as a logged AAException.
 */
package kz.bravevan.agent.load.xml;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import androidx.preference.PreferenceManager;

import com.j256.ormlite.misc.TransactionManager;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.concurrent.Callable;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.PriceTypeDAO;
import kz.bravevan.agent.db.dao.ProductDAO;
import kz.bravevan.agent.db.dao.ProductStorageBalanceDAO;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.ProductStorageBalanceModel;
import kz.bravevan.agent.exceptions.AAException;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ToMobileParser;
import kz.bravevan.agent.load.xml.tags.Tag;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class for processing data load from server
 */
public class XMLLoader {

    private Context mContext;
    private LogRegister mLogger;

    private ProductDAO mProductDAO;
    private ProductStorageBalanceDAO mProductStorageBalanceDAO;
    private PriceTypeDAO mPriceTypeDAO;

    /**
     * Set afresh by each parseFile call and read by the transaction callback, which runs after the
     * parser has been set up.
     */
    private XmlPullParser mParser;

    /**
     * Constructor for loader
     * @param context Context
     * @param logger The Logger
     */
    public XMLLoader(Context context, LogRegister logger) {
        mContext = context;
        mLogger = logger;

        // The DAOs are fetched once from the shared DBHelper, and the casts assume getCustomDao
        // returns these DAO types for the model classes.
        DBHelper db = DBHelper.getInstance(mContext);
        mProductDAO = (ProductDAO)db.getCustomDao(ProductModel.class);
        mProductStorageBalanceDAO = (ProductStorageBalanceDAO)db.getCustomDao(ProductStorageBalanceModel.class);
        mPriceTypeDAO = (PriceTypeDAO)db.getCustomDao(PriceTypeModel.class);
    }

    /**
     * Processes stream with data
     * @param stream stream with xml data
     * @throws AAException If data is wrong or loading fails
     */
    public void parseFile(final InputStream stream) throws AAException {
        try {
            mParser = Xml.newPullParser();
            // With namespace processing off, tag names are reported as written, prefix included.
            mParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the stream and its XML
            // declaration.
            mParser.setInput(stream, null);
        } catch (XmlPullParserException e) {
            mLogger.error(mContext.getString(R.string.wrong_format_xml),e);
            throw new AAException(mContext.getString(R.string.wrong_format_xml),e);
        }

        try {
            DBHelper db = DBHelper.getInstance(mContext);
            // An exception thrown out of call makes callInTransaction roll back, so the cleared
            // balances are restored when loading fails.
            TransactionManager.callInTransaction(db.getConnectionSource(), new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    try {
                        mProductDAO.clearBalance();
                        mProductStorageBalanceDAO.clearBalance();

                        ToMobileParser mobileParser = new ToMobileParser(mContext, mLogger, Tag.TO_MOBILE);
                        mobileParser.parse(mParser, null, null);

                        mProductDAO.updateBalances();

                        // обновление цен по выбранному типу цен
                        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                        final String selectedPriceTypeCode = preferences.getString("price_type", null);
                        // Prices are updated only when a price type code was saved and that code
                        // exists among the loaded price types.
                        if (selectedPriceTypeCode != null && mPriceTypeDAO.idExists(selectedPriceTypeCode)) {
                            mProductDAO.updatePricesByType(selectedPriceTypeCode);
                        }
                    } catch (FinishLoading exception) {
                        //success finishing loading
                    } catch (Exception exception){
                        // Other exceptions are rethrown as SQLException with the same message, so
                        // they roll back the transaction and are handled by the outer catch like
                        // database errors.
                        throw new SQLException(exception.getMessage(), exception);
                    }
                    return null;
                }
            });
            System.out.println();
        } catch (SQLException exception) {
            // The failure is logged before it is rethrown, and the message is reused as the
            // AAException text.
            mLogger.error(exception.getMessage(), exception);
            throw new AAException(exception.getMessage(), exception);
        }
    }

}
