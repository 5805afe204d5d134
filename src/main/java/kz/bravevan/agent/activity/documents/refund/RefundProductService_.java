/*
 * Provides one shared RefundProductService for the whole process, with its refund-product DAO
 * taken from the app's DBHelper. The first getInstance_ call builds it with the application
 * context, and init_ then fetches the OrmLite helper and the DAO. Later calls return the same
 * object.
 */
package kz.bravevan.agent.activity.documents.refund;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.models.RefundProductModel;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RefundProductService_ extends RefundProductService {


    private Context context_;

    private Object rootFragment_;

    private static RefundProductService_ instance_;

    private RefundProductService_(Context context) {
        context_ = context;
    }

    private RefundProductService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static RefundProductService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is set to null while the instance is built, so nothing
            // created here registers with a screen that is being set up at the same moment. The
            // previous notifier is put back afterward.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RefundProductService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private DBHelper dBHelper_;

    private void init_() {
        dBHelper_ = OpenHelperManager.getHelper(context_, DBHelper.class);
        try {
            mRefundProductsDAO = dBHelper_.getDao(RefundProductModel.class);
        } catch (SQLException e) {
            // If the DAO cannot be created, the error is only logged and mRefundProductsDAO keeps
            // its previous value.
            Log.e("RefundProductService_", "Could not create DAO mRefundProductsDAO", e);
        }

    }

}
