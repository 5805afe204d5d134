/*
 * Concrete activity for the document list dialog that fills fields, binds views and moves progress
 * and dismiss calls onto the main thread. onCreate swaps in its own view notifier, and init_ fills
 * the fields and registers this object as the listener. It then restores the previous notifier and
 * sets the layout. Setting any content view fires onViewChanged, which binds views and then runs
 * afterBaseViews and afterViews in that order. IntentBuilder_ launches it from a Context or a
 * Fragment.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseDocumentDialog_
    extends ChooseDocumentDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; only listeners registered while it is the current notifier hear about
     * view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean cache keyed by class; it starts empty and only putBean fills it.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the registration inside init_ lands on it
        // rather than on some other object's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the inherited fields are already set when the base
        // class's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back whatever notifier was current before, so registrations made later elsewhere do
        // not attach to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after super.onCreate; the overridden setContentView then fires onViewChanged, so
        // views are bound only once the layout exists.
        setContentView(R.layout.dialog_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if the caller's type does not match the real view, the
        // ClassCastException appears where the result is used.
        return ((T) findViewById(id));
    }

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
        super.setContentView(layoutResID);
        // Notifying after the layout is attached lets the listener's findViewById calls find the
        // new views.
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

    public static ChooseDocumentDialog_ .IntentBuilder_ intent(Context context) {
        return new ChooseDocumentDialog_ .IntentBuilder_(context);
    }

    public static ChooseDocumentDialog_ .IntentBuilder_ intent(Fragment fragment) {
        return new ChooseDocumentDialog_ .IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        // Returns null for any class that was never stored with putBean.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Only the back button is null-checked below; the list, icon and title are taken as they
        // come, null if the layout lacks their ids.
        mTimeList = ((ListView) hasViews.internalFindViewById(R.id.dialog_order_time_list));
        mIcon = ((ImageView) hasViews.internalFindViewById(R.id.dialog_list_icon));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.dialog_list_title));
        {
            View view = hasViews.internalFindViewById(R.id.back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hands the clicked view to finishActivity.
                        ChooseDocumentDialog_ .this.finishActivity(view);
                    }
                }
                );
            }
        }
        // Base-class setup runs first, so afterViews can rely on whatever afterBaseViews prepared.
        afterBaseViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 124 is routed to resultNewFunctionality; every other code reaches
            // only the superclass handler.
            case 124 : {
                resultNewFunctionality(resultCode, data);
                break;
            }
        }
    }

    @Override
    public void showProgress(final int title) {
        // Posts the work to the main thread with no delay, so this can be called from a background
        // thread; the base method runs later, not before this returns.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Qualified super call reaches the base implementation instead of re-entering this
                // override and posting again forever.
                ChooseDocumentDialog_.super.showProgress(title);
            }
        }, 0);
    }

    @Override
    public void hideProgress(final int resInfo) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseDocumentDialog_.super.hideProgress(resInfo);
            }
        }, 0);
    }

    @Override
    public void hideProgress() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseDocumentDialog_.super.hideProgress();
            }
        }, 0);
    }

    @Override
    public void dismiss() {
        // Dismissal is queued on the main thread the same way, so it happens after any UI work
        // already posted.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseDocumentDialog_.super.dismiss();
            }
        }, 0);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChooseDocumentDialog_ .IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; when present, startForResult launches through the
         * fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChooseDocumentDialog_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ChooseDocumentDialog_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launching through the fragment sends the result to that fragment's onActivityResult
            // rather than the host activity's.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            }
        else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                }
        else {
                    // A plain Context cannot receive results, so the request code is dropped and
                    // the screen is started without one.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
