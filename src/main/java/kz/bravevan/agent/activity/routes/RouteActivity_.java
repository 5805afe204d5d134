/*
 * Wires RouteActivity's injected fields and views before its own logic runs. onCreate fills
 * preferences, resource strings including the routes title, the application, services, the ORMLite
 * helper and the route DAO in init_, then runs the parent onCreate. It then sets the routes
 * layout, and the setContentView override makes onViewChanged bind the title and list, hook up the
 * back button and call afterBaseViews then afterViews. Progress and dismiss calls move to the UI
 * thread, one request code is sent to resultNewFunctionality, and onDestroy releases the helper.
 * IntentBuilder_ starts this screen from a context or a fragment.
 */
package kz.bravevan.agent.activity.routes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import kz.bravevan.agent.db.dao.RouteDao;
import kz.bravevan.agent.db.models.RouteModel;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.FormatterService_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RouteActivity_
    extends RouteActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Installed as the current notifier during init_, so this activity's registration lands here
     * and hears each layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-activity store for getBean and putBean, keyed by class; putting a class twice keeps the
     * latest bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Held so onDestroy can release the helper obtained in init_.
     */
    private DBHelper dBHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so only registrations made
        // during init_ attach to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are filled before super.onCreate, so the parent already has preferences, services
        // and the DAO.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires onViewChanged, which ends in RouteActivity.afterViews, so the adapter is
        // created here before onResume reloads the list.
        setContentView(R.layout.routes);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        // Same value the parent's routes title field declares, read directly from resources.
        mTitle = resources_.getString(R.string.routes_title);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        formatterService = FormatterService_.getInstance_(this);
        // Balanced by releaseHelper in onDestroy; the two calls must stay paired.
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            // If this fails the error is only logged and mRouteDAO stays unset, so loadRoutes
            // would then have no DAO.
            mRouteDAO = dBHelper_.getDao(RouteModel.class);
        } catch (SQLException e) {
            Log.e("RouteActivity_", "Could not create DAO mRouteDAO", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView form notifies after the layout is set, so view binding repeats on
        // every later call.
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
     * Builds the start intent from a plain context; the Fragment form sends results to that
     * fragment.
     */
    public static RouteActivity_.IntentBuilder_ intent(Context context) {
        return new RouteActivity_.IntentBuilder_(context);
    }

    public static RouteActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RouteActivity_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T > T getBean(Class<T> beanClass) {
        // Returns null for a class never stored; the unchecked cast surfaces a mismatch only in
        // the caller.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitleView = ((TextView) hasViews.internalFindViewById(R.id.routes_title));
        // A layout without these ids leaves the fields null, and afterViews then fails when it
        // uses them.
        mItems = ((ListView) hasViews.internalFindViewById(R.id.routes_list));
        View view_back = hasViews.internalFindViewById(R.id.back);
        // The back listener is set only when the layout has that view, and it closes through the
        // parent's finishActivity.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RouteActivity_.this.finishActivity(view);
                }

            }
            );
        }
        // Called once every view field is assigned, base setup before the screen's own afterViews.
        afterBaseViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parent sees every result first; here only code 124 is handled further, and other
        // codes stop after the parent.
        switch (requestCode) {
            case  124 :
                resultNewFunctionality(resultCode, data);
                break;
        }
    }

    @Override
    public void showProgress(final int title) {
        // The parent method is queued on the main thread with an empty id and no delay, so
        // background work can show or hide progress; the three methods below do the same.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RouteActivity_.super.showProgress(title);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RouteActivity_.super.hideProgress(resInfo);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RouteActivity_.super.hideProgress();
            }

        }
        , 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RouteActivity_.super.dismiss();
            }

        }
        , 0L);
    }

    @Override
    public void onDestroy() {
        // The parent tears down before the helper is released, so it can still reach the database.
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RouteActivity_.IntentBuilder_>
    {

        /**
         * Present only when built from a fragment, so that results go back to that fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RouteActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Takes the fragment's activity as the context, which needs the fragment to be
            // attached.
            super(fragment.getActivity(), RouteActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment starts for result, an Activity context starts with the stored options,
            // and any other context uses startActivity, which returns no result.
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
