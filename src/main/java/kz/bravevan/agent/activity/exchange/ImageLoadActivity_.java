/*
 * Prepares ImageLoadActivity for the exchange_load layout. onCreate fills inherited fields from
 * resources and shared services, then sets the layout. Setting the layout makes the notifier call
 * onViewChanged, which binds views, attaches click handlers and runs afterBaseViews,
 * abstractAfterViews and afterViews in that order. The progress and parser callbacks are posted to
 * the main thread before the inherited versions run, so any thread may call them. IntentBuilder_
 * builds the intent for this class and starts it from a context or a support fragment.
 */
package kz.bravevan.agent.activity.exchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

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

public final class ImageLoadActivity_
        extends ImageLoadActivity
        implements HasViews, OnViewChangedListener, BeanHolder
{
    /**
     * Notifier owned by this instance: init_ registers the activity with it, and each
     * setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans kept by class for BeanHolder, at most one per class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's one so that the registration inside
        // init_ lands here. init_ runs before super.onCreate, so the base onCreate already sees
        // the preferences, strings and services. The previous notifier is put back once
        // super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the swap is undone. This call reaches the override below,
        // which fires onViewChanged, so views and the after-view hooks are ready only once this
        // line returns.
        setContentView(R.layout.exchange_load);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when the id is not in the current layout, which is what the null checks in
        // onViewChanged rely on.
        return findViewById(id);
    }

    /**
     * Fills inherited fields: a Preferences_ wrapper over this context, four strings from
     * resources, the application instance and the permissions service. It also registers this
     * activity as a view listener on whichever notifier is current, which onCreate has set
     * beforehand.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        mBugEmail = resources_.getString(R.string.about_bug_report);
        mTitleDialog = resources_.getString(R.string.exchange_email_send);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // super goes first so the views exist when the listener looks them up.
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

    /**
     * Static entry points; the fragment form makes the result go back to that fragment.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast that returns null when no bean was stored for the class; putBean replaces
        // any earlier bean of the same class.
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // A cast throws ClassCastException if the layout holds another widget type under one of
        // these ids; a missing id leaves the field null.
        mLoadLog = ((ImageButton) hasViews.internalFindViewById(R.id.exchange_load_store_log));
        mScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.exchange_load_scroll));
        mContainerView = ((LinearLayout) hasViews.internalFindViewById(R.id.exchange_load_container));
        View view_back = hasViews.internalFindViewById(R.id.back);
        // The back view and the log button get handlers only if they are present: back closes
        // through finishActivity, and the log button calls loadLog.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageLoadActivity_.this.finishActivity(view);
                }
            });
        }
        if (mLoadLog!= null) {
            mLoadLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageLoadActivity_.this.loadLog();
                }
            });
        }
        // The hooks run only after the fields above are set, in the order base, abstract layer,
        // then this subclass's afterViews.
        afterBaseViews();
        abstractAfterViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super sees every result first; only request code 124 also goes to
        // resultNewFunctionality, and other codes get nothing more here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 124 :
                resultNewFunctionality(resultCode, data);
                break;
        }
    }

    @Override
    public void showProgress(final int title) {
        // The Runnable is posted to the main looper rather than run inline, so the call returns at
        // once and the inherited showProgress runs later on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ImageLoadActivity_.super.showProgress(title);
            }
        }, 0);
    }

    @Override
    public void hideProgress(final int resInfo) {
        // resInfo is captured as final so the posted Runnable can pass it on unchanged.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ImageLoadActivity_.super.hideProgress(resInfo);
            }
        }, 0);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ImageLoadActivity_.super.hideProgress();
            }
        }, 0);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ImageLoadActivity_.super.dismiss();
            }
        }, 0);
    }

    /**
     * Calls made one after another from a single thread are queued and run in that order, so
     * start, warnings, errors and end keep their sequence on screen.
     */
    @Override
    public void startParser(final String path) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ImageLoadActivity_.super.startParser(path);
            }
        }, 0);
    }

    @Override
    public void endParser() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ImageLoadActivity_.super.endParser();
            }
        }, 0);
    }

    @Override
    public void end() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ImageLoadActivity_.super.end();
            }
        }, 0);
    }

    @Override
    public void errorParser(final String path) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ImageLoadActivity_.super.errorParser(path);
            }
        }, 0);
    }

    @Override
    public void warnParser(final String path) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ImageLoadActivity_.super.warnParser(path);
            }
        }, 0);
    }

    /**
     * Builds the intent that opens ImageLoadActivity_; extras and options go through the inherited
     * ActivityIntentBuilder methods.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<ImageLoadActivity_.IntentBuilder_> {

        /**
         * Set only by the fragment constructor, and it picks which startForResult branch runs.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ImageLoadActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment should be attached when
            // the builder is made.
            super(fragment.getActivity(), ImageLoadActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment start sends the result to that fragment; lastOptions are used only in the
            // Activity branch.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if ((context instanceof Activity)) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    // A plain Context cannot receive results, so the request code is dropped and
                    // no onActivityResult follows.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
