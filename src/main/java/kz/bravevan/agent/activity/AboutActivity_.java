/*
 * Concrete form of the About screen that wires in its dependencies and view bindings. It also
 * sends the progress and dismiss calls to the main thread. During onCreate it fills the
 * preferences, string resources, application and service fields. It then sets the layout, which
 * makes the view-change notifier call onViewChanged to bind views and click handlers. A nested
 * intent builder starts this screen from a context or from a support fragment.
 */
package kz.bravevan.agent.activity;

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
import kz.bravevan.agent.service.SiteURLService_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutActivity_ extends AboutActivity implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Per-instance notifier that onViewChanged is registered with, and that fires whenever content
     * is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean registry keyed by class. getBean returns null for a class that was never put, and
     * putBean replaces any earlier bean of the same class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap();

    public AboutActivity_() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made current so that registrations made while init_ runs go to it. The
        // previous notifier is put back after super.onCreate, so other components are not
        // affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // init_ must run before super.onCreate, because BaseActivity.onCreate reads ps,
        // preferences and application right away and would find them unset.
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout ends in notifyViewChanged, which calls onViewChanged. Views are bound
        // only after this line.
        this.setContentView(R.layout.about);
    }

    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        this.preferences = new Preferences_(this);
        // Registers with the notifier made current in onCreate, meaning this instance's own
        // notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.agentDefault = resources_.getString(R.string.pref_default);
        this.mSiteUrl = resources_.getString(R.string.site);
        this.mCopyright = resources_.getString(R.string.about_copyright);
        this.mVersion = resources_.getString(R.string.about_version);
        this.application = AdvanceAgentApplication_.getInstance();
        this.ps = PermissionsService_.getInstance_(this);
        this.siteURLService = SiteURLService_.getInstance_(this);
    }

    /**
     * Every setContentView overload notifies listeners, so views are rebound whatever way content
     * is set.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AboutActivity_.IntentBuilder_ intent(Context context) {
        return new AboutActivity_.IntentBuilder_(context);
    }

    public static AboutActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new AboutActivity_.IntentBuilder_(supportFragment);
    }

    public <T> T getBean(Class<T> beanClass) {
        return (T) this.beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        this.beans_.put(beanClass, bean);
    }

    /**
     * Binds the two text views and attaches click handlers. A view missing from the layout is
     * skipped rather than given a handler. The base hook afterBaseViews runs before afterViews, so
     * base-level view adjustments are done first.
     */
    public void onViewChanged(HasViews hasViews) {
        this.mVersionTextView = (TextView) hasViews.internalFindViewById(R.id.about_version);
        this.mCopyrightTextView = (TextView) hasViews.internalFindViewById(R.id.about_copyright);
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_site = hasViews.internalFindViewById(R.id.about_site);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AboutActivity_.this.finishActivity(view);
                }
            });
        }

        if (view_site != null) {
            view_site.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AboutActivity_.this.goToSite();
                }
            });
        }

        this.afterBaseViews();
        this.afterViews();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 124 matches the request code used by requestNewFunctionality in BaseActivity. Only that
        // result is sent on, and it may open the site.
        if(requestCode == 124) {
            this.resultNewFunctionality(resultCode, data);
        }

    }

    /**
     * Each progress and dismiss override hands the base implementation to UiThreadExecutor with no
     * delay, so callers on worker threads still reach the UI on the main thread.
     */
    public void showProgress(final int title) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                AboutActivity_.super.showProgress(title);
            }
        }, 0L);
    }

    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                AboutActivity_.super.hideProgress(resInfo);
            }
        }, 0L);
    }

    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                AboutActivity_.super.hideProgress();
            }
        }, 0L);
    }

    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                AboutActivity_.super.dismiss();
            }
        }, 0L);
    }

    /**
     * Builds the intent for this screen. It remembers a fragment when started from one, so that
     * results go back to that fragment.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<AboutActivity_.IntentBuilder_> {
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AboutActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AboutActivity_.class);
            this.fragmentSupport_ = fragment;
        }

        /**
         * Results go to the fragment when there is one, otherwise to the activity context along
         * with any stored launch options. A context that is not an Activity cannot take a result,
         * so the screen is started plainly and requestCode goes unused.
         */
        public PostActivityStarter startForResult(int requestCode) {
            if (this.fragmentSupport_ != null) {
                this.fragmentSupport_.startActivityForResult(this.intent, requestCode);
            } else if (this.context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
            } else {
                this.context.startActivity(this.intent);
            }

            return new PostActivityStarter(this.context);
        }
    }
}
