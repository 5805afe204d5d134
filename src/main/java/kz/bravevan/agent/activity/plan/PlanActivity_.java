/*
 * Builds the plan report screen on top of ReportPlanActivity, filling the parent's fields with
 * preferences, string resources, the application, two service instances and one ORMLite DAO before
 * the parent's onCreate runs. Setting the layout fires this activity's notifier, and onViewChanged
 * then binds the views for the previous and current month, wires the back and demo buttons, and
 * calls afterBaseViews and then afterViews. Progress and dismiss calls are moved to the main
 * thread, and activity results are routed by request code. The DBHelper taken in init_ is released
 * in onDestroy, and IntentBuilder_ opens this screen from a context or a fragment.
 */
package kz.bravevan.agent.activity.plan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.dao.PlanMonthDAO;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.PlanMonthModel;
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

public final class PlanActivity_
    extends PlanActivity
    implements HasViews, OnViewChangedListener, BeanHolder
{

    /**
     * Helper obtained from OpenHelperManager in init_ and released in onDestroy, then nulled so
     * the destroyed activity keeps no reference to it.
     */
    private DBHelper dBHelper_;
    /**
     * Notifier owned by this instance; each setContentView overload below fires it, which calls
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for getBean and putBean; it stays empty until putBean is called.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so listeners registered inside init_
        // attach to it; the previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that the parent's onCreate already sees the injected
        // fields and DAOs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, which triggers onViewChanged, so afterViews
        // runs as part of onCreate.
        setContentView(kz.bravevan.agent.R.layout.activity_plan);
    }

    @Override
    public<T extends View >T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        agentDefault = resources_.getString(kz.bravevan.agent.R.string.pref_default);
        mSiteUrl = resources_.getString(kz.bravevan.agent.R.string.site);
        mSiteUrl = resources_.getString(kz.bravevan.agent.R.string.site_plan);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        formatterService = FormatterService_.getInstance_(this);
        // Each getHelper call must be matched by one releaseHelper call; onDestroy makes that
        // call.
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        // A failed DAO lookup is only logged: the field is left unassigned and creation continues,
        // so code that uses the DAO has to cope with that.
        try {
            mPlanMonthDAO = ((PlanMonthDAO) dBHelper_ .getDao(PlanMonthModel.class));
        } catch (SQLException e) {
            Log.e("PlanActivity_", "Could not create DAO mPlanMonthDAO", e);
        }
        try {
            mOrderDAO = ((OrderDAO) dBHelper_ .getDao(OrderModel.class));
        } catch (SQLException e) {
            Log.e("PlanActivity_", "Could not create DAO mOrderDAO", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notify comes after super.setContentView so that the views exist when onViewChanged
        // looks them up.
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

    public static PlanActivity_.IntentBuilder_ intent(Context context) {
        return new PlanActivity_.IntentBuilder_(context);
    }

    public static PlanActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new PlanActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Unchecked cast; it returns null when no bean was stored for clazz, and putBean with the same
     * class replaces the earlier bean.
     */
    public<T >T getBean(Class<T> clazz) {
        return((T) beans_.get(clazz));
    }

    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null rather than failing here.
        planDemoBtn = (TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.plan_demo_btn);
        currencyTitle = (TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.visits_title_currency);
        factSumMonthPercent = (TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.fact_sum_for_month_percent_progress);
        factSumMonth = (TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.fact_sum_for_month_progress);
        planSumMonth = (TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.sum_for_month_plan_tv);
        factSumMonthProgress = (ProgressBar) hasViews.internalFindViewById(kz.bravevan.agent.R.id.sum_for_month_progress_bar);
        factSumDayPercent = (TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.fact_sum_for_day_percent_progress);
        factSumDay = (TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.fact_sum_for_day_progress);
        planSumDay = (TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.sum_for_day_plan_tv);
        factSumDayProgress = (ProgressBar) hasViews.internalFindViewById(kz.bravevan.agent.R.id.sum_for_day_progress_bar);
        View view_back = hasViews.internalFindViewById(kz.bravevan.agent.R.id.back);
        // Only the two views that receive click listeners are null-checked.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {
                    finishActivity(view);
                }
            }
            );
        }
        if (planDemoBtn!= null) {
            planDemoBtn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view) {
                    demoDialog();
                }
            }
            );
        }
        // Both hooks run only after every field above has been bound, with afterBaseViews first.
        afterBaseViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than 111 and 124 are handled only by super.
        switch (requestCode) {
            case 111 :
                resultNewFunctionalityForPlan(resultCode, data);
                break;
            case 124 :
                resultNewFunctionality(resultCode, data);
                break;
        }
    }

    @Override
    public void showProgress(final int title) {
        // Passes the superclass call to the main thread with no delay, so progress UI can be
        // driven from background threads; the three overrides below work the same way.
        UiThreadExecutor.runTask("", new Runnable(){

            @Override
            public void run() {
                PlanActivity_.super.showProgress(title);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable(){

            @Override
            public void run() {
                PlanActivity_.super.hideProgress(resInfo);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable(){

            @Override
            public void run() {
                PlanActivity_.super.hideProgress();
            }

        }
        , 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable(){

            @Override
            public void run() {
                PlanActivity_.super.dismiss();
            }

        }
        , 0L);
    }

    @Override
    public void onDestroy() {
        // The helper is released after super.onDestroy, so the parent's teardown can still reach
        // the DAOs.
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }


    public static class IntentBuilder_
        extends ActivityIntentBuilder<PlanActivity_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; it chooses the branch taken in startForResult.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PlanActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, because its activity becomes the builder's context.
            super(fragment.getActivity(), PlanActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                // Starting through the fragment sends the result back to the fragment's own
                // onActivityResult.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A context that is not an Activity cannot receive a result, so requestCode
                    // and lastOptions are dropped here.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
