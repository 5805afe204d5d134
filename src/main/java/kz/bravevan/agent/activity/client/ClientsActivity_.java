/*
 * Does the wiring for ClientsActivity: it sets up preferences, services, intent extras and the
 * four DAOs before the base onCreate, inflates the clients layout, then binds views and click
 * handlers and calls afterBaseViews and afterViews. Its own notifier is made current around init_
 * and the base onCreate, so the listener registered in init_ goes to it, and setContentView then
 * fires onViewChanged. It also sends activity results to the matching handler by request code,
 * runs loadMore on a background executor and progress and list updates on the UI thread, and
 * releases the database helper in onDestroy.
 */
package kz.bravevan.agent.activity.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.dao.RefundDAO;
import kz.bravevan.agent.db.dao.VisitsDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.VisitModel;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.FormatterService_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClientsActivity_ extends ClientsActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra key read by injectExtras_ and written by IntentBuilder_.mStartType under the same
     * text.
     */
    public final static String M_START_TYPE_EXTRA = "mStartType";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored by putBean and returned by getBean, keyed by class; getBean returns null for a
     * class never stored.
     */
    private Map<Class<?>, Object> beans_ = new HashMap<>();
    private DBHelper dBHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped in only around init_ and the base onCreate, so
        // registerOnViewChangedListener in init_ lands on this activity's notifier; the previous
        // one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the override below still notifies
        // onViewChangedNotifier_, which runs onViewChanged and through it afterViews.
        setContentView(R.layout.clients);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Fields are filled before the base onCreate runs, and injectExtras_ comes before the DAOs so
     * mStartType is known early. Each DAO is fetched in its own try, so a failure only logs and
     * leaves that DAO null while the others are still set.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        formatterService = FormatterService_.getInstance_(this);
        injectExtras_();
        // The helper obtained here is released in onDestroy, one releaseHelper for this one
        // getHelper.
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            mClientDAO = dBHelper_.getDao(ClientModel.class);
        } catch (SQLException exception) {
            Log.e("ClientsActivity_", "Could not create DAO mClientDAO", exception);
        }
        try {
            mOrderDAO = dBHelper_.getDao(OrderModel.class);
        } catch (SQLException exception) {
            Log.e("ClientsActivity_", "Could not create DAO mOrderDAO", exception);
        }
        try {
            mVisitsDAO = dBHelper_.getDao(VisitModel.class);
        } catch (SQLException exception) {
            Log.e("ClientsActivity_", "Could not create DAO mVisitsDAO", exception);
        }
        try {
            mRefundDAO = dBHelper_.getDao(RefundModel.class);
        } catch (SQLException exception) {
            Log.e("ClientsActivity_", "Could not create DAO mRefundDAO", exception);
        }
    }

    /**
     * Each setContentView variant notifies after the layout is set, so onViewChanged can find the
     * views.
     */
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

    /**
     * Entry points for building a start intent from a Context or from a Fragment.
     */
    public static ClientsActivity_.IntentBuilder_ intent(Context context) {
        return new ClientsActivity_.IntentBuilder_(context);
    }

    public static ClientsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ClientsActivity_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews view) {
        mProgressBar = view.internalFindViewById(R.id.clients_progress_bar);
        mClientsListView = view.internalFindViewById(R.id.clients_list);

        mFilter = view.internalFindViewById(R.id.clients_filter_button);
        addClient = view.internalFindViewById(R.id.clients_add_client);
        mSearch = view.internalFindViewById(R.id.search);
        mSearchWrapper = view.internalFindViewById(R.id.clients_search_wrapper);
        mFilterLinearLayout = view.internalFindViewById(R.id.clients_filter);
        mFilterTitleTextView = view.internalFindViewById(R.id.clients_filter_text);

        // These views are needed only for their click handlers, so they are held in locals rather
        // than fields.
        View view_back = view.internalFindViewById(R.id.back);
        View view_clients_search_clear = view.internalFindViewById(R.id.clients_search_clear);
        View view_clients_search = view.internalFindViewById(R.id.clients_search);
        View view_clients_filter_exit = view.internalFindViewById(R.id.clients_filter_exit);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientsActivity_.this.finishActivity(view);
                }
            });
        }
        if (view_clients_search_clear != null) {
            view_clients_search_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientsActivity_.this.clearSearch();
                }
            });
        }
        if (view_clients_search != null) {
            view_clients_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientsActivity_.this.clientsSearch();
                }
            });
        }
        if (mFilter != null) {
            mFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientsActivity_.this.clientsFilter();
                }
            });
        }
        if (view_clients_filter_exit != null) {
            view_clients_filter_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientsActivity_.this.removeFilter(view);
                }
            });
        }
        if (addClient != null) {
            addClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientsActivity_.this.addClient();
                }
            });
        }
        afterBaseViews();
        afterViews();
    }

    private void injectExtras_() {
        // mStartType is overwritten only when the key is present, so a new intent without it keeps
        // the previous start type.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_START_TYPE_EXTRA)) {
                mStartType = extras_.getInt(M_START_TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 103 is CREATE_CLIENT and 106 is the delete dialog code; 124 goes to
        // resultNewFunctionality. Other codes get only the base handling.
        switch (requestCode) {
            case 103:
            resultCreatingClient(resultCode, data);
            break;
            case 106:
            resultDelete(resultCode, data);
            break;
            case 124:
            resultNewFunctionality(resultCode, data);
            break;
            default:
        }
    }

    @Override
    public void showProgress(final int title) {
        // The progress methods are posted to the UI thread with no delay, so they can be called
        // from the background load; the base implementation runs inside the task.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ClientsActivity_.super.showProgress(title);
            }
        }
        , 0);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ClientsActivity_.super.hideProgress(resInfo);
            }
        }
        , 0);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ClientsActivity_.super.hideProgress();
            }
        }
        , 0);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ClientsActivity_.super.dismiss();
            }
        }
        , 0);
    }

    @Override
    public void addItems(final List<ClientModel> orders) {
        // The loaded page is handed to the base addItems on the UI thread, because the adapter has
        // to be changed there.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ClientsActivity_.super.addItems(orders);
            }
        }
        , 0);
    }

    @Override
    public void loadMore() {
        // The base loadMore runs off the UI thread so its database reads do not block the screen;
        // any throwable is passed to the default uncaught handler instead of being lost in the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ClientsActivity_.super.loadMore();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onDestroy() {
        // Releases the database helper after the base teardown and drops the reference.
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    @SuppressWarnings("unused")
    public static class IntentBuilder_ extends ActivityIntentBuilder<ClientsActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ClientsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ClientsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment starts the activity itself; an Activity context starts it for result with
            // any options set; any other context does a plain start, and no result is delivered.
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

        /**
         * Stores the start type under the mStartType extra, which injectExtras_ reads back.
         */
        public ClientsActivity_.IntentBuilder_ mStartType(int mStartType) {
            return super.extra("mStartType", mStartType);
        }

    }

}
