/*
 * Sets up a ChooseClientContractDialog before its base logic runs. It fills in preferences,
 * resources, singletons, the client passed in the launching intent and a contract DAO, then binds
 * the list, icon, title and back button and hands over to afterBaseViews and afterViews. onCreate
 * makes this instance's OnViewChangedNotifier current while init_ registers the dialog as its
 * listener. setContentView then fires that notifier, which calls onViewChanged. The DB helper
 * taken in init_ is released in onDestroy. IntentBuilder_ builds the launching intent, storing the
 * client under the same key that injectExtras_ reads.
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
import kz.bravevan.agent.db.dao.ContractDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseClientContractDialog_
        extends ChooseClientContractDialog
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Same text as the literal key used by injectExtras_ and IntentBuilder_.mClient, so sender and
     * receiver agree on the extra name.
     */
    public final static String M_CLIENT_EXTRA = "mClient";
    /**
     * Holds the listener registered in init_; every setContentView overload fires it to rebind
     * views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Obtained in init_ and released in onDestroy, so each dialog instance holds exactly one
     * helper reference while alive.
     */
    private DBHelper dBHelper_;
    /**
     * One bean per class key; putting a second bean for the same class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier must be current before init_ runs, because registerOnViewChangedListener
        // attaches to whichever notifier is current; restoring the previous one afterwards leaves
        // any outer notifier untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected fields and DAO are already set when the base
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier swap is undone, but the override still notifies
        // onViewChangedNotifier_ directly, so onViewChanged and then afterViews run here.
        setContentView(R.layout.dialog_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * savedInstanceState is not read here; every field is rebuilt from resources, singletons and
     * the current intent on each create.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        // Leaves mClient unset when the intent carries no client, so the base class must cope with
        // a null client.
        injectExtras_();
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        // If getDao throws, the error is only logged and mContractDAO is not assigned, so later
        // contract lookups have no DAO to use.
        try {
            mContractDAO = (ContractDAO) dBHelper_.getDao(ContractModel.class);
        } catch (SQLException e) {
            Log.e("ChooseClientContractDia", "Could not create DAO mContractDAO", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change re-runs onViewChanged, so view fields are rebound and afterViews
        // runs again on every call.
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

    public static ChooseClientContractDialog_.IntentBuilder_ intent(Context context) {
        return new ChooseClientContractDialog_.IntentBuilder_(context);
    }

    public static ChooseClientContractDialog_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ChooseClientContractDialog_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put; the cast is unchecked.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // internalFindViewById yields null when an id is absent from the layout, so these fields
        // can be null; only the back view is null-checked.
        mTimeList = (ListView) hasViews.internalFindViewById(R.id.dialog_order_time_list);
        mIcon = (ImageView) hasViews.internalFindViewById(R.id.dialog_list_icon);
        mTitle = (TextView) hasViews.internalFindViewById(R.id.dialog_list_title);
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping back passes the clicked view to finishActivity.
                    ChooseClientContractDialog_.this.finishActivity(view);
                }
            });
        }
        // Base setup in afterBaseViews runs before the dialog's own afterViews.
        afterBaseViews();
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // With no "mClient" key the field keeps its previous value, which matters when
            // setIntent supplies a new intent without a client.
            if (extras_.containsKey("mClient")) {
                mClient = ((ClientModel) extras_.getSerializable("mClient"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras so mClient follows the newest intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 124 is routed to resultNewFunctionality; other codes reach just the
        // base handler.
        switch (requestCode) {
            case 124:
                resultNewFunctionality(resultCode, data);
                break;
        }
    }

    @Override
    public void showProgress(final int resInfo) {
        // Passes the base call to the UI thread through UiThreadExecutor with no delay, so callers
        // on background threads may use it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseClientContractDialog_.super.showProgress(resInfo);
            }
        }, 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseClientContractDialog_.super.hideProgress(resInfo);
            }
        }, 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseClientContractDialog_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseClientContractDialog_.super.dismiss();
            }
        }, 0L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the getHelper call in init_; clearing the field afterwards drops this dialog's
        // reference.
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ChooseClientContractDialog_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; it decides who receives the result in
         * startForResult.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChooseClientContractDialog_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ChooseClientContractDialog_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result itself; an Activity context starts with lastOptions
            // through ActivityCompat; any other context starts with startActivity, where
            // requestCode is ignored and no result comes back.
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
         * Stores the client as a Serializable extra under "mClient", which injectExtras_ casts
         * back to ClientModel.
         */
        public ChooseClientContractDialog_.IntentBuilder_ mClient(ClientModel mClient) {
            return ((ChooseClientContractDialog_.IntentBuilder_) super.extra("mClient", mClient));
        }

    }

}
