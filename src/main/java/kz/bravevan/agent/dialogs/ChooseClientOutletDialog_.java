/*
 * Sets up a ChooseClientOutletDialog before its base logic runs. It fills in preferences,
 * resources, singletons, the client from the launching intent and an OutletDAO, then binds the
 * list, icon, title and back button before calling afterBaseViews and afterViews. During onCreate
 * this instance's notifier is made current so init_ registers the dialog on it. Later
 * setContentView calls trigger onViewChanged through that notifier. onDestroy releases the DB
 * helper obtained in init_. IntentBuilder_ starts the dialog and puts the client under the key
 * injectExtras_ reads.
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
import kz.bravevan.agent.db.dao.OutletDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseClientOutletDialog_
        extends ChooseClientOutletDialog
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Matches the literal key read in injectExtras_ and written by IntentBuilder_.mClient.
     */
    public final static String M_CLIENT_EXTRA = "mClient";
    /**
     * Carries the listener registered in init_; fired by every setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Taken in init_, released in onDestroy; one helper reference per living dialog.
     */
    private DBHelper dBHelper_;
    /**
     * Keyed by class, so storing a bean for a class already present overwrites it.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers through the current notifier, so this one is installed first and the
        // previous one restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields, extras and the DAO are ready before the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The override notifies onViewChangedNotifier_ itself, so binding and afterViews still
        // happen even though the swap has been undone.
        setContentView(R.layout.dialog_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * The saved state bundle is unused; all state comes from resources, singletons and the intent.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        // Extras are read before the DAO is created; a missing client leaves mClient null, which
        // then reaches getOutletsByClient.
        injectExtras_();
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        // A failing getDao is only logged, leaving mOutletDAO unassigned for getData.
        try {
            mOutletDAO = (OutletDAO) dBHelper_.getDao(OutletModel.class);
        } catch (SQLException e) {
            Log.e("ChooseClientOutletDialo", "Could not create DAO mOutletDAO", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds view fields and repeats afterViews.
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

    public static ChooseClientOutletDialog_.IntentBuilder_ intent(Context context) {
        return new ChooseClientOutletDialog_.IntentBuilder_(context);
    }

    public static ChooseClientOutletDialog_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ChooseClientOutletDialog_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Null for a class never stored; unchecked cast.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null; only the back view is guarded.
        mTimeList = (ListView) hasViews.internalFindViewById(R.id.dialog_order_time_list);
        mIcon = (ImageView) hasViews.internalFindViewById(R.id.dialog_list_icon);
        mTitle = (TextView) hasViews.internalFindViewById(R.id.dialog_list_title);
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChooseClientOutletDialog_.this.finishActivity(view);
                }
            });
        }
        // Base-class view setup first, then the dialog's own.
        afterBaseViews();
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // Without the key, mClient is left as it was, also when setIntent brings an intent
            // with no client.
            if (extras_.containsKey("mClient")) {
                mClient = ((ClientModel) extras_.getSerializable("mClient"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Keeps mClient in step with the latest intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 124 alone goes on to resultNewFunctionality.
        switch (requestCode) {
            case 124:
                resultNewFunctionality(resultCode, data);
                break;
        }
    }

    @Override
    public void showProgress(final int resInfo) {
        // Moves the base call onto the UI thread via UiThreadExecutor with zero delay, so it can
        // be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseClientOutletDialog_.super.showProgress(resInfo);
            }
        }, 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseClientOutletDialog_.super.hideProgress(resInfo);
            }
        }, 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseClientOutletDialog_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChooseClientOutletDialog_.super.dismiss();
            }
        }, 0L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with getHelper in init_; the field is then cleared.
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ChooseClientOutletDialog_.IntentBuilder_>
    {

        /**
         * Non-null only for builders made from a Fragment; selects the result target.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChooseClientOutletDialog_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ChooseClientOutletDialog_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment first, then an Activity through ActivityCompat with lastOptions; other
            // contexts fall back to startActivity, losing the request code and result.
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

        public ChooseClientOutletDialog_.IntentBuilder_ mClient(ClientModel mClient) {
            // The client travels as a Serializable extra named "mClient".
            return ((ChooseClientOutletDialog_.IntentBuilder_) super.extra("mClient", mClient));
        }

    }

}
