/*
 * Process-wide singleton that supplies DocumentsService with the coordinate service and the order,
 * refund and visit DAOs. getInstance_ builds it once from the application context and returns that
 * instance on every later call.
 */
package kz.bravevan.agent.service;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.VisitModel;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DocumentsService_
        extends DocumentsService {

    private Context context_;
    private Object rootFragment_;
    private static DocumentsService_ instance_;
    private DBHelper dBHelper_;

    private DocumentsService_(Context context) {
        context_ = context;
    }

    private DocumentsService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static DocumentsService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DocumentsService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        // The coordinate service singleton is fetched first. If it does not exist yet, this also
        // creates the permissions and GPS settings singletons.
        documentCoordinateService = DocumentCoordinateService_.getInstance_(context_);
        // OpenHelperManager returns the shared database helper, so these DAOs use the same helper
        // as the other services.
        dBHelper_ = OpenHelperManager.getHelper(context_, DBHelper.class);
        try {
            // A failure logs and leaves only that DAO null. The matching createOrUpdate overload
            // would then throw a NullPointerException while the other two still work.
            this.mOrderDAO = dBHelper_.getDao(OrderModel.class);
        } catch (SQLException e) {
            Log.e("DocumentsService_", "Could not create DAO mOrderDAO", e);
        }
        try {
            this.mRefundDAO = dBHelper_.getDao(RefundModel.class);
        } catch (SQLException e) {
            Log.e("DocumentsService_", "Could not create DAO mRefundDAO", e);
        }
        try {
            this.mVisitDAO = dBHelper_.getDao(VisitModel.class);
        } catch (SQLException e) {
            Log.e("DocumentsService_", "Could not create DAO mVisitDAO", e);
        }
    }

}
