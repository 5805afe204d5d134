/*
 * Hooks ChooseStorageDialog into the AndroidAnnotations runtime and supplies its database access.
 * onCreate fills the injected fields, including a StorageDAO taken from an ORMLite helper, then
 * inflates the list layout. The view-changed callback then binds the list, icon, title and back
 * button before afterBaseViews and afterViews run. The helper acquired in init_ is released in
 * onDestroy. Progress and dismiss calls are posted to the main thread, and IntentBuilder_ starts
 * the screen from an activity, a fragment or a plain context.
 */
package kz.bravevan.agent.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.StorageDAO;
import kz.bravevan.agent.db.models.StorageModel;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseStorageDialog_ extends ChooseStorageDialog implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while init_ and super.onCreate run, so the
        // registration in init_ lands on it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier swap; the overridden setContentView triggers onViewChanged
        // through this instance's own notifier.
        setContentView(R.layout.dialog_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong expected type throws ClassCastException at the call site, and a
        // missing id gives null.
        return (T) findViewById(id);
    }

    /**
     * Held from init_ until onDestroy; the DAO is created from it.
     */
    private DBHelper dBHelper_;

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        // OpenHelperManager hands out a shared, reference-counted helper; this acquisition is
        // balanced by releaseHelper in onDestroy.
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            // Runs before super.onCreate, so the DAO exists by the time the base class's onCreate
            // executes.
            mStorageDAO = (StorageDAO) dBHelper_.getDao(StorageModel.class);
        } catch (SQLException e) {
            // On failure the exception is only logged, and creation continues with mStorageDAO
            // unassigned.
            Log.e("ChooseStorageDialog_", "Could not create DAO mStorageDAO", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifies after the base call in every overload, so the view lookups in onViewChanged see
        // the newly set content.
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

    public static ChooseStorageDialog_.IntentBuilder_ intent(Context context) {
        return new ChooseStorageDialog_.IntentBuilder_(context);
    }

    public static ChooseStorageDialog_.IntentBuilder_ intent(Fragment fragment) {
        return new ChooseStorageDialog_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Yields null when no bean was stored for that class.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Assigned without null checks; a layout missing one of these ids leaves the field null.
        mTimeList = (ListView) hasViews.internalFindViewById(R.id.dialog_order_time_list);
        mIcon = (ImageView) hasViews.internalFindViewById(R.id.dialog_list_icon);
        mTitle = (TextView) hasViews.internalFindViewById(R.id.dialog_list_title);
        View view_back_ = hasViews.internalFindViewById(R.id.back);
        // The back handler is attached only if the layout has that view.
        if (view_back_ != null) {
            view_back_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChooseStorageDialog_.this.finishActivity(view);
                }
            });
        }
        // Runs once all fields and the listener are bound, base-class hook first.
        afterBaseViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the base first; request code 124 is additionally passed to
        // resultNewFunctionality.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 124:
                resultNewFunctionality(resultCode, data);
                break;
        }
    }

    @Override
    public void showProgress(int resId) {
        // Posted to the main thread with zero delay, so it runs on the UI thread after this method
        // returns, whichever thread called it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseStorageDialog_.super.showProgress(resId);
            }
        }, 0L);
    }

    @Override
    public void hideProgress(int resId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseStorageDialog_.super.hideProgress(resId);
            }
        }, 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseStorageDialog_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    public void dismiss() {
        // Posted like the progress calls, so the dialog closes only after the current code
        // finishes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseStorageDialog_.super.dismiss();
            }
        }, 0L);
    }

    @Override
    public void onDestroy() {
        // Released after the base teardown, dropping this instance's share of the helper; the
        // field is cleared so nothing here still points at it.
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChooseStorageDialog_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ChooseStorageDialog_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment the result comes back to the fragment's onActivityResult.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    // Without an Activity there is no result channel, so the request code is
                    // ignored.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
