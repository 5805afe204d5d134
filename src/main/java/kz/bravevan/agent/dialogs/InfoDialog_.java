/*
 * Wires InfoDialog up at runtime through AndroidAnnotations. onCreate injects preferences, string
 * resources, the application and the permissions service, copies the title, text and button-hiding
 * extras, then sets the dialog_info layout so onViewChanged binds the two text views and the
 * buttons before running afterBaseViews and afterViews. Callers open it through the static intent
 * methods and their chained builder. Progress and dismiss calls are moved onto the UI thread, and
 * request code 124 results go to resultNewFunctionality.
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

public final class InfoDialog_
        extends InfoDialog
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra keys read by injectExtras_; each field changes only when its key is present.
     */
    public static final String M_TEXT_RES_EXTRA = "mTextRes";
    public static final String M_TITLE_EXTRA = "mTitle";
    public static final String M_TEXT_EXTRA = "mText";
    public static final String HIDE_SUBMIT_BUTTONS_EXTRA = "hideSubmitButtons";
    /**
     * Receives this dialog as listener in init_ and notifies it whenever content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this dialog's notifier; the previous
        // notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set last, so the fields read by afterViews already hold their extras when onViewChanged
        // fires.
        setContentView(R.layout.dialog_info);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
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
        injectExtras_();
    }

    @Override
    public void setContentView(final int layoutResID) {
        // super runs first so the views exist before onViewChanged looks them up.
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
     * Typical use: InfoDialog_.intent(ctx).mTitle(R.string.x).mText(s).startForResult(code).
     */
    public static InfoDialog_.IntentBuilder_ intent(Context context) {
        return new InfoDialog_.IntentBuilder_(context);
    }

    public static InfoDialog_.IntentBuilder_ intent(Fragment supportFragment) {
        return new InfoDialog_.IntentBuilder_(supportFragment);
    }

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
        // Assigned without null checks, so afterViews needs both ids present in the layout.
        mDialogTitle = ((TextView) hasViews.internalFindViewById(R.id.dialog_title));
        mDialogText = ((TextView) hasViews.internalFindViewById(R.id.dialog_text));
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_close = hasViews.internalFindViewById(R.id.close);
        View view_ok = hasViews.internalFindViewById(R.id.dialog_ok);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InfoDialog_.this.finishActivity(view);
                }
            });
        }
        // Because of the replacement below, tapping close also calls ok and finishes with
        // RESULT_OK, the same as the OK button.
        if (view_close != null) {
            view_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InfoDialog_.this.close();
                }
            });
            // The second listener replaces the first one
            view_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InfoDialog_.this.ok();
                }
            });
        }
        if (view_ok != null) {
            view_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InfoDialog_.this.ok();
                }
            });
        }
        // afterViews runs after base setup and reads mTitle, mText, mTextRes and
        // hideSubmitButtons, which injectExtras_ has already filled.
        afterBaseViews();
        afterViews();
    }

    private void injectExtras_() {
        // No extras at all leaves every field at its default: no title or text and the buttons
        // shown.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(M_TITLE_EXTRA)) {
                // The title and text resource ids are read as Serializable Integer, matching the
                // builder, which passes Integer objects.
                mTitle = ((Integer) extras_.getSerializable(M_TITLE_EXTRA));
            }
            if (extras_.containsKey(M_TEXT_RES_EXTRA)) {
                mTextRes = ((Integer) extras_.getSerializable(M_TEXT_RES_EXTRA));
            }
            if (extras_.containsKey(M_TEXT_EXTRA)) {
                mText = extras_.getString(M_TEXT_EXTRA);
            }
            if (extras_.containsKey(HIDE_SUBMIT_BUTTONS_EXTRA)) {
                hideSubmitButtons = extras_.getBoolean(HIDE_SUBMIT_BUTTONS_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent is injected again; a key it lacks keeps the earlier value.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 124 reaches resultNewFunctionality; other codes stop at the superclass.
        if (requestCode == 124) {
            resultNewFunctionality(resultCode, data);
        }
    }

    @Override
    public void showProgress(final int title) {
        // Posts the superclass call to the UI thread with zero delay, so background callers can
        // use it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                InfoDialog_.super.showProgress(title);
            }
        }, 0L);
    }

    @Override
    public void hideProgress(final int res_info) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                InfoDialog_.super.hideProgress(res_info);
            }
        }, 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                InfoDialog_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                InfoDialog_.super.dismiss();
            }
        }, 0L);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<InfoDialog_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, InfoDialog_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), InfoDialog_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment launch takes priority; otherwise an Activity context launches for result
            // with lastOptions, and any other context starts without a result.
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

        public InfoDialog_.IntentBuilder_ mTitle(Integer mTitle) {
            // Boxed Integer keeps the extra Serializable, which is how injectExtras_ reads it
            // back.
            return super.extra(M_TITLE_EXTRA, mTitle);
        }

        public InfoDialog_.IntentBuilder_ mTextRes(Integer mTextRes) {
            return super.extra(M_TEXT_RES_EXTRA, mTextRes);
        }

        public InfoDialog_.IntentBuilder_ mText(String mText) {
            return super.extra(M_TEXT_EXTRA, mText);
        }

        public InfoDialog_.IntentBuilder_ hideSubmitButtons(boolean hideSubmitButtons) {
            return super.extra(HIDE_SUBMIT_BUTTONS_EXTRA, hideSubmitButtons);
        }

    }

}
