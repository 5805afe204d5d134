/*
 * Adds the AndroidAnnotations wiring that the client card screen depends on. onCreate runs init_
 * to fill services, preferences, the client extra and the two DAOs. setContentView then fires the
 * view-changed notifier, whose onViewChanged binds views, attaches click handlers and finally
 * calls afterBaseViews and afterViews. IntentBuilder_ builds the launch intent and stores the
 * client under the same key that injectExtras_ reads back. The database helper taken in init_ is
 * held until onDestroy releases it, and the progress and dismiss calls are moved onto the main
 * thread.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import kz.bravevan.agent.db.dao.OutletDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.db.models.OutletModel;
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

public final class ClientActivity_ extends ClientActivity implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Extra key written by IntentBuilder_.mClient and read by injectExtras_; both must use this
     * same key.
     */
    public static final String M_CLIENT_EXTRA = "mClient";
    private final OnViewChangedNotifier onViewChangedNotifier_ =
        new OnViewChangedNotifier();
    private DBHelper dBHelper_;
    /**
     * Beans keyed by their class, one instance per class; a later putBean for the same class
     * replaces the earlier value.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current while init_ and the superclass onCreate run, so
        // the listener registered in init_ lands on it; the previous notifier is restored before
        // the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged and thus onViewChanged, so views are bound
        // and afterViews runs within onCreate.
        setContentView(R.layout.client);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view whose type differs from the one expected fails with
        // ClassCastException at the explicit cast in onViewChanged.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Superclass fields are filled here, before super.onCreate, so they are set by the time
        // any lifecycle method reads them.
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        formatterService = FormatterService_.getInstance_(this);
        // The client must be known before afterViews runs inside onCreate, and injecting it here
        // guarantees that.
        injectExtras_();
        // Obtains the shared ORMLite helper; this call is matched by releaseHelper in onDestroy.
        this.dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        // Each DAO is fetched in its own try, so a failure of one does not stop the other; a
        // failed DAO is logged and its field stays null.
        try {
            this.mContractDAO = ((ContractDAO) dBHelper_.getDao(ContractModel.class));
        } catch (SQLException e) {
            Log.e("ClientActivity_", "Could not create DAO mContractDAO", e);
        }
        try {
            this.mOutletDAO = ((OutletDAO) dBHelper_.getDao(OutletModel.class));
        } catch (SQLException e) {
            Log.e("ClientActivity_", "Could not create DAO mOutletDAO", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so replacing the content rebinds each view field
        // and reattaches the listeners.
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
     * Typical use: ClientActivity_.intent(context).mClient(client).start().
     */
    public static ClientActivity_.IntentBuilder_ intent(Context context) {
        return new ClientActivity_.IntentBuilder_(context);
    }

    public static ClientActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ClientActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // An absent class key gives null, as HashMap.get does.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the current layout lacks the id; each listener below is
        // attached only when its view exists.
        mTitleView = ((TextView) hasViews.internalFindViewById(R.id.client_title));
        mContractsListView = ((ListView) hasViews.internalFindViewById(R.id.client_contracts));
        mOutletsListView = ((ListView) hasViews.internalFindViewById(R.id.client_outlets));
        documentButtonsLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.another_document_block));
        documentArrowIcon = ((ImageView) hasViews.internalFindViewById(R.id.arrow_document));
        newRefundButton = ((TextView) hasViews.internalFindViewById(R.id.client_new_refund));
        mRefundsButton = ((TextView) hasViews.internalFindViewById(R.id.client_refunds));
        newVisitButton = ((TextView) hasViews.internalFindViewById(R.id.client_new_visit));
        mVisitsButton = ((TextView) hasViews.internalFindViewById(R.id.client_visits));
        mAddressView = ((TextView) hasViews.internalFindViewById(R.id.client_address));
        mPhoneNumberView = ((TextView) hasViews.internalFindViewById(R.id.client_phone_number));
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_newOrder = hasViews.internalFindViewById(R.id.client_new_order);
        View view_orders = hasViews.internalFindViewById(R.id.client_orders);
        View view_newPayment = hasViews.internalFindViewById(R.id.client_new_payment);
        View view_payments = hasViews.internalFindViewById(R.id.client_payments);
        View view_show = hasViews.internalFindViewById(R.id.another_documents_show_btn);
        View view_show_second = hasViews.internalFindViewById(R.id.another_documents_show_btn_second);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientActivity_.this.finishActivity(view);
                }
            });
        }
        // The phone number text itself acts as the dial button.
        View phoneView = mPhoneNumberView;
        if (phoneView != null) {
            phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientActivity_.this.call(view);
                }
            });
        }
        if (view_newOrder != null) {
            view_newOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientActivity_.this.createOrder(view);
                }
            });
        }
        if (view_orders != null) {
            view_orders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientActivity_.this.showOrders(view);
                }
            });
        }
        View newRefundView = newRefundButton;
        if (newRefundView != null) {
            newRefundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientActivity_.this.createRefund(view);
                }
            });
        }
        View refundsView = mRefundsButton;
        if (refundsView != null) {
            refundsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientActivity_.this.showRefunds(view);
                }
            });
        }
        View newVisitView = newVisitButton;
        if (newVisitView != null) {
            newVisitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientActivity_.this.createVisit(view);
                }
            });
        }
        View visitsView = mVisitsButton;
        if (visitsView != null) {
            visitsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientActivity_.this.showVisits(view);
                }
            });
        }
        if (view_newPayment != null) {
            view_newPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientActivity_.this.createPayment(view);
                }
            });
        }
        if (view_payments != null) {
            view_payments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientActivity_.this.showPayments(view);
                }
            });
        }
        // Both toggle buttons call showHideDocuments, so either one opens and closes the same
        // block.
        if (view_show != null) {
            view_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientActivity_.this.showHideDocuments();
                }
            });
        }
        View showSecondView = view_show_second;
        if (showSecondView != null) {
            showSecondView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClientActivity_.this.showHideDocuments();
                }
            });
        }
        // Base views are set up first, then this screen's afterViews; onResume calls afterViews
        // again afterwards.
        afterBaseViews();
        afterViews();
    }

    private void injectExtras_() {
        // Without extras or without the key, mClient keeps its current value, which is null on a
        // fresh instance.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_CLIENT_EXTRA)) {
                mClient = ((ClientModel) extras_.getSerializable(M_CLIENT_EXTRA));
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
        // Only request code 124 is routed, to resultNewFunctionality; other codes go to the
        // superclass alone.
        switch (requestCode) {
            case 124:
                resultNewFunctionality(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProgress(final int aResInfo) {
        // Runs the superclass method through UiThreadExecutor with no delay, so it reaches the
        // main thread even when called from a background thread; the three methods below do the
        // same.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ClientActivity_.super.showProgress(aResInfo);
            }
        }, 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ClientActivity_.super.hideProgress(resInfo);
            }
        }, 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ClientActivity_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ClientActivity_.super.dismiss();
            }
        }, 0L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the reference taken in init_ and drops the field, so the helper is not touched
        // after destroy.
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    /**
     * Builder that takes its extras and start options from ActivityIntentBuilder; this class adds
     * the client extra and result routing.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ClientActivity_.IntentBuilder_> {
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ClientActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context, and the fragment is kept so that
            // results go back to it.
            super(fragment.getActivity(), ClientActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Result target order: the fragment if one was given, else the activity context
            // through ActivityCompat with the last options; a non-activity context cannot receive
            // results, so it starts without a request code.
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

        public IntentBuilder_ mClient(ClientModel mClient) {
            // ClientModel is stored as a Serializable extra and read back by injectExtras_ with
            // getSerializable.
            return super.extra(M_CLIENT_EXTRA, mClient);
        }
    }
}
