/*
 * Concrete activity for the price type list dialog that fills fields, opens a database helper,
 * binds views and moves progress and dismiss calls onto the main thread. onCreate makes its own
 * notifier current, runs init_ to fill the fields, obtain the DBHelper and look up the price type
 * DAO, and then restores the earlier notifier. Setting the layout fires onViewChanged, which binds
 * the list, icon, title and back button before afterBaseViews and afterViews. The helper taken in
 * init_ is released in onDestroy, so the two calls stay paired over the activity's life.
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
import kz.bravevan.agent.db.dao.PriceTypeDAO;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChoosePriceTypeDialog_
    extends ChoosePriceTypeDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the helper between init_ and onDestroy; it is null outside that span.
     */
    private DBHelper dBHelper_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier first makes the registration in init_ attach to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields, including the DAO, are ready before the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Layout is set last; the override below then triggers view binding.
        setContentView(R.layout.dialog_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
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
        // Takes a helper from OpenHelperManager; each getHelper here is matched by the
        // releaseHelper in onDestroy.
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            // The DAO is cast to PriceTypeDAO, so the DAO registered for PriceTypeModel must be of
            // that class or this throws ClassCastException.
            mPriceTypeDAO = (PriceTypeDAO) dBHelper_.getDao(PriceTypeModel.class);
        } catch (SQLException e) {
            // A failed lookup is only logged: creation continues and mPriceTypeDAO stays unset.
            Log.e("ChoosePriceTypeDialog_", "Could not create DAO mPriceTypeDAO", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding views right after the layout is attached means every setContentView variant
        // re-runs onViewChanged.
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

    public static ChoosePriceTypeDialog_ .IntentBuilder_ intent(Context context) {
        return new ChoosePriceTypeDialog_ .IntentBuilder_(context);
    }

    public static ChoosePriceTypeDialog_ .IntentBuilder_ intent(Fragment fragment) {
        return new ChoosePriceTypeDialog_ .IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        // Yields null when no bean of that class was put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Lookups by id; a missing id gives null, and only the back button is checked for that.
        mTimeList = ((ListView) hasViews.internalFindViewById(R.id.dialog_order_time_list));
        mIcon = ((ImageView) hasViews.internalFindViewById(R.id.dialog_list_icon));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.dialog_list_title));
        {
            View view = hasViews.internalFindViewById(R.id.back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChoosePriceTypeDialog_ .this.finishActivity(view);
                    }
                }
                );
            }
        }
        // Base setup precedes the dialog's own afterViews step.
        afterBaseViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Results for request 124 go to resultNewFunctionality; all other request codes end
            // after the super call.
            case 124 : {
                resultNewFunctionality(resultCode, data);
                break;
            }
        }
    }

    @Override
    public void showProgress(final int title) {
        // Runs the base method on the main thread with zero delay, always asynchronously.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChoosePriceTypeDialog_.super.showProgress(title);
            }
        }, 0);
    }

    @Override
    public void hideProgress(final int resInfo) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChoosePriceTypeDialog_.super.hideProgress(resInfo);
            }
        }, 0);
    }

    @Override
    public void hideProgress() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChoosePriceTypeDialog_.super.hideProgress();
            }
        }, 0);
    }

    @Override
    public void dismiss() {
        // Queued like the progress calls, so dismissal follows any UI task already posted.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChoosePriceTypeDialog_.super.dismiss();
            }
        }, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases after super.onDestroy, so the base teardown can still use the database.
        OpenHelperManager.releaseHelper();
        // Dropping the reference prevents use of a helper that has already been released.
        dBHelper_ = null;
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChoosePriceTypeDialog_ .IntentBuilder_>
    {

        /**
         * Non-null only when built from a Fragment, which then owns the result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChoosePriceTypeDialog_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ChoosePriceTypeDialog_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Choice order: fragment first, then an Activity context, and otherwise a plain start
            // that returns no result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            }
        else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                }
        else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
