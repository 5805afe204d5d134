/*
 * Binds VisitActivity to Android. onCreate injects base-class fields, services, intent extras and
 * DAOs, then sets the layout. Setting the layout fires onViewChanged, which looks up views,
 * attaches click handlers and runs afterBaseViews and afterViews. onActivityResult routes request
 * codes to the result methods, and the progress and dismiss calls are passed to the UI thread
 * through UiThreadExecutor. IntentBuilder_ starts this screen with client, outlet or visit extras.
 * The database helper taken in init_ is released in onDestroy.
 */
package kz.bravevan.agent.activity.visits;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.dao.VisitsDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.db.models.VisitModel;
import kz.bravevan.agent.location.listeners.DocumentLocationListener_;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.DocumentsService_;
import kz.bravevan.agent.service.settings.GPSSettingsService_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VisitActivity_ extends VisitActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra keys; they must stay equal to the strings used by the IntentBuilder_ setters and read
     * by injectExtras_.
     */
    public static final String M_CLIENT_EXTRA = "mClient";
    public static final String M_OUTLET_EXTRA = "mOutlet";
    public static final String M_VISIT_EXTRA = "mVisit";
    /**
     * Collects this activity as a listener during init_ and calls onViewChanged after each
     * setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs the BeanHolder interface; only getBean and putBean touch it.
     */
    private Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private DBHelper dBHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is installed only around init_ and super.onCreate, so the registration
        // inside init_ goes to it; the previous notifier is then restored. setContentView runs
        // last, so every injected field exists before onViewChanged calls afterViews.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.visit);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; asking for the wrong view type fails with ClassCastException at
        // the caller.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        documentsService = DocumentsService_.getInstance_(this);
        documentLocationListener = DocumentLocationListener_.getInstance_(this);
        gpsSettingsService = GPSSettingsService_.getInstance_(this);
        // Extras are injected before the views exist, so afterViews sees an incoming visit and
        // skips creating one, and newVisit can use mClient and mOutlet.
        injectExtras_();
        // ORMLite's OpenHelperManager counts each getHelper; the matching releaseHelper is in
        // onDestroy.
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            // A failed DAO lookup is only logged and leaves the field null.
            mVisitsDAO = ((VisitsDAO) dBHelper_.getDao(VisitModel.class));
        } catch (SQLException e) {
            Log.e("VisitActivity_", "Could not create DAO mVisitsDAO", e);
        }
        try {
            mStatusDAO = ((StatusDAO) dBHelper_.getDao(StatusModel.class));
        } catch (SQLException e) {
            Log.e("VisitActivity_", "Could not create DAO mStatusDAO", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so calling any of them again rebinds the views
        // and reruns afterViews.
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
     * Entry points for starting this screen from a Context or from a Fragment.
     */
    public static VisitActivity_.IntentBuilder_ intent(Context context) {
        return new VisitActivity_.IntentBuilder_(context);
    }

    public static VisitActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new VisitActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Returns null when no bean is stored for the class.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // internalFindViewById returns null for ids missing from the layout, so each click
        // listener below is attached only when its view exists.
        mTitleView = ((TextView) hasViews.internalFindViewById(R.id.visit_title));
        mClientView = ((TextView) hasViews.internalFindViewById(R.id.visit_client_view));
        mClientCheckView = ((ImageView) hasViews.internalFindViewById(R.id.visit_client_check));
        mClientOutletView = ((TextView) hasViews.internalFindViewById(R.id.visit_outlet_view));
        mClientOutletCheckView = ((ImageView) hasViews.internalFindViewById(R.id.visit_outlet_view_check));
        mCommentEdit = ((EditText) hasViews.internalFindViewById(R.id.visit_comment));
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_client_icon = hasViews.internalFindViewById(R.id.visit_client_icon_view);
        View view_outlet_icon = hasViews.internalFindViewById(R.id.visit_outlet_icon_view);
        View view_save = hasViews.internalFindViewById(R.id.visit_save);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VisitActivity_.this.finishActivity(view);
                }
            });
        }
        // The client label and its icon both open the same client picker; the outlet label and
        // icon below do the same for outlets.
        if (mClientView != null) {
            mClientView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VisitActivity_.this.clientPicker(view);
                }
            });
        }
        if (view_client_icon != null) {
            view_client_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VisitActivity_.this.clientPicker(view);
                }
            });
        }
        if (mClientOutletView != null) {
            mClientOutletView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VisitActivity_.this.clientOutletPicker(view);
                }
            });
        }
        if (view_outlet_icon != null) {
            view_outlet_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VisitActivity_.this.clientOutletPicker(view);
                }
            });
        }
        if (view_save != null) {
            view_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VisitActivity_.this.saveVisit();
                }
            });
        }
        // Base-class setup runs before the visit is loaded into the views.
        afterBaseViews();
        afterViews();
    }

    private void injectExtras_() {
        // With no extras at all, mClient, mOutlet and mVisit keep their current values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_CLIENT_EXTRA)) {
                mClient = ((ClientModel) extras_.getSerializable(M_CLIENT_EXTRA));
            }
            if (extras_.containsKey(M_OUTLET_EXTRA)) {
                mOutlet = ((OutletModel) extras_.getSerializable(M_OUTLET_EXTRA));
            }
            if (extras_.containsKey(M_VISIT_EXTRA)) {
                mVisit = ((VisitModel) extras_.getSerializable(M_VISIT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent's extras overwrite the fields here, but afterViews is not rerun, so
        // the screen shows them only after a later view change.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees the result first. Codes 102, 103 and 110 match the requests made in
        // VisitActivity; 124 goes to resultNewFunctionality, and unknown codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                resultClientPicker(resultCode, data);
                break;
            case 103:
                resultClientOutletPicker(resultCode, data);
                break;
            case 110:
                resultSaveOrderQuestion(resultCode, data);
                break;
            case 124:
                resultNewFunctionality(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProgress(final int title) {
        // Hands the base-class call to the UI thread so it can be made from any thread; the other
        // three wrappers below do the same.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VisitActivity_.super.showProgress(title);
            }
        }, 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VisitActivity_.super.hideProgress(resInfo);
            }
        }, 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VisitActivity_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                VisitActivity_.super.dismiss();
            }
        }, 0L);
    }

    @Override
    public void onDestroy() {
        // Balances the getHelper call in init_; the field is then nulled.
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    /**
     * Builds the launch intent for VisitActivity_.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<VisitActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VisitActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), VisitActivity_.class);
            // With a fragment stored, the result goes to that fragment's onActivityResult instead
            // of the activity's.
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Three cases: with a fragment, it starts from the fragment. With an Activity context,
            // it goes through ActivityCompat with lastOptions. With any other context, a plain
            // startActivity is used and no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode,lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * These setters use the same keys as the M_*_EXTRA constants that injectExtras_ reads.
         */
        public VisitActivity_.IntentBuilder_ mClient(ClientModel mClient) {
            return super.extra("mClient", mClient);
        }

        public VisitActivity_.IntentBuilder_ mOutlet(OutletModel mOutlet) {
            return super.extra("mOutlet", mOutlet);
        }

        public VisitActivity_.IntentBuilder_ mVisit(VisitModel mVisit) {
            return super.extra("mVisit", mVisit);
        }

    }

}
