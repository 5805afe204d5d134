/*
 * Sets up the order-editing screen: a final subclass of OrderActivity that fills its injected
 * fields before the parent's onCreate runs. Those fields are services, preferences, string
 * resources, launch extras and ORMLite DAOs. Once the layout is set, it binds views and click
 * handlers. onCreate swaps in this instance's view-change notifier while init_ and super.onCreate
 * run, so the listener that init_ registers lands on it. setContentView then fires onViewChanged,
 * which finds views, attaches listeners and calls afterBaseViews and then afterViews. Results from
 * launched screens come back through onActivityResult and are routed by request code to the
 * parent's handlers. The static intent builders write the same extra keys that injectExtras_
 * reads.
 */
package kz.bravevan.agent.activity.documents.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.DeliveryTimeDAO;
import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.dao.OrderProductsDAO;
import kz.bravevan.agent.db.dao.PaymentDAO;
import kz.bravevan.agent.db.dao.PaymentOrderDAO;
import kz.bravevan.agent.db.dao.PriceTypeDAO;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.dao.StorageDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.db.models.DeliveryTimeModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.OrderProductModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.db.models.PaymentModel;
import kz.bravevan.agent.db.models.PaymentOrderModel;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.db.models.RouteModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.db.models.StorageModel;
import kz.bravevan.agent.location.listeners.DocumentLocationListener_;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.DefaultDeliveryDayService_;
import kz.bravevan.agent.service.DocumentsService_;
import kz.bravevan.agent.service.FormatterService_;
import kz.bravevan.agent.service.settings.GPSSettingsService_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderActivity_
    extends OrderActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_, which writes them, and injectExtras_, which reads them;
     * both sides use these constants, so changing a string here keeps them in step.
     */
    public static final String IS_COPY_EXTRA = "isCopy";
    public static final String M_CLIENT_EXTRA = "mClient";
    public static final String M_CONTRACT_EXTRA = "mContract";
    public static final String M_ORDER_EXTRA = "mOrder";
    public static final String M_OUTLET_EXTRA = "mOutlet";
    public static final String M_ROUTE_EXTRA = "mRoute";
    public static final String M_START_TYPE_EXTRA = "mStartType";

    /**
     * Holds the listeners registered during init_ and notifies them each time a content view is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Taken from OpenHelperManager in init_ and released in onDestroy; each getHelper call must be
     * paired with one releaseHelper call.
     */
    private DBHelper dBHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current static one so the
        // registerOnViewChangedListener call in init_ attaches to it; the previous notifier is
        // restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // Runs before super.onCreate so injected fields, extras and DAOs are already set when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Even though the static notifier was restored, the overridden setContentView notifies
        // this instance's own notifier, which triggers onViewChanged.
        setContentView(R.layout.order);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Fills fields in a fixed order: listener registration, application and service instances,
     * preferences, string resources, launch extras, then DAOs. Each DAO is fetched in its own try
     * block, so one SQLException is logged and leaves only that DAO null while the others still
     * load.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        defaultDeliveryDayService = DefaultDeliveryDayService_.getInstance_(this);
        documentLocationListener = DocumentLocationListener_.getInstance_(this);
        gpsSettingsService = GPSSettingsService_.getInstance_(this);
        formatterService = FormatterService_.getInstance_(this);
        documentsService = DocumentsService_.getInstance_(this);
        orderProductService = OrderProductService_.getInstance_(this);
        preferences = new Preferences_(this);
        this.agentDefault = resources_.getString(R.string.pref_default);
        this.mSiteUrl = resources_.getString(R.string.site);
        // Extras are read here at creation and again by setIntent when a new intent replaces the
        // current one.
        injectExtras_();
        // Each call here adds one use of the shared helper, which onDestroy gives back.
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            mOrderDAO = dBHelper_.getDao(OrderModel.class);
        } catch (SQLException e) {
            Log.e("OrderActivity_", "Could not create DAO mOrderDAO", e);
        }
        try {
            mOrderProductsDAO = dBHelper_.getDao(OrderProductModel.class);
        } catch (SQLException e) {
            Log.e("OrderActivity_", "Could not create DAO mOrderProductsDAO", e);
        }
        try {
            mPriceTypeDAO = dBHelper_.getDao(PriceTypeModel.class);
        } catch (SQLException e) {
            Log.e("OrderActivity_", "Could not create DAO mPriceTypeDAO", e);
        }
        try {
            mDeliveryTimeDAO = dBHelper_.getDao(DeliveryTimeModel.class);
        } catch (SQLException e) {
            Log.e("OrderActivity_", "Could not create DAO mDeliveryTimeDAO", e);
        }
        try {
            mStatusDAO = dBHelper_.getDao(StatusModel.class);
        } catch (SQLException e) {
            Log.e("OrderActivity_", "Could not create DAO mStatusDAO", e);
        }
        try {
            mStorageDAO = dBHelper_.getDao(StorageModel.class);
        } catch (SQLException e) {
            Log.e("OrderActivity_", "Could not create DAO mStorageDAO", e);
        }
        try {
            mPaymentDAO = dBHelper_.getDao(PaymentModel.class);
        } catch (SQLException e) {
            Log.e("OrderActivity_", "Could not create DAO mPaymentDAO", e);
        }
        try {
            mPaymentOrderDAO = dBHelper_.getDao(PaymentOrderModel.class);
        } catch (SQLException e) {
            Log.e("OrderActivity_", "Could not create DAO mPaymentOrderDAO", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the parent has inflated the layout, so the views exist when
        // onViewChanged looks them up; the other two overloads follow the same order.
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
     * Entry point for launching this screen, for example
     * intent(ctx).mClient(c).isCopy(true).startForResult(code) puts the "mClient" and "isCopy"
     * extras, which injectExtras_ later copies into mClient and isCopy.
     */
    public static OrderActivity_.IntentBuilder_ intent(Context context) {
        return new OrderActivity_.IntentBuilder_(context);
    }

    public static OrderActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new OrderActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Backing store for BeanHolder, keyed by class; a second putBean for the same class replaces
     * the first, and getBean returns null for a class never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanClass) {
        // The unchecked cast is not checked here, so a caller asking for the wrong type gets a
        // ClassCastException where the value is used.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Runs after each content view is set. It assigns the title and product list views, which are
     * null if absent from the layout, and wires the back, comment, add-products and save buttons.
     * Then it calls afterBaseViews before afterViews.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mTitleView = ((TextView) hasViews.internalFindViewById(R.id.document_title));
        this.mOrderProductListView = ((ListView) hasViews.internalFindViewById(R.id.order_products_list));
        View view_mBackBtn = hasViews.internalFindViewById(R.id.back);
        View view_mAddCommentIcon = hasViews.internalFindViewById(R.id.document_add_comment_icon);
        View view_mAddProductsIcon = hasViews.internalFindViewById(R.id.document_add_products_icon);
        View view_mSaveBtn = hasViews.internalFindViewById(R.id.document_save);
        // A view missing from the layout is skipped without error, leaving that action unbound.
        if (view_mBackBtn!= null) {
            view_mBackBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OrderActivity_.this.finishActivity(view);
                }

            }
            );
        }
        if (view_mAddCommentIcon!= null) {
            view_mAddCommentIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OrderActivity_.this.addComment();
                }

            }
            );
        }
        if (view_mAddProductsIcon!= null) {
            view_mAddProductsIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OrderActivity_.this.addProducts();
                }

            }
            );
        }
        if (view_mSaveBtn!= null) {
            view_mSaveBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OrderActivity_.this.saveOrder();
                }

            }
            );
        }
        afterBaseViews();
        afterViews();
    }

    /**
     * Only keys present in the bundle overwrite fields; absent keys keep their current values, and
     * a null bundle changes nothing. Serializable extras are cast to model types, so a value of
     * another type fails with ClassCastException.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IS_COPY_EXTRA)) {
                isCopy = extras_.getBoolean(IS_COPY_EXTRA);
            }
            if (extras_.containsKey(M_CLIENT_EXTRA)) {
                mClient = ((ClientModel)(extras_.getSerializable(M_CLIENT_EXTRA)));
            }
            if (extras_.containsKey(M_CONTRACT_EXTRA)) {
                mContract = ((ContractModel)(extras_.getSerializable(M_CONTRACT_EXTRA)));
            }
            if (extras_.containsKey(M_OUTLET_EXTRA)) {
                mOutlet = ((OutletModel)(extras_.getSerializable(M_OUTLET_EXTRA)));
            }
            if (extras_.containsKey(M_ORDER_EXTRA)) {
                mOrder = ((OrderModel)(extras_.getSerializable(M_ORDER_EXTRA)));
            }
            if (extras_.containsKey(M_ROUTE_EXTRA)) {
                mRoute = ((RouteModel)(extras_.getSerializable(M_ROUTE_EXTRA)));
            }
            if (extras_.containsKey(M_START_TYPE_EXTRA)) {
                mStartType = extras_.getInt(M_START_TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras from the new intent so fields match it; keys missing from it leave the
        // old values in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 108:
                resultContractPicker(resultCode, data);
                break;
            case 102:
                resultClientPicker(resultCode, data);
                break;
            case 109:
                resultOutletPicker(resultCode, data);
                break;
            case 103:
                resultAddProductsPicker(resultCode, data);
                break;
            case 112:
                resultPriceTypePicker(resultCode, data);
                break;
            case 105:
                resultCommentPicker(resultCode, data);
                break;
            case 106:
                resultStoragePicker(resultCode, data);
                break;
            case 104:
                resultAddProductPicker(resultCode, data);
                break;
            case 113:
                resultAgreementPicker(resultCode, data);
                break;
            case 107:
                resultDeliveryDatePicker(resultCode, data);
                break;
            case 111:
                resultDeliveryTimePicker(resultCode, data);
                break;
            case 124:
                resultNewFunctionality(resultCode, data);
                break;
            case 110:
                resultSaveOrderQuestion(resultCode, data);
                break;
            case 115:
                resultSaveForPayment(resultCode, data);
                break;
            case 114:
                resultCreatingPayment(resultCode, data);
                break;
            case 116:
                deletePayment(resultCode, data);
                break;
        }
    }

    @Override
    public void showProgress(final int title) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OrderActivity_.super.showProgress(title);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OrderActivity_.super.hideProgress(resInfo);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OrderActivity_.super.hideProgress();
            }

        }
        , 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OrderActivity_.super.dismiss();
            }

        }
        , 0L);
    }

    @Override
    public void onDestroy() {
        // Releases the helper taken in init_ after the parent's teardown has run.
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    /**
     * Builds the launch intent for this activity; each setter returns the builder for chaining,
     * and startForResult picks how to start it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<OrderActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OrderActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context and keeps the fragment, so startForResult
         * can route the result to the fragment.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), OrderActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launch takes precedence, so the result is delivered to that fragment's
            // onActivityResult rather than to its activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // Only an Activity can receive a result. Any other context starts the intent
                // plainly and drops the request code and the stored options.
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned so the caller can chain a transition after the start.
            return new PostActivityStarter(context);
        }

        /**
         * Stored under the same key that injectExtras_ reads; the model is passed as a
         * Serializable extra, matching the getSerializable cast on the reading side.
         */
        public OrderActivity_.IntentBuilder_ mOrder(OrderModel mOrder) {
            return super.extra(M_ORDER_EXTRA, mOrder);
        }

        public OrderActivity_.IntentBuilder_ mClient(ClientModel mClient) {
            return super.extra(M_CLIENT_EXTRA, mClient);
        }

        public OrderActivity_.IntentBuilder_ mContract(ContractModel mContract) {
            return super.extra(M_CONTRACT_EXTRA, mContract);
        }

        public OrderActivity_.IntentBuilder_ mOutlet(OutletModel mOutlet) {
            return super.extra(M_OUTLET_EXTRA, mOutlet);
        }

        public OrderActivity_.IntentBuilder_ mRoute(RouteModel mRoute) {
            return super.extra(M_ROUTE_EXTRA, mRoute);
        }

        /**
         * Read back with getBoolean; if the extra is never set, isCopy keeps its field default.
         */
        public OrderActivity_.IntentBuilder_ isCopy(boolean isCopy) {
            return super.extra(IS_COPY_EXTRA, isCopy);
        }

        /**
         * Read back with getInt under M_START_TYPE_EXTRA; if it is absent, mStartType keeps its
         * field default.
         */
        public OrderActivity_.IntentBuilder_ mStartType(int mStartType) {
            return super.extra(M_START_TYPE_EXTRA, mStartType);
        }

    }

}
