/*
 * Hooks ClientProductInfoDialog into the AndroidAnnotations runtime and passes its display options
 * through intent extras. IntentBuilder_ writes the title, text resource, text and hide-buttons
 * flag under the four key constants. injectExtras_ reads them back into fields from init_ before
 * super.onCreate, and again whenever setIntent replaces the intent. Inflating the layout then
 * triggers onViewChanged, which binds the title and text views and the back, close and OK click
 * targets before afterBaseViews and afterViews. Progress and dismiss calls are posted to the main
 * thread.
 */
package kz.bravevan.agent.dialogs;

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

public final class ClientProductInfoDialog_ extends ClientProductInfoDialog implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra keys used by both IntentBuilder_ (writing) and injectExtras_ (reading), so the two
     * sides always agree as long as these constants are the only place the strings appear.
     */
    public static final String HIDE_SUBMIT_BUTTONS_EXTRA = "hideSubmitButtons";
    public static final String M_TEXT_EXTRA = "mText";
    public static final String M_TEXT_RES_EXTRA = "mTextRes";
    public static final String M_TITLE_EXTRA = "mTitle";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while init_ and super.onCreate run, so init_
        // registers on it; the earlier notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here fires onViewChanged through this instance's notifier, binding the views
        // once the extras are already in the fields.
        setContentView(R.layout.dialog_client_products_info);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong expected type fails with ClassCastException where the result is
        // used, and a missing id gives null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        // Extras are injected before super.onCreate, so mTitle, mTextRes, mText and
        // hideSubmitButtons already hold the caller's values when the base onCreate runs.
        injectExtras_();
    }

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

    public static ClientProductInfoDialog_.IntentBuilder_ intent(Context context) {
        return new ClientProductInfoDialog_.IntentBuilder_(context);
    }

    public static ClientProductInfoDialog_.IntentBuilder_ intent(Fragment fragment) {
        return new ClientProductInfoDialog_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Assigned without null checks, so a layout lacking either id leaves that field null.
        mDialogTitle = (TextView) hasViews.internalFindViewById(R.id.dialog_title);
        mDialogText = (TextView) hasViews.internalFindViewById(R.id.dialog_text);
        View view_back_ = hasViews.internalFindViewById(R.id.back);
        View view_close_ = hasViews.internalFindViewById(R.id.close);
        View view_cancel_btn_ = hasViews.internalFindViewById(R.id.dialog_ok);
        if (view_back_ != null) {
            view_back_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientProductInfoDialog_.this.finishActivity(view);
                }
            });
        }
        if (view_close_ != null) {
            view_close_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientProductInfoDialog_.this.close();
                }
            });
            view_close_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientProductInfoDialog_.this.ok();
                }
            });
        }
        // The dialog_ok view triggers ok(), and its listener is set only if the view exists.
        if (view_cancel_btn_ != null) {
            view_cancel_btn_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientProductInfoDialog_.this.ok();
                }
            });
        }
        // Both hooks run after the text views and click handlers are bound, the base-class hook
        // first.
        afterBaseViews();
        afterViews();
    }

    private void injectExtras_() {
        // getExtras returns null for an intent with no extras, which skips injection and keeps
        // every field as it is.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each field is overwritten only when its key is present, so absent extras keep the
            // current value. Example: intent(ctx).mTitle(titleRes).start() sets mTitle only, and
            // mTextRes, mText and hideSubmitButtons keep their defaults.
            if (extras_.containsKey(M_TITLE_EXTRA)) {
                // Read as a Serializable and cast to Integer, so a value stored under this key as
                // another type throws ClassCastException here.
                mTitle = (Integer) extras_.getSerializable(M_TITLE_EXTRA);
            }
            if (extras_.containsKey(M_TEXT_RES_EXTRA)) {
                mTextRes = (Integer) extras_.getSerializable(M_TEXT_RES_EXTRA);
            }
            if (extras_.containsKey(M_TEXT_EXTRA)) {
                mText = extras_.getString(M_TEXT_EXTRA);
            }
            if (extras_.containsKey(HIDE_SUBMIT_BUTTONS_EXTRA)) {
                // Because of the key check, a missing flag leaves hideSubmitButtons unchanged
                // instead of forcing it to false.
                hideSubmitButtons = extras_.getBoolean(HIDE_SUBMIT_BUTTONS_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras after the new intent is stored, so a replacement intent updates the
        // fields; views already on screen are not refreshed by this method.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base always handles the result; request code 124 is also forwarded with its result
        // code and data.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 124:
                resultNewFunctionality(resultCode, data);
                break;
        }
    }

    @Override
    public void showProgress(int resId) {
        // Posted to the main thread with no delay; the base call runs after this method returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ClientProductInfoDialog_.super.showProgress(resId);
            }
        }, 0L);
    }

    @Override
    public void hideProgress(int resId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ClientProductInfoDialog_.super.hideProgress(resId);
            }
        }, 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ClientProductInfoDialog_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    public void dismiss() {
        // Posted like the progress calls, so code after dismiss() runs before the dialog actually
        // closes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ClientProductInfoDialog_.super.dismiss();
            }
        }, 0L);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<ClientProductInfoDialog_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ClientProductInfoDialog_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ClientProductInfoDialog_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Started through the fragment so the result reaches the fragment's onActivityResult.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context can't get results back, so the request code is
                    // dropped.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores one extra under its key constant and returns the builder, so calls
         * can be chained before start or startForResult.
         */
        public IntentBuilder_ mTitle(Integer mTitle) {
            return super.extra(M_TITLE_EXTRA, mTitle);
        }

        public IntentBuilder_ mTextRes(Integer mTextRes) {
            return super.extra(M_TEXT_RES_EXTRA, mTextRes);
        }

        public IntentBuilder_ mText(String mText) {
            return super.extra(M_TEXT_EXTRA, mText);
        }

        /**
         * Stored as a primitive boolean, matching the getBoolean read in injectExtras_.
         */
        public IntentBuilder_ hideSubmitButtons(boolean hideSubmitButtons) {
            return super.extra(HIDE_SUBMIT_BUTTONS_EXTRA, hideSubmitButtons);
        }

    }

}
