/*
 * Sets up a ChooseDeliveryTimeDialog before its base logic runs, and needs no intent extras. It
 * fills in preferences, resources, singletons and a DeliveryTimeDAO, then binds the list, icon,
 * title and back button and calls afterBaseViews and afterViews. onCreate makes this instance's
 * notifier current so init_ registers the dialog on it. Each setContentView call triggers
 * onViewChanged through it. onDestroy releases the DB helper from init_, and IntentBuilder_ starts
 * the dialog with no extras of its own.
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
import kz.bravevan.agent.db.dao.DeliveryTimeDAO;
import kz.bravevan.agent.db.models.DeliveryTimeModel;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseDeliveryTimeDialog_
        extends ChooseDeliveryTimeDialog
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Receives the listener registration from init_; each setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Acquired in init_, released in onDestroy.
     */
    private DBHelper dBHelper_;
    /**
     * Class-keyed store; a later put for the same class replaces the earlier bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier before init_ makes the listener registration land on it; the
        // previous one is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The DAO and other fields exist before the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Because the override calls onViewChangedNotifier_ directly, views are bound and
        // afterViews runs here.
        setContentView(R.layout.dialog_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Unlike the client dialogs there are no extras to inject; savedInstanceState is not read.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        // SQLException is logged only; mDeliveryTimeDAO then stays unassigned and getData has no
        // DAO.
        try {
            mDeliveryTimeDAO = (DeliveryTimeDAO) dBHelper_.getDao(DeliveryTimeModel.class);
        } catch (SQLException e) {
            Log.e("ChooseDeliveryTimeDialo", "Could not create DAO mDeliveryTimeDAO", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Rebinds views and re-runs afterViews on every content change.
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

    public static ChooseDeliveryTimeDialog_.IntentBuilder_ intent(Context context) {
        return new ChooseDeliveryTimeDialog_.IntentBuilder_(context);
    }

    public static ChooseDeliveryTimeDialog_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ChooseDeliveryTimeDialog_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Null when no bean of that class was stored; unchecked cast.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Missing ids yield null fields; only the back view is null-checked before use.
        mTimeList = (ListView) hasViews.internalFindViewById(R.id.dialog_order_time_list);
        mIcon = (ImageView) hasViews.internalFindViewById(R.id.dialog_list_icon);
        mTitle = (TextView) hasViews.internalFindViewById(R.id.dialog_list_title);
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChooseDeliveryTimeDialog_.this.finishActivity(view);
                }
            });
        }
        // Base setup runs before the dialog-specific afterViews.
        afterBaseViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 124 is handed to resultNewFunctionality.
        switch (requestCode) {
            case 124:
                resultNewFunctionality(resultCode, data);
                break;
        }
    }

    @Override
    public void showProgress(final int resInfo) {
        // Runs the base call on the UI thread through UiThreadExecutor with no delay, so callers
        // need not be on it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseDeliveryTimeDialog_.super.showProgress(resInfo);
            }
        }, 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseDeliveryTimeDialog_.super.hideProgress(resInfo);
            }
        }, 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseDeliveryTimeDialog_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseDeliveryTimeDialog_.super.dismiss();
            }
        }, 0L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches getHelper in init_; the reference is cleared afterwards.
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ChooseDeliveryTimeDialog_.IntentBuilder_>
    {

        /**
         * Present only when built from a Fragment; chooses where the result is delivered.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChooseDeliveryTimeDialog_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ChooseDeliveryTimeDialog_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment gets the result if set; else an Activity starts with lastOptions via
            // ActivityCompat; any other context uses plain startActivity, ignoring requestCode.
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
