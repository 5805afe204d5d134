/*
 * Final subclass of AbstractBottomSheetDialog that fills its fields and hooks its views through
 * AndroidAnnotations. onCreate sets preferences, two string resources, the application and the
 * permissions service before the base onCreate runs. Each setContentView variant then notifies
 * this instance's listener. That listener attaches click handlers to the back and close views and
 * calls afterBaseViews. Progress and dismiss calls are run through the UI thread executor, a
 * result for request code 124 is passed to resultNewFunctionality, and the nested builder makes
 * intents that start this screen.
 */
package kz.bravevan.agent.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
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

public final class AbstractBottomSheetDialog_
    extends AbstractBottomSheetDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The notifier that init_ registers this instance with; every setContentView override fires it
     * so that onViewChanged can bind views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class for the BeanHolder methods; starts empty.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so that the registerOnViewChangedListener call in
        // init_ lands on it. The previous notifier is put back after the base onCreate, so later
        // registrations by other objects are not attached to this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that preferences, strings, application and ps already hold
        // values while the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.agentDefault = resources_.getString(R.string.pref_default);
        this.mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after the layout is in place lets onViewChanged find the back and close
        // views. The other two overloads do the same.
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

    public static AbstractBottomSheetDialog_ .IntentBuilder_ intent(Context context) {
        return new AbstractBottomSheetDialog_.IntentBuilder_(context);
    }

    public static AbstractBottomSheetDialog_ .IntentBuilder_ intent(Fragment fragment) {
        return new AbstractBottomSheetDialog_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        // Returns null when nothing was stored under clazz.
        return ((T) beans_.get(clazz));
    }

    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        // Either view may be absent from the layout. A null lookup only skips that listener, and
        // afterBaseViews still runs at the end.
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_close = hasViews.internalFindViewById(R.id.close);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AbstractBottomSheetDialog_.this.finishActivity(view);
                }

            }
            );
        }
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AbstractBottomSheetDialog_.this.close();
                }

            }
            );
        }
        afterBaseViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 124 gets extra handling, and it happens after super has seen the
        // result. Other codes go to super alone.
        switch (requestCode) {
            case 124: {
                this.resultNewFunctionality(resultCode, data);
                break;
            }
        }
    }

    @Override
    public void showProgress(final int resInfo) {
        // The call is wrapped in a Runnable and handed to UiThreadExecutor with zero delay, so
        // callers may invoke it from any thread. Both hideProgress overrides and dismiss below
        // follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AbstractBottomSheetDialog_ .super.showProgress(resInfo);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AbstractBottomSheetDialog_ .super.hideProgress(resInfo);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AbstractBottomSheetDialog_ .super.hideProgress();
            }

        }
        , 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AbstractBottomSheetDialog_ .super.dismiss();
            }

        }
        , 0L);
    }

    /**
     * Builds an intent aimed at this screen, starting from either a context or a fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AbstractBottomSheetDialog_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, AbstractBottomSheetDialog_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AbstractBottomSheetDialog_.class);
            // Keeps the fragment so that startForResult can start from it and the result comes
            // back to that fragment.
            fragmentSupport_ = fragment;
        }

        private Fragment fragmentSupport_;

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the start goes through the fragment. With an Activity context, it
            // goes through ActivityCompat with the stored options. Any other context cannot
            // receive results, so the activity is started plainly and requestCode is not used.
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
