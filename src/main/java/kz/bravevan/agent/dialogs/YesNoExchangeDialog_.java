/*
 * Sets up the exchange variant of the yes/no dialog. It uses the same dialog_yes_no layout, launch
 * extras and helpers, and also keeps its close button in the closeBtn field. onCreate installs
 * this instance's view notifier while init_ fills preferences, resource strings, services and
 * extras, then the parent's onCreate runs and the notifier is restored. Setting the content view
 * triggers onViewChanged, which binds views and listeners and then calls afterBaseViews,
 * afterViews and afterParentViews in that order. IntentBuilder_ launches the activity with extras
 * under the keys injectExtras_ reads, and progress and dismiss calls are posted to the main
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.callbacks.YesNoCallback;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class YesNoExchangeDialog_
    extends YesNoExchangeDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{
    /**
     * This instance's notifier. The listener registered in init_ lands here, and each
     * setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Objects stored through putBean, keyed by class; a second put for the same class overwrites
     * the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap< Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration inside init_ targets the current notifier, so this one is swapped in first
        // and the previous one restored right after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fills fields and extras before the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Still reaches onViewChanged after the restore, because setContentView notifies this
        // instance's own notifier.
        setContentView(R.layout.dialog_yes_no);
    }

    /**
     * Lookup used by onViewChanged through HasViews; it yields null for an id absent from the
     * layout.
     */
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // agentDefault and mSiteUrl are reloaded from string resources on every creation,
        // independent of the extras.
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the parent has replaced the content, so bindings point at the new
        // views.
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
     * Example: intent(context).mTitleStr(text).mTransferData(data).startForResult(code) stores
     * both values under "mTitleStr" and "mTransferData" for injectExtras_ to read back.
     */
    public static YesNoExchangeDialog_.IntentBuilder_ intent(Context context) {
        return new YesNoExchangeDialog_.IntentBuilder_(context);
    }

    public static YesNoExchangeDialog_.IntentBuilder_ intent(Fragment supportFragment) {
        return new YesNoExchangeDialog_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        // Returns null if no bean was stored for the class; the unchecked cast relies on putBean's
        // matching types.
        return ((T) beans_.get(clazz));
    }

    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mDialogTitle = ((TextView) hasViews.internalFindViewById(R.id.dialog_title));
        mDialogTextWrapper = ((LinearLayout) hasViews.internalFindViewById(R.id.dialog_text_wrapper));
        mDialogText = ((TextView) hasViews.internalFindViewById(R.id.dialog_text));
        // Kept as a field rather than a local. The cast requires the layout's close view to be an
        // ImageView, and if it is missing, closeBtn stays null and gets no listener.
        closeBtn = ((ImageView) hasViews.internalFindViewById(R.id.close));
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_yes = hasViews.internalFindViewById(R.id.dialog_yes);
        View view_no = hasViews.internalFindViewById(R.id.dialog_no);
        // back routes to finishActivity, closeBtn to close(), and the answer buttons to yes() and
        // no(); each listener is attached only if its view was found.
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    YesNoExchangeDialog_.this.finishActivity(view);
                }
            }
            );
        }
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    YesNoExchangeDialog_.this.close();
                }
            });
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    YesNoExchangeDialog_.this.close();
                }
            });
        }
        if (view_yes != null) {
            view_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    YesNoExchangeDialog_.this.yes();
                }
            });
        }
        if (view_no != null) {
            view_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    YesNoExchangeDialog_.this.no();
                }
            });
        }
        // All three hooks run after binding, in this fixed order, so each later hook starts only
        // when the earlier ones have returned.
        afterBaseViews();
        afterViews();
        afterParentViews();
    }

    private void injectExtras_() {
        Intent intent = this.getIntent();
        Bundle extras_ = intent.getExtras();
        // With no extras bundle, every field keeps its current value; with a bundle, only the keys
        // present overwrite fields.
        if (extras_ != null) {
            if (extras_.containsKey(M_TITLE_EXTRA)) {
                // Title and body ids come back as serialized Integer values; the string title is
                // read with getString.
                mTitle = ((Integer) extras_.getSerializable(M_TITLE_EXTRA));
            }
            if (extras_.containsKey(M_TITLE_STR_EXTRA)) {
                mTitleStr = extras_.getString(M_TITLE_STR_EXTRA);
            }
            if (extras_.containsKey(M_TEXT_EXTRA)) {
                mText = ((Integer) extras_.getSerializable(M_TEXT_EXTRA));
            }
            if (extras_.containsKey(M_TRANSFER_DATA_EXTRA)) {
                mTransferData = ((Serializable) extras_.getSerializable(M_TRANSFER_DATA_EXTRA));
            }
            if (extras_.containsKey(M_YES_NO_CALLBACK_EXTRA)) {
                // The callback extra is read back with a cast to YesNoCallback, so the sender must
                // store an object of that type under this key.
                mYesNoCallback = ((YesNoCallback) extras_.getSerializable(M_YES_NO_CALLBACK_EXTRA));
            }
        }
    }

    public void setIntent(Intent newIntent) {
        // Re-reads extras from the new intent into the fields without calling the view hooks
        // again, so the visible text is unchanged.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 124 gets extra handling through resultNewFunctionality; other codes
        // fall through after the parent's handling.
        switch (requestCode) {
            case 124:
                resultNewFunctionality(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProgress(final int title) {
        // Posts the parent call to the main thread with no delay, so any thread may call it but it
        // may run after this returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                YesNoExchangeDialog_.super.showProgress(title);
            }
        }
        , 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        // Same main-thread hand-off, passing the resource id to the parent's hideProgress.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                YesNoExchangeDialog_.super.hideProgress(resInfo);
            }
        }
        , 0L);
    }

    @Override
    public void hideProgress() {
        // No-argument hide goes through the same main-thread posting.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                YesNoExchangeDialog_.super.hideProgress();
            }
        }
        , 0L);
    }

    @Override
    public void dismiss() {
        // Dismissal is posted to the main thread as well.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                YesNoExchangeDialog_.super.dismiss();
            }
        }
        , 0L);
    }

    /**
     * Builds an intent aimed at this class, collects extras and starts the activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Non-null only when built from a fragment, which then receives the result.
         */
        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, YesNoExchangeDialog_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity is the context used to build the intent.
            super(fragment.getActivity(), YesNoExchangeDialog_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result in its own onActivityResult. An Activity context starts
            // for a result with any builder options. Any other context starts the activity
            // plainly, dropping requestCode, so no result is returned.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ mTitle(Integer mTitle) {
            // Literal keys must stay equal to the M_*_EXTRA constants below, or injectExtras_ will
            // not find the value.
            return super.extra("mTitle", mTitle);
        }

        public IntentBuilder_ mTitleStr(String mTitleStr) {
            return super.extra("mTitleStr", mTitleStr);
        }

        public IntentBuilder_ mText(Integer mText) {
            return super.extra("mText", mText);
        }

        public IntentBuilder_ mTransferData(Serializable mTransferData) {
            return super.extra("mTransferData", mTransferData);
        }

        public IntentBuilder_ mYesNoCallback(YesNoCallback mYesNoCallback) {
            return super.extra("mYesNoCallback", mYesNoCallback);
        }

    }
    /**
     * Keys injectExtras_ looks up; each equals the name of the field it fills.
     */
    public final static String M_TITLE_EXTRA = "mTitle";
    public final static String M_TITLE_STR_EXTRA = "mTitleStr";
    public final static String M_TEXT_EXTRA = "mText";
    public final static String M_TRANSFER_DATA_EXTRA = "mTransferData";
    public final static String M_YES_NO_CALLBACK_EXTRA = "mYesNoCallback";

}
