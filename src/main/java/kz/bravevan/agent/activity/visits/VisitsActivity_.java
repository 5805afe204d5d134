/*
 * Wires VisitsActivity into the Android lifecycle: it injects preferences, services, intent extras
 * and the two DAOs before the parent onCreate, binds views and click handlers once the layout is
 * set, and routes activity results by request code. During onCreate it swaps in its own
 * view-change notifier so setContentView triggers onViewChanged, which fills the view fields and
 * then calls afterBaseViews. Progress, dismissal and item additions from the parent are posted to
 * the main thread, while loadMore runs on a background executor. IntentBuilder_ builds launch
 * intents with optional filters, and onDestroy releases the database helper.
 */
package kz.bravevan.agent.activity.visits;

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
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.dao.VisitsDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.db.models.VisitModel;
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

public final class VisitsActivity_ extends VisitsActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra keys read by injectExtras_ and written by IntentBuilder_; both sides must use these
     * same strings.
     */
    public final static String M_CLIENT_FILTER_EXTRA = "mClientFilter";
    public final static String M_DATE_FILTER_EXTRA = "mDateFilter";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans held by class through putBean and getBean; a class with no entry yields null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Obtained from OpenHelperManager in init_ and released in onDestroy; each getHelper call must
     * be matched by one releaseHelper.
     */
    private DBHelper dBHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current so the registerOnViewChangedListener call in
        // init_ registers on it; the previous one is restored after the parent onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before the parent onCreate, so mClientFilter and mDateFilter are already
        // injected when VisitsActivity.onCreate builds the filter.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the parent's filter setup; the setContentView override then fires
        // onViewChanged, so views are bound before onResume calls applyFilter.
        setContentView(R.layout.visits);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // preferences, agentDefault, mSiteUrl, application and ps are inherited fields, filled
        // here before the parent onCreate runs.
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        formatterService = FormatterService_.getInstance_(this);
        injectExtras_();
        // Each DAO is created separately; if one fails the error is logged and that field stays
        // null.
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            mVisitsDAO = ((VisitsDAO) dBHelper_.getDao(VisitModel.class));
        } catch (SQLException e) {
            Log.e("VisitsActivity_", "Could not create DAO mVisitsDAO", e);
        }
        try {
            mStatusDAO = ((StatusDAO) dBHelper_.getDao(StatusModel.class));
        } catch (SQLException e) {
            Log.e("VisitsActivity_", "Could not create DAO mStatusDAO", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so onViewChanged rebinds all view fields whenever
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

    public static VisitsActivity_.IntentBuilder_ intent(Context context) {
        return new VisitsActivity_.IntentBuilder_(context);
    }

    public static VisitsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new VisitsActivity_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fills the view fields that VisitsActivity reads; adapter() and applyFilter depend on
        // these being set.
        mVisitsTitle = ((TextView) hasViews.internalFindViewById(R.id.visits_total));
        mVisitsListView = ((ListView) hasViews.internalFindViewById(R.id.visits_list));
        mProgressBar = ((LinearLayout) hasViews.internalFindViewById(R.id.visits_progress_bar));
        mVisitsFilterView = ((LinearLayout) hasViews.internalFindViewById(R.id.visits_filter_view));
        mDateFilterView = ((RelativeLayout) hasViews.internalFindViewById(R.id.visits_date_filter));
        mDateFilterTitleView = ((TextView) hasViews.internalFindViewById(R.id.visits_date_filter_title));
        mClientFilterView = ((RelativeLayout) hasViews.internalFindViewById(R.id.visits_client_filter));
        mClientFilterTitleView = ((TextView) hasViews.internalFindViewById(R.id.visits_client_filter_title));
        View view_1 = hasViews.internalFindViewById(R.id.back);
        View view_2 = hasViews.internalFindViewById(R.id.visits_date_filter_exit);
        View view_3 = hasViews.internalFindViewById(R.id.visits_client_filter_exit);
        View view_4 = hasViews.internalFindViewById(R.id.visits_add_visit);
        View view_5 = hasViews.internalFindViewById(R.id.visits_filter);
        View view_6 = hasViews.internalFindViewById(R.id.visits_filter_date);
        View view_7 = hasViews.internalFindViewById(R.id.visits_filter_client);
        // Each listener is attached only if the layout contains that id, so an absent button is
        // skipped without error.
        if (view_1 != null) {
            view_1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VisitsActivity_.this.finishActivity(view);
                }
            });
        }
        if (view_2 != null) {
            view_2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VisitsActivity_.this.removeDateFilter(view);
                }
            });
        }
        if (view_3 != null) {
            view_3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VisitsActivity_.this.removeClientFilter(view);
                }
            });
        }
        if (view_4 != null) {
            view_4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VisitsActivity_.this.addVisit();
                }
            });
        }
        if (view_5 != null) {
            view_5.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VisitsActivity_.this.toggleFilter();
                }
            });
        }
        if (view_6 != null) {
            view_6.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VisitsActivity_.this.visitsDateFilter();
                }
            });
        }
        if (view_7 != null) {
            view_7.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VisitsActivity_.this.visitsClientFilter();
                }
            });
        }
        // Called last, after all view fields and listeners are in place.
        afterBaseViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Only keys that are present overwrite the fields, so an absent extra leaves the field
            // as it was.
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
        // Re-reads the extras for a new intent; mVisitFilter is seeded from these fields only in
        // onCreate.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handler runs first; then the request code picks the handler, and unknown
        // codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 124 is passed to the inherited resultNewFunctionality handler.
            case 124:
                resultNewFunctionality(resultCode, data);
                break;
            case CLIENT_PICKER:
                resultClientPicker(resultCode, data);
                break;
            case DATE_PICKER:
                resultDatePicker(resultCode, data);
                break;
            case VISIT_DELETE:
                resultDelete(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProgress(final int title) {
        // Posted to the main thread with no delay so the parent's progress UI can be driven from
        // the background thread that runs loadMore.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VisitsActivity_.super.showProgress(title);
            }
        }, 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VisitsActivity_.super.hideProgress(resInfo);
            }
        }, 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VisitsActivity_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VisitsActivity_.super.dismiss();
            }
        }, 0L);
    }

    @Override
    public void addItems(final List<VisitModel> orders) {
        // Items loaded in the background are handed to the parent on the main thread, where
        // adapter changes are allowed.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                VisitsActivity_.super.addItems(orders);
            }
        }, 0L);
    }

    @Override
    public void loadMore() {
        // The parent's loadMore runs on a background executor, so this call returns to its caller
        // at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    VisitsActivity_.super.loadMore();
                } catch (Throwable e) {
                    // Any throwable goes to the default uncaught-exception handler, so a failure
                    // surfaces as on an ordinary thread instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the getHelper call in init_; the field is cleared so the released helper is not
        // reused.
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    /**
     * Builds launch intents for this activity from a Context or a support Fragment, optionally
     * carrying client and date filter extras.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<VisitsActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VisitsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), VisitsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launch goes through the fragment so it receives the result; an Activity
            // context starts for result with the last options, and any other context just starts
            // the activity, dropping the request code.
            if (fragmentSupport_!= null) {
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
         * Stored under M_CLIENT_FILTER_EXTRA and read back by injectExtras_ with getSerializable.
         */
        public VisitsActivity_.IntentBuilder_ mClientFilter(ClientModel mClientFilter) {
            return super.extra(VisitsActivity_.M_CLIENT_FILTER_EXTRA, mClientFilter);
        }

        /**
         * Passing null still stores the key, so mDateFilter is null and onCreate falls back to
         * today when the filter reports nothing active.
         */
        public VisitsActivity_.IntentBuilder_ mDateFilter(Date mDateFilter) {
            return super.extra(VisitsActivity_.M_DATE_FILTER_EXTRA, mDateFilter);
        }
    }
}
