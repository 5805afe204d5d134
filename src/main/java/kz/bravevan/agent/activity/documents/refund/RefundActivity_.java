/*
 * Generated subclass that wires RefundActivity to its dependencies, layout and result codes.
 * onCreate first injects resources, preferences, services, intent extras and the four DAOs, then
 * runs the base onCreate, then sets the refund layout. Setting the layout fires the view notifier,
 * which binds the title and product list, attaches the four toolbar click handlers and calls
 * afterBaseViews and afterViews. onActivityResult routes each request code to its handler, the
 * progress and dismiss overrides run the base versions on the main thread, and onDestroy releases
 * the database helper taken in init_. IntentBuilder_ puts the refund, client, contract and outlet
 * into the intent under the keys read by injectExtras_.
 */
package kz.bravevan.agent.activity.documents.refund;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.RefundDAO;
import kz.bravevan.agent.db.dao.RefundProductsDAO;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.dao.StorageDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.RefundProductModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.db.models.StorageModel;
import kz.bravevan.agent.location.listeners.DocumentLocationListener_;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.DefaultDeliveryDayService_;
import kz.bravevan.agent.service.DocumentsService_;
import kz.bravevan.agent.service.settings.GPSSettingsService_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RefundActivity_
        extends RefundActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this activity; onCreate makes it current so views bound during setup
     * report to this instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store keyed by class; getBean returns null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Held only between init_ and onDestroy, where it is released and cleared.
     */
    private DBHelper dBHelper_;
    /**
     * Extra keys shared by the IntentBuilder_ setters and injectExtras_; a key changed on one side
     * only leaves the matching field unset.
     */
    public static final String M_REFUND_EXTRA = "mRefund";
    public static final String M_CLIENT_EXTRA = "mClient";
    public static final String M_CONTRACT_EXTRA = "mContract";
    public static final String M_OUTLET_EXTRA = "mOutlet";

    /**
     * The order matters: fields are injected before the base onCreate reads them, and the layout
     * is set after the previous notifier is restored.
     */
    @Override
    public void onCreate(Bundle bundle) {
        // Makes this activity's notifier current so the registration inside init_ goes to it; the
        // previous notifier is restored once the base onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set through the overridden setContentView, so onViewChanged runs here and binds the
        // views.
        setContentView(R.layout.refund);
    }

    /**
     * Unchecked cast: a view of the wrong type only fails with ClassCastException where the result
     * is assigned.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Loads two strings, the preferences, the application and five service singletons, then the
     * intent extras, then the DAOs.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getResources();
        // Registers with onViewChangedNotifier_, which is current at this point because onCreate
        // swapped it in.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        preferences = new Preferences_(this);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        defaultDeliveryDayService = DefaultDeliveryDayService_.getInstance_(this);
        documentLocationListener = DocumentLocationListener_.getInstance_(this);
        gpsSettingsService = GPSSettingsService_.getInstance_(this);
        documentsService = DocumentsService_.getInstance_(this);
        refundProductService = RefundProductService_.getInstance_(this);
        // Runs before the DAOs are created; the DAO block does not depend on the extras.
        injectExtras_();
        // Paired with releaseHelper in onDestroy; each getHelper must be matched by one release.
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        // Each DAO is fetched separately. A failure is logged and leaves only that field
        // unassigned, while the rest still load.
        try {
            mStatusDAO = (StatusDAO) dBHelper_.getDao(StatusModel.class);
        } catch (SQLException e) {
            Log.e("RefundActivity_", "Could not create DAO mStatusDAO", e);
        }
        try {
            mStorageDAO = (StorageDAO) dBHelper_.getDao(StorageModel.class);
        } catch (SQLException e) {
            Log.e("RefundActivity_", "Could not create DAO mStorageDAO", e);
        }
        try {
            mRefundProductsDAO = (RefundProductsDAO) dBHelper_.getDao(RefundProductModel.class);
        } catch (SQLException e) {
            Log.e("RefundActivity_", "Could not create DAO mRefundProductsDAO", e);
        }
        try {
            mRefundDAO = (RefundDAO) dBHelper_.getDao(RefundModel.class);
        } catch (SQLException e) {
            Log.e("RefundActivity_", "Could not create DAO mRefundDAO", e);
        }
    }

    /**
     * All three setContentView variants notify after the base call, so views are bound whichever
     * one is used.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for launching this screen, from an activity or other context, or from a
     * fragment.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }


    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Binds the title and list fields, then the four toolbar buttons. A button whose id is missing
     * from the layout gets no listener. afterBaseViews runs before afterViews, after every field
     * and listener is in place.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitleView = hasViews.internalFindViewById(R.id.document_title);
        mProductsListView = hasViews.internalFindViewById(R.id.refund_products_list);
        View view_ = hasViews.internalFindViewById(R.id.back);
        View view0_ = hasViews.internalFindViewById(R.id.document_add_comment_icon);
        View view1_ = hasViews.internalFindViewById(R.id.document_add_products_icon);
        View view2_ = hasViews.internalFindViewById(R.id.document_save);
        if (view_ != null) {
            view_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RefundActivity_.this.finishActivity(view);
                }
            });
        }
        if (view0_ != null) {
            view0_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RefundActivity_.this.addComment();
                }
            });
        }
        if (view1_ != null) {
            view1_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RefundActivity_.this.addProducts();
                }
            });
        }
        if (view2_ != null) {
            view2_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RefundActivity_.this.saveDocument();
                }
            });
        }
        afterBaseViews();
        afterViews();
    }

    /**
     * Reads only the keys present, so a missing refund extra leaves mRefund null and prepareState
     * creates a new refund. The casts assume each extra was written by the matching IntentBuilder_
     * setter.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(M_CLIENT_EXTRA)) {
                mClient = (kz.bravevan.agent.db.models.ClientModel) extras_.getSerializable(M_CLIENT_EXTRA);
            }
            if (extras_.containsKey(M_CONTRACT_EXTRA)) {
                mContract = (kz.bravevan.agent.db.models.ContractModel) extras_.getSerializable(M_CONTRACT_EXTRA);
            }
            if (extras_.containsKey(M_OUTLET_EXTRA)) {
                mOutlet = (kz.bravevan.agent.db.models.OutletModel) extras_.getSerializable(M_OUTLET_EXTRA);
            }
            if (extras_.containsKey(M_REFUND_EXTRA)) {
                mRefund = (kz.bravevan.agent.db.models.RefundModel) extras_.getSerializable(M_REFUND_EXTRA);
            }
        }
    }

    /**
     * Re-reads the extras so fields follow the new intent; extras absent from it keep their
     * previous values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * The base handler runs first, then the request code picks one handler. Each case passes the
     * result code and intent through unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Same value as REFUND_COUNT_EDITOR in RefundActivity.
            case 112:
                countEditor(resultCode, data);
                break;
            case 102:
                resultClientPicker(resultCode, data);
                break;
            case 103:
                resultAddProductsPicker(resultCode, data);
                break;
            case 109:
                resultOutletPicker(resultCode, data);
                break;
            case 107:
                resultDeliveryDatePicker(resultCode, data);
                break;
            case 108:
                resultContractPicker(resultCode, data);
                break;
            case 106:
                resultStoragePicker(resultCode, data);
                break;
            case 124:
                resultNewFunctionality(resultCode, data);
                break;
            case 105:
                resultCommentPicker(resultCode, data);
                break;
            case 110:
                resultSaveOrderQuestion(resultCode, data);
                break;
            // Unknown request codes are ignored.
            default:
        }
    }

    /**
     * Each of these four overrides queues the base call to run on the main thread with no delay,
     * so background code can call them.
     */
    @Override
    public void showProgress(final int progress) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RefundActivity_.super.showProgress(progress);
            }
        }, 0L);
    }

    @Override
    public void hideProgress(final int info) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RefundActivity_.super.hideProgress(info);
            }
        }, 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RefundActivity_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RefundActivity_.super.dismiss();
            }
        }, 0L);
    }

    /**
     * Releases the helper after the base teardown, and clears the field so it cannot be used
     * again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    /**
     * Builds the launch intent for RefundActivity_. The fragment form keeps the fragment so its
     * result goes back to that fragment.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RefundActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RefundActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries a fragment, then an activity, then a plain context. Only the plain-context path
         * uses startActivity, because a non-activity context cannot receive a result; the request
         * code is then unused.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its model under the key read back by injectExtras_ with
         * getSerializable.
         */
        public IntentBuilder_ mRefund(RefundModel mRefund) {
            return super.extra(M_REFUND_EXTRA, mRefund);
        }

        public IntentBuilder_ mClient(ClientModel mClient) {
            return super.extra(M_CLIENT_EXTRA, mClient);
        }

        public IntentBuilder_ mContract(ContractModel mContract) {
            return super.extra(M_CONTRACT_EXTRA, mContract);
        }

        public IntentBuilder_ mOutlet(OutletModel mOutlet) {
            return super.extra(M_OUTLET_EXTRA, mOutlet);
        }

    }

}
