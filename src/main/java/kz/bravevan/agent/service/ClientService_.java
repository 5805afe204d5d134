/*
 * Process-wide singleton that supplies ClientService with its four DAOs. getInstance_ builds it on
 * the first call from the application context, so it holds no activity. Later calls return that
 * same instance whatever context they pass.
 */
package kz.bravevan.agent.service;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.db.models.PriceTypeModel;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClientService_
        extends ClientService {

    private Context context_;
    private Object rootFragment_;
    private static ClientService_ instance_;
    private DBHelper dBHelper_;

    private ClientService_(Context context) {
        context_ = context;
    }

    private ClientService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ClientService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view notifier is set to null while the bean is built and restored afterward. As
            // a result, nothing done in init_ registers with the caller's notifier.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ClientService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        // Each DAO lookup has its own try block. A failure logs and leaves only that field null
        // while the others still load. A later createClient would then throw a
        // NullPointerException when it reaches the null DAO.
        dBHelper_ = OpenHelperManager.getHelper(context_, DBHelper.class);
        try {
            this.mPriceTypeDAO = dBHelper_.getDao(PriceTypeModel.class);
        } catch (SQLException e) {
            Log.e("ClientService_", "Could not create DAO mPriceTypeDAO", e);
        }
        try {
            this.mClientDAO = dBHelper_.getDao(ClientModel.class);
        } catch (SQLException e) {
            Log.e("ClientService_", "Could not create DAO mClientDAO", e);
        }
        try {
            this.mContractDAO = dBHelper_.getDao(ContractModel.class);
        } catch (SQLException e) {
            Log.e("ClientService_", "Could not create DAO mContractDAO", e);
        }
        try {
            this.mOutletDAO = dBHelper_.getDao(OutletModel.class);
        } catch (SQLException e) {
            Log.e("ClientService_", "Could not create DAO mOutletDAO", e);
        }
    }

}
