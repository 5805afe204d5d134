/*
 * Provides one shared OrderProductService for the whole process and fills its two DAO fields from
 * the app's ORMLite DBHelper. The first call to getInstance_ creates and sets up the instance;
 * every later call returns that same instance and ignores the Context it is given.
 */
package kz.bravevan.agent.activity.documents.order;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.OrderProductsDAO;
import kz.bravevan.agent.db.dao.SellingProductsDAO;
import kz.bravevan.agent.db.models.OrderProductModel;
import kz.bravevan.agent.db.models.SellingProductModel;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderProductService_ extends OrderProductService
{

    /**
     * Once it is set, it is never replaced, so the context that the first caller passes decides
     * which application context is kept.
     */
    private static OrderProductService_ instance_;

    private DBHelper dBHelper_;
    private Context context_;
    private Object rootFragment_;

    private OrderProductService_(Context context)
    {
        context_ = context;
    }

    private OrderProductService_(Context context, Object rootFragment)
    {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static OrderProductService_ getInstance_(Context context)
    {
        if (instance_ == null)
        {
            // No notifier is current while the service is built, so nothing in its setup can
            // register with a view that happens to be under construction; the previous notifier is
            // restored afterwards.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // Holding the application context instead of the caller's context keeps this
            // long-lived singleton from holding on to an Activity.
            instance_ = new OrderProductService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_()
    {
        dBHelper_ = OpenHelperManager.getHelper(context_, DBHelper.class);
        // Each DAO is looked up in its own try block. A failure is only logged, so the instance is
        // still cached and that DAO field stays null.
        try
        {
            mOrderProductsDAO = (OrderProductsDAO)dBHelper_.getDao(OrderProductModel.class);
        }
        catch (SQLException e)
        {
            Log.e("OrderProductService_", "Could not create DAO mOrderProductsDAO", e);
        }
        try
        {
            mSellingProductsDAO = (SellingProductsDAO)dBHelper_.getDao(SellingProductModel.class);
        }
        catch (SQLException e)
        {
            Log.e("OrderProductService_", "Could not create DAO mSellingProductsDAO", e);
        }
    }
}
