/*
 * Launchable form of the client product report that does the wiring its parent relies on. It reads
 * resources, services and the DAO, copies client and reportFilter from intent extras, binds view
 * fields and click handlers, and then starts the parent's afterViews. Control runs onCreate, then
 * init_, then setContentView, then notifyViewChanged, then onViewChanged, so fields are set before
 * afterBaseViews and afterViews run. Activity results are routed by request code, and progress
 * calls are handed to the UI thread. IntentBuilder_ lets callers start the screen with its two
 * extras.
 */
package kz.bravevan.agent.activity.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import kz.bravevan.agent.db.dao.ProductDAO;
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

public final class ReportProductsActivity_
    extends ReportProductsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys. The builder's reportFilter and client methods use the same literal strings, so
     * renaming one side breaks injectExtras_.
     */
    public static final String CLIENT_EXTRA = "client";
    public static final String REPORT_FILTER_EXTRA = "reportFilter";
    /**
     * Held from init_ until onDestroy, which releases it through OpenHelperManager, so each
     * getHelper here has a matching release.
     */
    private DBHelper dBHelper_;
    /**
     * Per-activity notifier. Firing it calls onViewChanged on every listener registered while it
     * was current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean registry keyed by class for BeanHolder. It holds one value per class, and a second
     * putBean for the same class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current, so the registerOnViewChangedListener call inside
        // init_ attaches to it. init_ runs before super.onCreate, so services, extras and the DAO
        // exist before the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back whichever notifier was current before, leaving the shared state as it was
        // found.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout triggers notifyViewChanged and so onViewChanged. The view-bound
        // fields stay null until this line.
        setContentView(R.layout.report_items_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Sets inherited fields from resources, preferences, singletons and extras. It must run before
     * any view callback, since afterViews uses formatterService, client and mProductDAO.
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
        // If the DAO cannot be created, the SQLException is only logged and mProductDAO stays
        // null, and startup continues.
        try {
            dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
            mProductDAO = ((ProductDAO) dBHelper_.getDao(ProductModel.class));
        } catch (SQLException e) {
            Log.e(ReportProductsActivity_.class.getSimpleName(), "Could not create DAO mProductDAO", e);
        }
    }

    /**
     * Each setContentView variant notifies only after super has installed the content, so
     * onViewChanged can find the new views.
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

    public static ReportProductsActivity_.IntentBuilder_ intent(Context context) {
        return new ReportProductsActivity_.IntentBuilder_(context);
    }

    public static ReportProductsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ReportProductsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    /**
     * Looks up each view by id and wires the clicks. afterBaseViews and then afterViews run last,
     * after all fields and listeners are set.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        dateTextFrom = ((TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.date_text_from));
        dateTextTo = ((TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.date_text_to));
        orderPeriodSum = ((TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.money_order_period));
        sellingPeriodSum = ((TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.money_realisation_period));
        toolbarTitle = ((TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.document_title));
        emptyStatusText = ((TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.empty_status_text));
        reportsListView = ((RecyclerView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.reports_list));
        View view_back = hasViews.internalFindViewById(kz.bravevan.agent.R.id.back);
        View view_start_date_block = hasViews.internalFindViewById(kz.bravevan.agent.R.id.start_date_block);
        View view_choose_start_date = hasViews.internalFindViewById(kz.bravevan.agent.R.id.choose_start_date);
        View view_choose_end_date = hasViews.internalFindViewById(kz.bravevan.agent.R.id.choose_end_date);
        View view_end_date_block = hasViews.internalFindViewById(kz.bravevan.agent.R.id.end_date_block);
        // A view missing from the layout is skipped instead of being given a listener.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportProductsActivity_.this.finishActivity(view);
                }

            }
            );
        }
        // The whole start-date block and its choose button open the same picker. The end-date pair
        // below does the same.
        if (view_start_date_block!= null) {
            view_start_date_block.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportProductsActivity_.this.chooseStartDate();
                }

            }
            );
        }
        if (view_choose_start_date!= null) {
            view_choose_start_date.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportProductsActivity_.this.chooseStartDate();
                }

            }
            );
        }
        if (view_choose_end_date!= null) {
            view_choose_end_date.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportProductsActivity_.this.chooseEndDate();
                }

            }
            );
        }
        if (view_end_date_block!= null) {
            view_end_date_block.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportProductsActivity_.this.chooseEndDate();
                }

            }
            );
        }
        afterBaseViews();
        afterViews();
    }

    /**
     * Overwrites a field only when its key is present, so an absent extra keeps the previous
     * value. With no extras bundle at all, nothing changes.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(REPORT_FILTER_EXTRA)) {
                reportFilter = ((ReportFilter) extras_.getSerializable(REPORT_FILTER_EXTRA));
            }
            if (extras_.containsKey(CLIENT_EXTRA)) {
                client = ((ClientModel) extras_.getSerializable(CLIENT_EXTRA));
            }
        }
    }

    /**
     * Re-reads the extras whenever the intent is replaced, so client and reportFilter follow the
     * new intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes results by request code: 101 to the start-date handler, 102 to the end-date
        // handler and 124 to resultNewFunctionality. Other codes stop after the parent's handling.
        switch (requestCode) {
            case 101: {
                chooseStartDate(resultCode, data);
                break;
            }
            case 102: {
                chooseEndDate(resultCode, data);
                break;
            }
            case 124: {
                resultNewFunctionality(resultCode, data);
                break;
            }
        }
    }

    @Override
    public void showProgress(final int title) {
        // Hands the call to UiThreadExecutor with an empty id and zero delay, so the parent's
        // showProgress runs on the UI thread whichever thread calls it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReportProductsActivity_.super.showProgress(title);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        // Same UI-thread hand-off as showProgress, for the resource-message variant.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReportProductsActivity_.super.hideProgress(resInfo);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress() {
        // Same UI-thread hand-off, for the variant without a message.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReportProductsActivity_.super.hideProgress();
            }

        }
        , 0L);
    }

    @Override
    public void dismiss() {
        // dismiss is routed through the UI thread the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReportProductsActivity_.super.dismiss();
            }

        }
        , 0L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released after the parent's teardown, and the reference is dropped so the helper is not
        // reused.
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    /**
     * Fluent builder for the launch intent. The fragment constructor takes the fragment's activity
     * as context and remembers the fragment for startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReportProductsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReportProductsActivity_.class);
        }

        public IntentBuilder_(Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), ReportProductsActivity_.class);
            fragmentSupport_ = fragmentSupport;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

        public ReportProductsActivity_.IntentBuilder_ reportFilter(ReportFilter reportFilter) {
            return super.extra("reportFilter", reportFilter);
        }

        public ReportProductsActivity_.IntentBuilder_ client(ClientModel client) {
            return super.extra("client", client);
        }

    }

}
