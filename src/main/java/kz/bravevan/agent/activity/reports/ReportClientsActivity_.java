/*
 * Subclass of ReportClientsActivity that injects its intent extras, the client DAO and its
 * services, sets the report_items_list layout and binds views and click handlers. init_ assigns
 * the fields, reads the product and filter extras and opens the database helper. setContentView
 * then fires onViewChanged, which finds the date, sum, title and list views, wires the back and
 * date buttons, and calls afterBaseViews and then afterViews. IntentBuilder_ starts the activity
 * with the product and filter passed as serialized extras.
 */
package kz.bravevan.agent.activity.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.FormatterService_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportClientsActivity_
    extends ReportClientsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys read by injectExtras_; the builder's product and reportFilter setters write the
     * same literal strings.
     */
    public static final String PRODUCT_EXTRA = "product";
    public static final String REPORT_FILTER_EXTRA = "reportFilter";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Obtained in init_ and released in onDestroy; mClientDAO is created from it.
     */
    private DBHelper dBHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only during init_ and the parent onCreate, so the listener
        // registered in init_ attaches to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged and so afterViews; product, reportFilter and
        // mClientDAO have already been set by init_ at that point.
        setContentView(R.layout.report_items_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        formatterService = FormatterService_.getInstance_(this);
        // Extras are injected before any view exists, so afterViews can read the product's name
        // and code.
        injectExtras_();
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            // On SQLException the failure is logged and mClientDAO stays null.
            mClientDAO = dBHelper_.getDao(ClientModel.class);
        } catch (SQLException e) {
            Log.e("ReportClientsActivity_", "Could not create DAO mClientDAO", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the parent has installed the view, so onViewChanged's lookups find
        // the new layout.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The view fields are assigned before any listener is set or afterViews runs, because
        // afterViews writes to the title, the totals and the list.
        dateTextFrom = ((TextView) hasViews.internalFindViewById(R.id.date_text_from));
        dateTextTo = ((TextView) hasViews.internalFindViewById(R.id.date_text_to));
        orderPeriodSum = ((TextView) hasViews.internalFindViewById(R.id.money_order_period));
        sellingPeriodSum = ((TextView) hasViews.internalFindViewById(R.id.money_realisation_period));
        toolbarTitle = ((TextView) hasViews.internalFindViewById(R.id.document_title));
        emptyStatusText = ((TextView) hasViews.internalFindViewById(R.id.empty_status_text));
        reportsListView = ((RecyclerView) hasViews.internalFindViewById(R.id.reports_list));
        View view_back = hasViews.internalFindViewById(R.id.back);
        // The start date block and its button both call chooseStartDate(); the end date block and
        // its button both call chooseEndDate().
        View view_start_date_block = hasViews.internalFindViewById(R.id.start_date_block);
        View view_choose_start_date = hasViews.internalFindViewById(R.id.choose_start_date);
        View view_choose_end_date = hasViews.internalFindViewById(R.id.choose_end_date);
        View view_end_date_block = hasViews.internalFindViewById(R.id.end_date_block);
        // Each clickable view is optional; if the layout lacks its id, no listener is set.
        if (view_back!= null) {
            view_back.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    finishActivity(view);
                }

            }
            );
        }
        if (view_start_date_block!= null) {
            view_start_date_block.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    chooseStartDate();
                }

            }
            );
        }
        if (view_choose_start_date!= null) {
            view_choose_start_date.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    chooseStartDate();
                }

            }
            );
        }
        if (view_choose_end_date!= null) {
            view_choose_end_date.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    chooseEndDate();
                }

            }
            );
        }
        if (view_end_date_block!= null) {
            view_end_date_block.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    chooseEndDate();
                }

            }
            );
        }
        // afterBaseViews runs first, so the parent's setup is complete before this screen fills
        // its list and totals.
        afterBaseViews();
        afterViews();
    }

    private void injectExtras_() {
        // A key that is absent leaves its field unchanged, and with no extras at all nothing is
        // assigned.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(REPORT_FILTER_EXTRA)) {
                reportFilter = ((ReportFilter) extras_.getSerializable(REPORT_FILTER_EXTRA));
            }
            if (extras_.containsKey(PRODUCT_EXTRA)) {
                product = ((ProductModel) extras_.getSerializable(PRODUCT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reads the extras again whenever the intent is replaced, overwriting product and
        // reportFilter for each key the new intent carries; neither the list nor the totals are
        // rebuilt here.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After super has seen the result, request codes 101 and 102 go to the start and end date
        // overloads, 124 goes to resultNewFunctionality and any other code is ignored.
        switch (requestCode) {
            case  101 :
                chooseStartDate(resultCode, data);
                break;
            case  102 :
                chooseEndDate(resultCode, data);
                break;
            case  124 :
                resultNewFunctionality(resultCode, data);
            default:
                break;
        }
    }

    @Override
    public void showProgress(final int infoResId) {
        // Runs the parent's showProgress on the UI thread with no delay; the three overrides below
        // do the same for their parent calls.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReportClientsActivity_.super.showProgress(infoResId);
            }

        }
        , 0);
    }

    @Override
    public void hideProgress(final int infoResId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReportClientsActivity_.super.hideProgress(infoResId);
            }

        }
        , 0);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReportClientsActivity_.super.hideProgress();
            }

        }
        , 0);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReportClientsActivity_.super.dismiss();
            }

        }
        , 0);
    }

    @Override
    public void onDestroy() {
        // The helper is released after the parent's onDestroy, matching the getHelper call in
        // init_.
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    /**
     * Intent builder that targets this activity; a fragment passed to the constructor receives the
     * results of startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReportClientsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReportClientsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ReportClientsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launches through the fragment first, then through an Activity context with the
            // builder's options; any other context falls back to startActivity, which returns no
            // result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ReportClientsActivity_.IntentBuilder_ reportFilter(ReportFilter reportFilter) {
            // Same key as REPORT_FILTER_EXTRA; the filter is stored as a Serializable extra and
            // read back with getSerializable.
            return super.extra("reportFilter", reportFilter);
        }

        public ReportClientsActivity_.IntentBuilder_ product(ProductModel product) {
            // Same key as PRODUCT_EXTRA, read back in injectExtras_ as a serialized ProductModel.
            return super.extra("product", product);
        }

    }

}
