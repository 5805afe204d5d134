/*
 * Concrete activity that prepares everything OrdersActivity reads. It copies intent extras into
 * the start type, client and date fields, obtains the formatter and permission services and three
 * DAOs from DBHelper, and only then runs the base onCreate. Setting the content view afterwards
 * fires onViewChanged, which binds the layout's views and click handlers to the base methods.
 * Activity results are routed by request code to the base result handlers. Progress and item
 * updates are posted to the UI thread, while loadMore runs on a background executor;
 * IntentBuilder_ starts the screen with the same extra keys that injectExtras_ reads.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.dao.PaymentOrderDAO;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.PaymentOrderModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.FormatterService_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Acts as its own bean holder, view source and view-change listener, so onViewChanged looks views
 * up through internalFindViewById on itself.
 */
public final class OrdersActivity_ extends OrdersActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra keys equal the field names; IntentBuilder_ writes them and injectExtras_ reads them,
     * so both sides must change together.
     */
    public static final String M_CLIENT_FILTER_EXTRA = "mClientFilter";
    public static final String M_DATE_FILTER_EXTRA = "mDateFilter";
    public static final String M_START_TYPE_EXTRA = "mStartType";
    /**
     * Notifier local to this activity; init_ registers this activity as its listener, and every
     * setContentView fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Obtained in init_ through OpenHelperManager, supplies the three DAOs, and is released in
     * onDestroy.
     */
    private DBHelper dBHelper_;
    /**
     * Bean instances keyed by class, used by getBean and putBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only while init_ and the base onCreate run, so the
        // listener registration in init_ lands on this activity's notifier; the previous one is
        // restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Fields are injected before super.onCreate so OrdersActivity.onCreate sees the start
        // type, client and date; views are bound only after it, so that onCreate must not touch
        // views.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.orders);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever view type the caller expects; a mismatched type fails with
        // ClassCastException at the caller.
        return ((T) findViewById(id));
    }

    /**
     * Order matters here: extras are read before the DAOs are fetched, and all of this happens
     * before any view exists.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        formatterService = FormatterService_.getInstance_(this);
        injectExtras_();
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        // Each DAO fetch is tried separately; a SQLException is logged and leaves only that DAO
        // null, while the others still load.
        try {
            mOrderDAO = ((OrderDAO) dBHelper_.getDao(OrderModel.class));
        } catch (SQLException e) {
            Log.e("OrdersActivity_", "Could not create DAO mOrderDAO", e);
        }
        try {
            mPaymentOrderDAO = ((PaymentOrderDAO) dBHelper_.getDao(PaymentOrderModel.class));
        } catch (SQLException e) {
            Log.e("OrdersActivity_", "Could not create DAO mPaymentOrderDAO", e);
        }
        try {
            mStatusDAO = ((StatusDAO) dBHelper_.getDao(StatusModel.class));
        } catch (SQLException e) {
            Log.e("OrdersActivity_", "Could not create DAO mStatusDAO", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three setContentView variants notify, so views and listeners are rebound whenever
        // the content view is replaced.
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

    public static OrdersActivity_.IntentBuilder_ intent(Context context) {
        return new OrdersActivity_.IntentBuilder_(context);
    }

    public static OrdersActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new OrdersActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanType) {
        // Returns null for a type that was never stored.
        return ((T)(this.beans_.get(beanType)));
    }

    @Override
    public <T> void putBean(Class<T> beanType, T bean) {
        this.beans_.put(beanType, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These are the fields the base class uses; an id missing from the layout yields null
        // here.
        mOrdersTitle = ((TextView) hasViews.internalFindViewById(R.id.orders_total));
        mOrdersListView = ((ListView) hasViews.internalFindViewById(R.id.orders_list));
        mProgressBar = ((LinearLayout) hasViews.internalFindViewById(R.id.orders_progress_bar));
        mOrdersFilterView = ((LinearLayout) hasViews.internalFindViewById(R.id.orders_filter_view));
        mDateFilterView = ((RelativeLayout) hasViews.internalFindViewById(R.id.orders_date_filter));
        mDateFilterTitleView = ((TextView) hasViews.internalFindViewById(R.id.orders_date_filter_title));
        mDeliveryDateFilterView = ((RelativeLayout) hasViews.internalFindViewById(R.id.orders_delivery_date_filter));
        mDeliveryDateFilterTitleView = ((TextView) hasViews.internalFindViewById(R.id.orders_delivery_date_filter_title));
        mClientFilterView = ((RelativeLayout) hasViews.internalFindViewById(R.id.orders_client_filter));
        mClientFilterTitleView = ((TextView) hasViews.internalFindViewById(R.id.orders_client_filter_title));
        mPaymentFilterView = ((RelativeLayout) hasViews.internalFindViewById(R.id.orders_payment_filter));
        mPaymentFilterBtn = ((LinearLayout) hasViews.internalFindViewById(R.id.orders_payment_filter_btn));
        addButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.orders_add_order));
        View v_back = hasViews.internalFindViewById(R.id.back);
        View v_orders_filter = hasViews.internalFindViewById(R.id.orders_filter);
        View v_orders_filter_client = hasViews.internalFindViewById(R.id.orders_filter_client);
        View v_orders_filter_date = hasViews.internalFindViewById(R.id.orders_filter_date);
        View v_orders_filter_delivery_date = hasViews.internalFindViewById(R.id.orders_filter_delivery_date);
        View v_orders_filter_payment = hasViews.internalFindViewById(R.id.orders_filter_payment);
        View v_orders_date_filter_exit = hasViews.internalFindViewById(R.id.orders_date_filter_exit);
        View v_orders_delivery_date_filter_exit = hasViews.internalFindViewById(R.id.orders_delivery_date_filter_exit);
        View v_orders_client_filter_exit = hasViews.internalFindViewById(R.id.orders_client_filter_exit);
        View v_orders_payment_filter_exit = hasViews.internalFindViewById(R.id.orders_payment_filter_exit);
        // Click targets are wired only if present in the layout, so a layout without one simply
        // lacks that action; each handler forwards to the base method of the same purpose.
        if (v_back!= null) {
            v_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrdersActivity_.this.finishActivity(view);
                }

            }
            );
        }
        if (v_orders_filter!= null) {
            v_orders_filter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrdersActivity_.this.toggleFilter();
                }

            }
            );
        }
        if (v_orders_filter_client!= null) {
            v_orders_filter_client.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrdersActivity_.this.ordersClientFilter();
                }

            }
            );
        }
        if (v_orders_filter_date!= null) {
            v_orders_filter_date.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrdersActivity_.this.ordersDateFilter();
                }

            }
            );
        }
        if (v_orders_filter_delivery_date!= null) {
            v_orders_filter_delivery_date.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrdersActivity_.this.ordersDeliveryDateFilter();
                }

            }
            );
        }
        if (v_orders_filter_payment!= null) {
            v_orders_filter_payment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrdersActivity_.this.ordersPaymentFilter();
                }

            }
            );
        }
        // addButton is a field rather than a local, so the base class can also hide it in
        // onResume; its click starts a new order.
        if (addButton!= null) {
            addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrdersActivity_.this.addOrder();
                }

            }
            );
        }
        if (v_orders_date_filter_exit!= null) {
            v_orders_date_filter_exit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrdersActivity_.this.removeDateFilter(view);
                }

            }
            );
        }
        if (v_orders_delivery_date_filter_exit!= null) {
            v_orders_delivery_date_filter_exit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrdersActivity_.this.removeDeliveryDateFilter(view);
                }

            }
            );
        }
        if (v_orders_client_filter_exit!= null) {
            v_orders_client_filter_exit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrdersActivity_.this.removeClientFilter(view);
                }

            }
            );
        }
        if (v_orders_payment_filter_exit!= null) {
            v_orders_payment_filter_exit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrdersActivity_.this.removePaymentFilter(view);
                }

            }
            );
        }
        // Runs once every view is bound and every listener is set.
        afterBaseViews();
    }

    /**
     * A key is read only if present, so a missing start type keeps the default 0, and a missing
     * client or date stays null.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_START_TYPE_EXTRA)) {
                mStartType = extras_.getInt(M_START_TYPE_EXTRA);
            }
            if (extras_.containsKey(M_CLIENT_FILTER_EXTRA)) {
                // Client and date travel as Serializable extras and are cast back to their types.
                mClientFilter = ((ClientModel) extras_.getSerializable(M_CLIENT_FILTER_EXTRA));
            }
            if (extras_.containsKey(M_DATE_FILTER_EXTRA)) {
                mDateFilter = ((Date) extras_.getSerializable(M_DATE_FILTER_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras whenever a new intent is set; only the fields are refreshed, and the
        // filter setup in onCreate is not repeated.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 102 to 105 are the request-code constants of OrdersActivity, and 124 goes to the
        // inherited resultNewFunctionality; other codes are ignored after the base class has seen
        // them.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 124:
                resultNewFunctionality(resultCode, data);
                break;
            case 102:
                resultClientPicker(resultCode, data);
                break;
            case 103:
                resultDatePicker(resultCode, data);
                break;
            case 104:
                resultDeliveryDatePicker(resultCode, data);
                break;
            case 105:
                resultDelete(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProgress(final int title) {
        // Posted to the UI thread with no delay, so it may be called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                OrdersActivity_.super.showProgress(title);
            }
        }
        , 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        // Uses the same UI-thread posting as showProgress, as do the other hideProgress form and
        // dismiss.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                OrdersActivity_.super.hideProgress(resInfo);
            }
        }
        , 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                OrdersActivity_.super.hideProgress();
            }
        }
        , 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                OrdersActivity_.super.dismiss();
            }
        }
        , 0L);
    }

    @Override
    public void addItems(final List<OrderModel> items) {
        // Items, such as a page fetched on the background thread, are passed to the base addItems
        // on the UI thread, where the adapter is changed.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                OrdersActivity_.super.addItems(items);
            }
        }
        , 0L);
    }

    @Override
    public void loadMore() {
        // The base loadMore runs on BackgroundExecutor; any Throwable is handed to the default
        // uncaught exception handler so it is reported as on a normal thread rather than lost with
        // the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    OrdersActivity_.super.loadMore();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releaseHelper pairs with getHelper in init_; the field is cleared so the helper is not
        // used afterwards.
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<OrdersActivity_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; when present, results return to the fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OrdersActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), OrdersActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Three cases: a fragment start delivers the result to the fragment; an activity
            // context uses ActivityCompat with the last options; any other context starts plainly
            // and drops the request code, so no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public OrdersActivity_.IntentBuilder_ mStartType(int mStartType) {
            // Each setter stores its value under the matching extra key and returns the builder
            // for chaining; passing 108 opens payment-pick mode.
            return super.extra(M_START_TYPE_EXTRA, mStartType);
        }

        public OrdersActivity_.IntentBuilder_ mClientFilter(ClientModel mClientFilter) {
            return super.extra(M_CLIENT_FILTER_EXTRA, mClientFilter);
        }

        public OrdersActivity_.IntentBuilder_ mDateFilter(Date mDateFilter) {
            return super.extra(M_DATE_FILTER_EXTRA, mDateFilter);
        }

    }

}
