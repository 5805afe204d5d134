/*
 * Subclass that wires the activity: it fills preferences, services and extras and opens the
 * ORMLite helper and DAOs before the parent's onCreate runs. It binds views and click handlers
 * when content is set, routes activity results by request code, and releases the helper in
 * onDestroy. loadMore runs on a background executor, while the progress and addItems methods are
 * posted to the UI thread. A nested builder starts the activity with optional client and date
 * filter extras.
 */
package kz.bravevan.agent.activity.documents.payment;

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

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.PaymentModel;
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

public final class PaymentsActivity_ extends PaymentsActivity
        implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String M_CLIENT_FILTER_EXTRA = "mClientFilter";
    public final static String M_DATE_FILTER_EXTRA = "mDateFilter";
    /**
     * Notifier that holds the view-binding listeners; it calls onViewChanged whenever content is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Obtained in init_ and released in onDestroy; the pairing keeps OpenHelperManager's usage
     * count balanced.
     */
    private DBHelper dbHelper;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped in while init and the parent's onCreate run, so
        // registrations made there attach to this activity; the previous one is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent's onCreate, so views are bound after that method
        // ends and before onResume uses them.
        setContentView(R.layout.payments);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a wrong target type surfaces as a ClassCastException where the
        // result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Fills inherited fields: preferences, the default agent and site strings, the application
        // instance and the permissions service.
        preferences = new Preferences_(this);
        {
            OnViewChangedNotifier.registerOnViewChangedListener(this);
        }
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        formatterService = FormatterService_.getInstance_(this);
        // Extras are injected before super.onCreate so that mClientFilter and mDateFilter are set
        // when the filter is seeded.
        injectExtras_();
        dbHelper = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            // Each DAO lookup fails on its own: the error is logged and that field stays null
            // while the activity continues.
            mPaymentDAO = dbHelper.getDao(PaymentModel.class);
        } catch (SQLException e) {
            Log.e("PaymentsActivity_", "Could not create DAO mPaymentDAO", e);
        }
        try {
            mPaymentOrderDAO = dbHelper.getDao(PaymentOrderModel.class);
        } catch (SQLException e) {
            Log.e("PaymentsActivity_", "Could not create DAO mPaymentOrderDAO", e);
        }
        try {
            mStatusDAO = dbHelper.getDao(StatusModel.class);
        } catch (SQLException e) {
            Log.e("PaymentsActivity_", "Could not create DAO mStatusDAO", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies the listeners, so the view fields are rebound
        // against the new content.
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

    public static PaymentsActivity_.IntentBuilder_ intent(Context context) {
        return new PaymentsActivity_.IntentBuilder_(context);
    }

    public static PaymentsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new PaymentsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds each field by its layout id; an id missing from the layout leaves that field null.
        mPaymentsTitle = ((TextView) hasViews.internalFindViewById(R.id.payments_total));
        mPaymentsListView = ((ListView) hasViews.internalFindViewById(R.id.payments_list));
        mProgressBar = ((LinearLayout) hasViews.internalFindViewById(R.id.payments_progress_bar));
        mPaymentsFilterView = ((LinearLayout) hasViews.internalFindViewById(R.id.payments_filter_view));
        mDateFilterView = ((RelativeLayout) hasViews.internalFindViewById(R.id.payments_date_filter));
        mDateFilterTitleView = ((TextView) hasViews.internalFindViewById(R.id.payments_date_filter_title));
        mClientFilterView = ((RelativeLayout) hasViews.internalFindViewById(R.id.payments_client_filter));
        mClientFilterTitleView = ((TextView) hasViews.internalFindViewById(R.id.payments_client_filter_title));
        {
            // Each click handler is attached only if its view exists in the current layout.
            View view = hasViews.internalFindViewById(R.id.back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PaymentsActivity_.this.finishActivity(view);
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.payments_filter_client);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PaymentsActivity_.this.ordersClientFilter();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.payments_filter_date);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PaymentsActivity_.this.ordersDateFilter();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.payments_filter);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PaymentsActivity_.this.toggleFilter();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.payments_add_payment);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PaymentsActivity_.this.addPayment();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.payments_date_filter_exit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PaymentsActivity_.this.removeDateFilter(view);
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.payments_client_filter_exit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PaymentsActivity_.this.removeClientFilter(view);
                    }
                });
            }
        }
        // Inherited hook, called after every field and handler is bound.
        afterBaseViews();
    }

    private void injectExtras_() {
        // A missing key leaves its field unchanged, so a new intent without a given extra keeps
        // the earlier value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_CLIENT_FILTER_EXTRA)) {
                mClientFilter = ((ClientModel) extras_.getSerializable(M_CLIENT_FILTER_EXTRA));
            }
            if (extras_.containsKey(M_DATE_FILTER_EXTRA)) {
                mDateFilter = ((Date) extras_.getSerializable(M_DATE_FILTER_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Refreshes the extras from the new intent, but the filter is not reseeded, because
        // seeding happens only in onCreate.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The numbers match the parent's request codes (102 client, 103 date, 104 delete); 124
        // goes to the inherited resultNewFunctionality, and other codes are ignored.
        switch (requestCode) {
            case 102:
                resultClientPicker(resultCode, data);
                break;
            case 104:
                resultDelete(resultCode, data);
                break;
            case 103:
                resultDatePicker(resultCode, data);
                break;
            case 124:
                resultNewFunctionality(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProgress(final int title) {
        // Posted to the UI thread with no delay, so these can be called safely from the background
        // loadMore.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PaymentsActivity_.super.showProgress(title);
            }
        }, 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PaymentsActivity_.super.hideProgress(resInfo);
            }
        }, 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PaymentsActivity_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PaymentsActivity_.super.dismiss();
            }
        }, 0L);
    }

    @Override
    public void addItems(final List<PaymentModel> items) {
        // Items from the background load are added to the adapter on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PaymentsActivity_.super.addItems(items);
            }
        }, 0L);
    }

    @Override
    public void loadMore() {
        // The inherited paging load runs off the main thread, so getItems and its database query
        // do not block the UI.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PaymentsActivity_.super.loadMore();
                } catch (Throwable e) {
                    // Any failure is passed to the default uncaught-exception handler instead of
                    // being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the getHelper call in init_; the field is cleared afterwards.
        OpenHelperManager.releaseHelper();
        dbHelper = null;
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<PaymentsActivity_.IntentBuilder_>
    {

        /**
         * Set only when the builder is created from a fragment, so the result goes back to that
         * fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PaymentsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PaymentsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // An activity context starts the screen for a result with the last options
                    // given.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-activity context can only start the screen plainly, so no result comes
                    // back to the caller.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public PaymentsActivity_.IntentBuilder_ mClientFilter(ClientModel mClientFilter) {
            // Stored under the same key that injectExtras_ reads; the client travels as a
            // Serializable.
            return super.extra(M_CLIENT_FILTER_EXTRA, mClientFilter);
        }

        public PaymentsActivity_.IntentBuilder_ mDateFilter(Date mDateFilter) {
            return super.extra(M_DATE_FILTER_EXTRA, mDateFilter);
        }

    }

}
