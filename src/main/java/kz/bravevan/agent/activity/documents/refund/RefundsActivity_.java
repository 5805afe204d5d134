/*
 * Completes RefundsActivity with AndroidAnnotations wiring. It injects intent extras, services and
 * DAOs, binds views and click handlers, dispatches activity results, and moves UI and loading work
 * onto the right thread. onCreate first installs its own view-change notifier and runs init_, so
 * the DAOs and both filter extras are ready before the parent onCreate reads them. It then
 * restores the old notifier and sets the layout. Setting the layout fires onViewChanged, which
 * binds every view and listener and then calls afterBaseViews.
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
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.RefundProductModel;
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

public final class RefundsActivity_ extends RefundsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These extra keys must stay equal to the literals used in injectExtras_ and in
     * IntentBuilder_.
     */
    public static final String M_CLIENT_FILTER_EXTRA = "mClientFilter";
    public static final String M_DATE_FILTER_EXTRA = "mDateFilter";
    private DBHelper dBHelper_;
    /**
     * Per-activity notifier that each setContentView variant fires so the views get bound.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Lookup is by exact class: putBean with the same class replaces the earlier bean, and getBean
     * returns null for a class never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's own notifier is made current first, so the registerOnViewChangedListener
        // call inside init_ attaches this activity to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, after the parent onCreate, so view binding and afterBaseViews
        // run only once every field and filter is initialized.
        setContentView(R.layout.refunds);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A mismatch between the found view and the requested type surfaces
        // as a ClassCastException where the result is assigned.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Fills fields of the parent classes: preferences, two string resources, the application,
        // and the shared permission and formatter singletons.
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        formatterService = FormatterService_.getInstance_(this);
        // Extras are read here, before the parent onCreate uses mClientFilter and mDateFilter.
        injectExtras_();
        // Takes a reference on the OrmLite helper, which is given back in onDestroy. A DAO that
        // cannot be created is only logged, and its field stays null.
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            mRefundProductsDAO = dBHelper_.getDao(RefundProductModel.class);
        } catch (SQLException e) {
            Log.e("RefundsActivity_", "Could not create DAO mRefundProductsDAO", e);
        }
        try {
            mRefundDAO = dBHelper_.getDao(RefundModel.class);
        } catch (SQLException e) {
            Log.e("RefundsActivity_", "Could not create DAO mRefundDAO", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires after the content is in place, so onViewChanged runs again whenever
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

    public static RefundsActivity_.IntentBuilder_ intent(Context context) {
        // Typical use: RefundsActivity_.intent(context).mClientFilter(client).start() opens the
        // list narrowed to that client.
        return new RefundsActivity_.IntentBuilder_(context);
    }

    public static RefundsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new RefundsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanType) {
        return ((T) beans_.get(beanType));
    }

    @Override
    public <T> void putBean(Class<T> beanType, T bean) {
        beans_.put(beanType, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every bound view is looked up by id, and an id missing from the layout yields null.
        // Click handlers below are attached only to views that were found.
        mRefundsTitle = ((TextView) hasViews.internalFindViewById(R.id.refunds_total));
        mRefundsListView = ((ListView) hasViews.internalFindViewById(R.id.refunds_list));
        mProgressBar = ((LinearLayout) hasViews.internalFindViewById(R.id.refunds_progress_bar));
        mRefundsFilterView = ((LinearLayout) hasViews.internalFindViewById(R.id.refunds_filter_view));
        mDateFilterView = ((RelativeLayout) hasViews.internalFindViewById(R.id.refunds_date_filter));
        mDateFilterTitleView = ((TextView) hasViews.internalFindViewById(R.id.refunds_date_filter_title));
        mDeliveryDateFilterView = ((RelativeLayout) hasViews.internalFindViewById(R.id.refunds_delivery_date_filter));
        mDeliveryDateFilterTitleView = ((TextView) hasViews.internalFindViewById(R.id.refunds_delivery_date_filter_title));
        mClientFilterView = ((RelativeLayout) hasViews.internalFindViewById(R.id.refunds_client_filter));
        mClientFilterTitleView = ((TextView) hasViews.internalFindViewById(R.id.refunds_client_filter_title));
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_refunds_filter_client = hasViews.internalFindViewById(R.id.refunds_filter_client);
        View view_refunds_filter_date = hasViews.internalFindViewById(R.id.refunds_filter_date);
        View view_refunds_filter_delivery_date = hasViews.internalFindViewById(R.id.refunds_filter_delivery_date);
        View view_refunds_filter = hasViews.internalFindViewById(R.id.refunds_filter);
        View view_refunds_add_refund = hasViews.internalFindViewById(R.id.refunds_add_refund);
        View view_refunds_date_filter_exit = hasViews.internalFindViewById(R.id.refunds_date_filter_exit);
        View view_refunds_delivery_date_filter_exit = hasViews.internalFindViewById(R.id.refunds_delivery_date_filter_exit);
        View view_refunds_client_filter_exit = hasViews.internalFindViewById(R.id.refunds_client_filter_exit);
        {
            View view = view_back;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RefundsActivity_.this.finishActivity(view);
                    }

                }
                );
            }
        }
        {
            // Each listener only forwards to the parent's method: the filter pickers, the panel
            // toggle, the new-refund button and the chip close buttons.
            View view = view_refunds_filter_client;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RefundsActivity_.this.ordersClientFilter();
                    }

                }
                );
            }
        }
        {
            View view = view_refunds_filter_date;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RefundsActivity_.this.ordersDateFilter();
                    }

                }
                );
            }
        }
        {
            View view = view_refunds_filter_delivery_date;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RefundsActivity_.this.ordersDeliveryDateFilter();
                    }

                }
                );
            }
        }
        {
            View view = view_refunds_filter;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RefundsActivity_.this.toggleFilter();
                    }

                }
                );
            }
        }
        {
            View view = view_refunds_add_refund;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RefundsActivity_.this.addOrder();
                    }

                }
                );
            }
        }
        {
            View view = view_refunds_date_filter_exit;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RefundsActivity_.this.removeDateFilter(view);
                    }

                }
                );
            }
        }
        {
            View view = view_refunds_delivery_date_filter_exit;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RefundsActivity_.this.removeDeliveryDateFilter(view);
                    }

                }
                );
            }
        }
        {
            View view = view_refunds_client_filter_exit;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RefundsActivity_.this.removeClientFilter(view);
                    }

                }
                );
            }
        }
        // Runs after all views and listeners are bound, so the inherited hook can use them.
        afterBaseViews();
    }

    private void injectExtras_() {
        // Missing extras leave both fields as they were, which is null on a plain start. Both
        // values arrive as Serializable objects.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("mClientFilter")) {
                mClientFilter = ((ClientModel) extras_.getSerializable("mClientFilter"));
            }
            if (extras_.containsKey("mDateFilter")) {
                mDateFilter = ((Date) extras_.getSerializable("mDateFilter"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads both extras into the fields. The RefundsFilter set up in
        // onCreate is left as it is.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 to 105 match CLIENT_PICKER and the three DIALOG_TAG constants of RefundsActivity.
        // 124 goes to the inherited resultNewFunctionality, and any other code is ignored after
        // the parent call.
        switch (requestCode) {
            case 102:
                resultClientPicker(resultCode, data);
                break;
            case 105:
                resultDelete(resultCode, data);
                break;
            case 104:
                resultDeliveryDatePicker(resultCode, data);
                break;
            case 103:
                resultDatePicker(resultCode, data);
                break;
            case 124:
                resultNewFunctionality(resultCode,data);
                break;
            default:
                break;
        }
    }

    public void showProgress(final int title) {
        // Each of these UI methods posts the parent implementation to the main thread with no
        // delay, so they can be called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RefundsActivity_.super.showProgress(title);
            }

        }
        , 0L);
    }

    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RefundsActivity_.super.hideProgress(resInfo);
            }

        }
        , 0L);
    }

    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RefundsActivity_.super.hideProgress();
            }

        }
        , 0L);
    }

    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RefundsActivity_.super.dismiss();
            }

        }
        , 0L);
    }

    public void addItems(final List<RefundModel> orders) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The orders list is captured by reference and read later on the main thread.
                // Changes made to it after this call are therefore visible when the task runs.
                RefundsActivity_.super.addItems(orders);
            }

        }
        , 0L);
    }

    public void loadMore() {
        // Runs the inherited loadMore on a background thread, with an empty id and no delay,
        // keeping its work off the main thread. Any Throwable is handed to the default uncaught
        // exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RefundsActivity_.super.loadMore();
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
        // Gives back the helper reference taken in init_, and clears the field so it is not used
        // afterward.
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RefundsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RefundsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context, but keeps the fragment so
            // startForResult can deliver results to it.
            super(fragment.getActivity(), RefundsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence: a fragment receives the result itself. Otherwise an Activity context
            // starts for a result with any stored options. Any other context can only start
            // plainly, so no result comes back.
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

        public RefundsActivity_.IntentBuilder_ mClientFilter(ClientModel mClientFilter) {
            // Stores the client under the key that injectExtras_ reads back. The client must be
            // Serializable, because it is read back with getSerializable.
            return ((RefundsActivity_.IntentBuilder_) super.extra("mClientFilter", mClientFilter));
        }

        public RefundsActivity_.IntentBuilder_ mDateFilter(Date mDateFilter) {
            return ((RefundsActivity_.IntentBuilder_) super.extra("mDateFilter", mDateFilter));
        }

    }

}
