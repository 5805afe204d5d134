/*
 * Wires the yes/no dialog activity to its layout, its launch extras and its helper objects.
 * onCreate installs this instance's view notifier while init_ sets the preferences, resource
 * strings, application and permission service and copies intent extras into fields. It then runs
 * the parent's onCreate and restores the previous notifier. Setting the content view fires
 * onViewChanged, which looks up views, attaches click handlers and only then runs afterBaseViews
 * and afterViews, so both see bound views and loaded extras. IntentBuilder_ stores extras under
 * the same keys injectExtras_ reads, and progress and dismiss calls are handed to the main thread.
 */
package kz.bravevan.agent.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public final class YesNoDialog_ extends YesNoDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance. init_ registers the activity on it while it is the current
     * notifier, and every setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Objects stored through putBean, one per class key; a later put for the same class replaces
     * the earlier value.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap< Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ goes to whichever notifier is current. This one
        // must therefore be installed first, and the previous one put back once creation is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the parent's onCreate, so fields and extras are already set when that runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after the notifier is restored still reaches onViewChanged, because
        // setContentView fires this instance's own notifier directly.
        setContentView(R.layout.dialog_yes_no);
    }

    /**
     * Lets onViewChanged find views through the HasViews interface; the result is null when the id
     * is not in the current layout.
     */
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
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
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the parent has set the content, so the lookups in
        // onViewChanged search the new layout.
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
     * Launch entry point. For example, intent(context).mTitle(id).mText(id).startForResult(code)
     * stores both values under the "mTitle" and "mText" keys, which injectExtras_ reads back into
     * the fields.
     */
    public static YesNoDialog_.IntentBuilder_ intent(Context context) {
        return new YesNoDialog_.IntentBuilder_(context);
    }

    public static YesNoDialog_.IntentBuilder_ intent(Fragment supportFragment) {
        return new YesNoDialog_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        // Returns null when nothing was stored for the class. The unchecked cast depends on
        // putBean accepting only a value of the matching type.
        return ((T) beans_.get(clazz));
    }

    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The three text fields are assigned whatever the lookup returns, while each clickable
        // view below gets a listener only if it was found.
        mDialogTitle = ((TextView) hasViews.internalFindViewById(R.id.dialog_title));
        mDialogTextWrapper = ((LinearLayout) hasViews.internalFindViewById(R.id.dialog_text_wrapper));
        mDialogText = ((TextView) hasViews.internalFindViewById(R.id.dialog_text));
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_close = hasViews.internalFindViewById(R.id.close);
        View view_yes = hasViews.internalFindViewById(R.id.dialog_yes);
        View view_no = hasViews.internalFindViewById(R.id.dialog_no);
        // back routes to finishActivity, close to close(), and the two answer buttons to yes() and
        // no().
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    YesNoDialog_.this.finishActivity(view);
                }

            }
            );
        }
        if (view_close != null) {
            view_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    YesNoDialog_.this.close();
                }

            });
            view_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    YesNoDialog_.this.close();
                }

            }
            );
        }
        if (view_yes != null) {
            view_yes.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    YesNoDialog_.this.yes();
                }

            }
            );
        }
        if (view_no != null) {
            view_no.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    YesNoDialog_.this.no();
                }

            }
            );
        }
        // Runs only after every view is bound and every listener is attached, with afterBaseViews
        // before afterViews, so the title and body set in afterViews go into bound views.
        afterBaseViews();
        afterViews();
    }

    private void injectExtras_() {
        Intent intent = this.getIntent();
        Bundle extras_ = intent.getExtras();
        // A field changes only when its key is present, so a missing extra keeps the field's
        // current value instead of resetting it to null.
        if (extras_!= null) {
            if (extras_.containsKey(M_TITLE_EXTRA)) {
                // Resource ids for the title and body are read back as serialized Integer values;
                // the string title is read with getString.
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
                mYesNoCallback = ((YesNoCallback) extras_.getSerializable(M_YES_NO_CALLBACK_EXTRA));
            }
        }
    }

    public void setIntent(Intent newIntent) {
        // Replaces the intent and re-reads its extras into the fields. afterViews is not called
        // again, so the text already on screen stays as it was.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 124 is passed to resultNewFunctionality together with the result code and
        // data; any other code gets only the parent's handling.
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
        // Posts the parent's showProgress to the main thread with an empty task id and zero delay.
        // It can therefore be called from any thread, but may run after this method returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                YesNoDialog_.super.showProgress(title);
            }
        }
        , 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        // Same main-thread hand-off as showProgress, keeping the given resource id for the parent
        // call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                YesNoDialog_.super.hideProgress(resInfo);
            }
        }
        , 0L);
    }

    @Override
    public void hideProgress() {
        // Hides progress through the same main-thread hand-off, using the parent's no-argument
        // variant.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                YesNoDialog_.super.hideProgress();
            }
        }
        , 0L);
    }

    @Override
    public void dismiss() {
        // Dismissal is also posted to the main thread, so it may happen after this call returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                YesNoDialog_.super.dismiss();
            }
        }
        , 0L);
    }

    /**
     * Builds an intent aimed at this class, collects the extras and starts the activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; when present, the result is delivered to that
         * fragment.
         */
        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, YesNoDialog_.class );
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity is the context used to build the intent.
            super(fragment.getActivity(), YesNoDialog_.class );
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result in its own onActivityResult. An Activity context
            // starts for a result, passing any options set on the builder. Any other context
            // starts the activity plainly, so requestCode is ignored and no result comes back.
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
            // These literal keys equal the M_*_EXTRA constants below. If a key is renamed in only
            // one place, the dialog leaves that field unset.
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
     * Keys read by injectExtras_; each one equals the name of the field it fills.
     */
    public final static String M_TITLE_EXTRA = "mTitle";
    public final static String M_TITLE_STR_EXTRA = "mTitleStr";
    public final static String M_TEXT_EXTRA = "mText";
    public final static String M_TRANSFER_DATA_EXTRA = "mTransferData";
    public final static String M_YES_NO_CALLBACK_EXTRA = "mYesNoCallback";

}
