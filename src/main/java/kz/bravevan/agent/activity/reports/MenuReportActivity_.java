/*
 * Subclass of MenuReportActivity that assigns its fields, sets the reports_menu layout, wires its
 * click handlers and adds an intent builder for starting it. onCreate makes this activity's
 * notifier current around init_ and the parent onCreate, then sets the layout. Every
 * setContentView overload then fires onViewChanged, which binds the back, sales reports and plan
 * comparison buttons and finally calls afterBaseViews. Progress and dismiss calls are run on the
 * UI thread before they reach the parent.
 */
package kz.bravevan.agent.activity.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MenuReportActivity_
    extends MenuReportActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; the listener registered in init_ while it is current is
     * called back each time the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Store behind getBean and putBean, keyed by class; a key that was never put returns null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so the registration inside init_ attaches to it. The
        // previous notifier is restored after the parent onCreate, so components created later do
        // not register here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so preferences, the resource strings and the service fields
        // are already assigned when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored still reaches onViewChanged through
        // the overridden setContentView.
        setContentView(R.layout.reports_menu);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Used by onViewChanged; it searches the activity's view tree and returns null for an id
        // that is not in the current layout.
        return findViewById(id);
    }

    /**
     * Creates a new Preferences_ wrapper, reads two strings from resources and takes the
     * application and service instances. It also registers this activity on whichever notifier is
     * current, which onCreate has set to this activity's own.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies only after the parent has installed the view, so the lookups in
        // onViewChanged see the new layout.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * With this variant, startForResult sends the result to the given fragment rather than to its
     * activity.
     */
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
        // Each button is wired only if it is found, so a layout without one of these ids simply
        // leaves that button without a handler.
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_sales_reports = hasViews.internalFindViewById(R.id.sales_reports);
        View view_plan_comparison_reports = hasViews.internalFindViewById(R.id.plan_comparison_reports);
        if (view_back!= null) {
            view_back.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    finishActivity(view);
                }

            }
            );
        }
        if (view_sales_reports!= null) {
            view_sales_reports.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    openSaleReports();
                }

            }
            );
        }
        if (view_plan_comparison_reports!= null) {
            view_plan_comparison_reports.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    openPlanComparisonReport();
                }

            }
            );
        }
        // Called after all listeners are attached, so the parent's post-view setup sees the
        // buttons already wired.
        afterBaseViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parent has already received every result through super; here only request code 124
        // is handled, and other codes are ignored.
        switch (requestCode) {
            case  124 :
                resultNewFunctionality(resultCode, data);
            default:
                break;
        }
    }

    @Override
    public void showProgress(final int infoResId) {
        // UiThreadExecutor runs the parent's showProgress on the UI thread with no delay,
        // whichever thread the call comes from.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MenuReportActivity_.super.showProgress(infoResId);
            }

        }
        , 0);
    }

    @Override
    public void hideProgress(final int infoResId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MenuReportActivity_.super.hideProgress(infoResId);
            }

        }
        , 0);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MenuReportActivity_.super.hideProgress();
            }

        }
        , 0);
    }

    /**
     * Same UI-thread hand-off as the progress methods above, applied to the parent's dismiss.
     */
    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MenuReportActivity_.super.dismiss();
            }

        }
        , 0);
    }

    /**
     * Builds the intent that targets MenuReportActivity_ and keeps an optional fragment so that
     * results can be routed to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MenuReportActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, so the fragment must already
            // be attached.
            super(fragment.getActivity(), MenuReportActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks how to launch. A fragment is used if one was given. Otherwise an Activity
            // context is used, passing the builder's options. Any other context falls back to
            // startActivity, where requestCode is dropped and no result comes back.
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

    }

}
