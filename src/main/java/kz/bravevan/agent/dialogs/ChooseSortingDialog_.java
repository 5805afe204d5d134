/*
 * Hooks ChooseSortingDialog into the AndroidAnnotations runtime. onCreate fills the injected
 * fields and inflates the sorting layout. The view-changed callback that follows binds the radio
 * groups, check box and headers, attaches up to four click handlers, then calls afterBaseViews and
 * afterViews. Progress and dismiss calls are posted to the main thread, and results for request
 * code 124 go to resultNewFunctionality. The nested IntentBuilder_ starts the screen from an
 * activity, a fragment or a plain context.
 */
package kz.bravevan.agent.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public final class ChooseSortingDialog_ extends ChooseSortingDialog implements BeanHolder, HasViews, OnViewChangedListener {


    /**
     * Per-instance notifier: onViewChanged only fires for listeners registered on it, and init_
     * registers this object while this notifier is the current one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean/putBean with one object per class key; a second put for the same class
     * replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier as the current one for init_ and super.onCreate, so
        // registerOnViewChangedListener attaches to it and not to whatever notifier was active
        // before; the previous one is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the injected fields are already assigned when the base
        // class's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Has to come after the notifier setup: the overridden setContentView calls
        // notifyViewChanged, which reaches onViewChanged only because init_ registered this
        // instance.
        setContentView(R.layout.reports_sorting_fragment);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast, so T is whatever the caller expects; asking for the wrong widget type
        // fails with ClassCastException at the call site, and an id missing from the layout yields
        // null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        // Registers with whichever notifier is current, which during onCreate is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload notifies only after the base call, so lookups see the new
        // content; setting content again rebinds every field and listener.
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

    public static ChooseSortingDialog_.IntentBuilder_ intent(Context context) {
        return new ChooseSortingDialog_.IntentBuilder_(context);
    }

    public static ChooseSortingDialog_.IntentBuilder_ intent(Fragment fragment) {
        return new ChooseSortingDialog_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Yields null when nothing was put for that class.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These casts have no null checks, so a layout lacking one of these ids leaves that field
        // null rather than failing here.
        orderOrRealisation = (RadioGroup) hasViews.internalFindViewById(R.id.order_or_realisation);
        moreOrLess = (RadioGroup) hasViews.internalFindViewById(R.id.more_less);
        radioOrder = (RadioButton) hasViews.internalFindViewById(R.id.radio_order);
        radioRealisation = (RadioButton) hasViews.internalFindViewById(R.id.radio_realisation);
        radioFromLess = (RadioButton) hasViews.internalFindViewById(R.id.radio_from_less);
        radioFromMore = (RadioButton) hasViews.internalFindViewById(R.id.radio_from_more);
        defaultSetCheckBox = (CheckBox) hasViews.internalFindViewById(R.id.default_set_check_box);
        headerMoreLess = (TextView) hasViews.internalFindViewById(R.id.header_more_less);
        headerOrderRealisation = (TextView) hasViews.internalFindViewById(R.id.header_order_realisation);
        View view_back_ = hasViews.internalFindViewById(R.id.back);
        View view_close_ = hasViews.internalFindViewById(R.id.close);
        View view_cancel_btn_ = hasViews.internalFindViewById(R.id.cancel_button);
        View view_g_apply_ = hasViews.internalFindViewById(R.id.apply_sorting);
        // Click targets are optional: a listener is attached only if the layout contains that id.
        if (view_back_ != null) {
            view_back_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChooseSortingDialog_.this.finishActivity(view);
                }
            });
        }
        if (view_close_ != null) {
            view_close_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChooseSortingDialog_.this.close();
                }
            });
        }
        if (view_cancel_btn_ != null) {
            view_cancel_btn_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChooseSortingDialog_.this.closeDialog();
                }
            });
        }
        if (view_g_apply_ != null) {
            view_g_apply_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChooseSortingDialog_.this.applySorting();
                }
            });
        }
        // Both hooks run after every field and listener is bound, the base-class hook first, so
        // afterViews can rely on all of them.
        afterBaseViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handling always runs; only request code 124 is also forwarded with its result
        // code and data, and any other code stops here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 124:
                resultNewFunctionality(resultCode, data);
                break;
        }
    }

    @Override
    public void showProgress(int resId) {
        // Posts the base call to the main thread with no delay, so background threads may call it;
        // it runs after this method has returned.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseSortingDialog_.super.showProgress(resId);
            }
        }, 0L);
    }

    @Override
    public void hideProgress(int resId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseSortingDialog_.super.hideProgress(resId);
            }
        }, 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseSortingDialog_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    public void dismiss() {
        // Dismissal is posted the same way, so code after a dismiss() call still runs before the
        // dialog closes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseSortingDialog_.super.dismiss();
            }
        }, 0L);
    }

    /**
     * Builds the launch intent for this class; fragmentSupport_ is set only by the fragment
     * constructor and decides the launch route in startForResult.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChooseSortingDialog_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity supplies the context the intent is built with.
            super(fragment.getActivity(), ChooseSortingDialog_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launching through the fragment delivers the result to the fragment's own
            // onActivityResult.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    // A context that isn't an Activity can't receive a result, so the request code
                    // is dropped and the screen is started plainly.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
