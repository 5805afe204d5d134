/*
 * Builds the plan report screen from ReportPlanActivity in the same way: init_ fills the parent's
 * fields and one PlanMonthDAO before the parent's onCreate runs. Setting the layout fires the
 * notifier, and onViewChanged then binds the plan, fact, percent and progress views for the
 * previous and current months plus the previous-month block. After that it wires the back and demo
 * buttons and calls afterBaseViews and afterViews. UI calls are moved to the main thread, and the
 * helper is released when the activity is destroyed.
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
import android.widget.LinearLayout;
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
import kz.bravevan.agent.db.dao.PlanMonthDAO;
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

public final class ReportPlanActivity_
    extends ReportPlanActivity
    implements HasViews, OnViewChangedListener, BeanHolder
{

    /**
     * Holds the helper between getHelper in init_ and releaseHelper in onDestroy.
     */
    private DBHelper dBHelper_;
    /**
     * Per-instance notifier; every setContentView overload fires it so the views are rebound.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while init_ and super.onCreate run, then restores the
        // previous one, so registrations land on this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must come before super.onCreate so the parent sees its injected fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through the override below, so afterViews runs during onCreate.
        setContentView(kz.bravevan.agent.R.layout.activity_report_plan);
    }

    @Override
    public<T extends View >T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Fills the parent's fields in order; the DAO is fetched last because it needs the helper from
     * the line before it.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        agentDefault = resources_.getString(kz.bravevan.agent.R.string.pref_default);
        mSiteUrl = resources_.getString(kz.bravevan.agent.R.string.site);
        mSiteUrl = resources_.getString(kz.bravevan.agent.R.string.site_plan);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        formatterService = FormatterService_.getInstance_(this);
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        // On failure the DAO field is left unassigned and only a log entry marks it.
        try {
            mPlanMonthDAO = ((PlanMonthDAO) dBHelper_ .getDao(PlanMonthModel.class));
        } catch (SQLException e) {
            Log.e("ReportPlanActivity_", "Could not create DAO mPlanMonthDAO", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners are notified only after the layout is attached, so lookups find the new views.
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

    public static ReportPlanActivity_.IntentBuilder_ intent(Context context) {
        return new ReportPlanActivity_.IntentBuilder_(context);
    }

    public static ReportPlanActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ReportPlanActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Returns null for a class that was never stored; the cast is unchecked.
     */
    public<T >T getBean(Class<T> clazz) {
        return((T) beans_.get(clazz));
    }

    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        planDemoBtn = (TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.plan_demo_btn);
        planSumPrevMonth = (TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.plan_sum_for_previous_month_tv);
        factSumPrevMonth = (TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.fact_sum_for_previous_month_tv);
        factSumPrevMonthPercent = (TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.previous_fact_sum_percent);
        planPrevMonthProgress = (ProgressBar) hasViews.internalFindViewById(kz.bravevan.agent.R.id.previous_month_progress_bar);
        planSumCurrMonth = (TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.plan_sum_for_current_month_tv);
        factSumCurrMonth = (TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.fact_sum_for_current_month_tv);
        factSumCurrMonthPercent = (TextView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.current_fact_sum_percent);
        planCurrMonthProgress = (ProgressBar) hasViews.internalFindViewById(kz.bravevan.agent.R.id.current_month_progress_bar);
        // This LinearLayout is bound like the other views and is null if the id is absent.
        prevMonthBlock = (LinearLayout) hasViews.internalFindViewById(kz.bravevan.agent.R.id.prev_month_block);
        View view_back = hasViews.internalFindViewById(kz.bravevan.agent.R.id.back);
        // Listeners are attached only when the view exists in the layout.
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
        // Runs after all view fields are set, so both hooks can use them.
        afterBaseViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than 111 and 124 are handled by super only.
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
        // Hands the parent's method to the main thread with zero delay, making it callable from
        // any thread.
        UiThreadExecutor.runTask("", new Runnable(){

            @Override
            public void run() {
                ReportPlanActivity_.super.showProgress(title);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable(){

            @Override
            public void run() {
                ReportPlanActivity_.super.hideProgress(resInfo);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable(){

            @Override
            public void run() {
                ReportPlanActivity_.super.hideProgress();
            }

        }
        , 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable(){

            @Override
            public void run() {
                ReportPlanActivity_.super.dismiss();
            }

        }
        , 0L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the getHelper call in init_.
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }


    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReportPlanActivity_.IntentBuilder_>
    {

        /**
         * Non-null only when the builder was created from a fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReportPlanActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ReportPlanActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // From an Activity the result returns to that activity, and lastOptions are
                    // passed on.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // Without an Activity there is no result path, so the request code is ignored.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
