/*
 * Runnable form of the license descriptions screen. onCreate installs its own view-change
 * notifier, fills inherited fields from resources and singletons, runs the base onCreate, and then
 * sets the preferences layout. Setting any content view fires onViewChanged, which binds the title
 * and back views and then calls afterBaseViews and afterViews. Progress and dismiss calls are
 * re-posted to the UI thread. A nested builder starts the screen and sends results back to a
 * calling fragment when one is given.
 */
package kz.bravevan.agent.activity.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public final class LicenseDescriptionsActivity_
    extends LicenseDescriptionsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be current while init_ registers the listener, and the previous
        // notifier is put back afterwards so the swap lasts only for this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called last, so the listener registered in init_ is already in place; this call triggers
        // onViewChanged and so afterViews.
        setContentView(R.layout.preferences);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Assigns fields declared higher in the class chain; registerOnViewChangedListener attaches
     * this activity to whichever notifier is current, which onCreate has just made
     * onViewChangedNotifier_.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
    }

    /**
     * Each overload notifies after the view is attached, so lookups in onViewChanged find the new
     * layout.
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

    public static LicenseDescriptionsActivity_.IntentBuilder_ intent(Context context) {
        return new LicenseDescriptionsActivity_.IntentBuilder_(context);
    }

    public static LicenseDescriptionsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new LicenseDescriptionsActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Returns null for a class never stored with putBean; the cast is unchecked, so a wrong bean
     * type shows up only where the caller uses it.
     */
    @Override
    public<T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Runs on every setContentView, rebinding mTitle each time; the back view gets its click
     * handler only when the layout contains it.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.prefs_title));
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LicenseDescriptionsActivity_ .this.finishActivity(view);
                }

            }
            );
        }
        // The base-class hook runs first, then afterViews, which needs mTitle bound above to show
        // pref_licenses.
        afterBaseViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 124 gets extra handling, passed on to resultNewFunctionality; other
        // codes stop after the superclass handling.
        switch (requestCode) {
            case 124:
                resultNewFunctionality(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Queued with no delay through UiThreadExecutor, so callers on any thread reach the superclass
     * dialog code on the UI thread; hideProgress and dismiss below follow the same pattern.
     */
    @Override
    public void showProgress(final int title) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LicenseDescriptionsActivity_ .super.showProgress(title);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LicenseDescriptionsActivity_ .super.hideProgress(resInfo);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LicenseDescriptionsActivity_ .super.hideProgress();
            }

        }
        , 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LicenseDescriptionsActivity_ .super.dismiss();
            }

        }
        , 0L);
    }

    /**
     * Builds the launch intent for this class; the fragment form uses the fragment's activity as
     * context and remembers the fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<LicenseDescriptionsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LicenseDescriptionsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LicenseDescriptionsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A remembered fragment starts the screen so the result goes back to that fragment;
         * otherwise an Activity context starts it for a result with any options set, and a plain
         * Context can only start it without a result.
         */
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

    }

}
