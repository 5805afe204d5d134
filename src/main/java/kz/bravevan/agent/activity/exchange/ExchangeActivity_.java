/*
 * Wires the exchange screen onto ExchangeActivity with AndroidAnnotations support classes. init_
 * fills preferences, string resources, service singletons and four ORMLite DAOs before
 * super.onCreate runs. setContentView then fires onViewChanged, which binds views, attaches click
 * handlers and finally calls afterBaseViews and afterViews. onActivityResult routes request codes
 * to named result handlers, progress and dismiss calls are posted to the main thread,
 * IntentBuilder_ starts the screen from a context or fragment, and onDestroy releases the database
 * helper.
 */
package kz.bravevan.agent.activity.exchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.dao.PaymentDAO;
import kz.bravevan.agent.db.dao.RefundDAO;
import kz.bravevan.agent.db.dao.VisitsDAO;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.PaymentModel;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.VisitModel;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.DefaultDeliveryDayService_;
import kz.bravevan.agent.service.FormatterService_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExchangeActivity_ extends ExchangeActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered for this activity; notified each time a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Must finish before super.onCreate, so every field the base class may read during creation is
     * already assigned.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        // Registers with whichever notifier is current, which is onViewChangedNotifier_ because
        // onCreate swapped it in just before calling init_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        mOrdersRes = resources_.getString(R.string.exchange_orders);
        mVisitsRes = resources_.getString(R.string.exchange_visits);
        mRefundsRes = resources_.getString(R.string.exchange_refunds);
        mPaymentsRes = resources_.getString(R.string.exchange_payments);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        defaultDeliveryDayService = DefaultDeliveryDayService_.getInstance_(this);
        formatterService = FormatterService_.getInstance_(this);
        // ORMLite's OpenHelperManager hands out a shared, reference-counted helper; this call is
        // balanced by releaseHelper in onDestroy.
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        // Each DAO has its own try, so one failing lookup only logs and leaves that one field
        // unassigned while the rest are still created.
        try {
            mOrderDAO = dBHelper_.getDao(OrderModel.class);
        } catch (SQLException e) {
            Log.e(ExchangeActivity_.class.getSimpleName(), "Could not create DAO mOrderDAO", e);
        }
        try {
            mRefundDAO = dBHelper_.getDao(RefundModel.class);
        } catch (SQLException e) {
            Log.e(ExchangeActivity_.class.getSimpleName(), "Could not create DAO mRefundDAO", e);
        }
        try {
            mVisitDAO = dBHelper_.getDao(VisitModel.class);
        } catch (SQLException e) {
            Log.e(ExchangeActivity_.class.getSimpleName(), "Could not create DAO mVisitDAO", e);
        }
        try {
            mPaymentDAO = dBHelper_.getDao(PaymentModel.class);
        } catch (SQLException e) {
            Log.e(ExchangeActivity_.class.getSimpleName(), "Could not create DAO mPaymentDAO", e);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current; restoring it afterwards keeps
        // objects created later from registering into this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored; the overridden setContentView then
        // notifies onViewChangedNotifier_, which calls onViewChanged.
        setContentView(R.layout.exchange);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Delegates to the activity's own lookup; the result is null when the id is not in the
        // current layout.
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView overload notifies, so replacing the layout rebinds all fields and
        // listeners and runs afterBaseViews and afterViews again.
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
     * Entry point for callers to build an intent for this screen from a plain context.
     */
    public static ExchangeActivity_.IntentBuilder_ intent(Context context) {
        return new ExchangeActivity_.IntentBuilder_(context);
    }

    /**
     * Fragment variant: results from startForResult are delivered to the fragment rather than its
     * activity.
     */
    public static ExchangeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ExchangeActivity_.IntentBuilder_(fragment);
    }

    /**
     * Bean instances keyed by their class; getBean returns null for a class never passed to
     * putBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // The unchecked cast holds because putBean's signature only lets a T be stored under
        // Class<T>.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every id missing from the layout leaves its field null; the listener blocks below guard
        // against that.
        mTitleView = ((TextView) hasViews.internalFindViewById(R.id.exchange_title_view));
        mLoaders = ((LinearLayout) hasViews.internalFindViewById(R.id.exchange_loads));
        mImageLoaders = ((FrameLayout) hasViews.internalFindViewById(R.id.exchange_load_images));
        mOrdersStartDateView = ((TextView) hasViews.internalFindViewById(R.id.exchange_orders_start_date));
        mOrdersEndDateView = ((TextView) hasViews.internalFindViewById(R.id.exchange_orders_end_date));
        mRefundsStartDateView = ((TextView) hasViews.internalFindViewById(R.id.exchange_refunds_start_date));
        mRefundsEndDateView = ((TextView) hasViews.internalFindViewById(R.id.exchange_refunds_end_date));
        mVisitsStartDateView = ((TextView) hasViews.internalFindViewById(R.id.exchange_visits_start_date));
        mVisitsEndDateView = ((TextView) hasViews.internalFindViewById(R.id.exchange_visits_end_date));
        mPaymentsStartDateView = ((TextView) hasViews.internalFindViewById(R.id.exchange_payments_start_date));
        mPaymentsEndDateView = ((TextView) hasViews.internalFindViewById(R.id.exchange_payments_end_date));
        View view_exchange_back = hasViews.internalFindViewById(R.id.back);
        View view_exchange_settings = hasViews.internalFindViewById(R.id.exchange_settings);
        View view_exchange_unLoadToFTP = hasViews.internalFindViewById(R.id.exchange_unload);
        View view_exchange_loadFromFTP = hasViews.internalFindViewById(R.id.exchange_load);
        View view_orders_questions = hasViews.internalFindViewById(R.id.exchange_orders_dates_question);
        View view_refunds_questions = hasViews.internalFindViewById(R.id.exchange_refunds_dates_question);
        View view_visits_questions = hasViews.internalFindViewById(R.id.exchange_visits_dates_question);
        View view_payments_questions = hasViews.internalFindViewById(R.id.exchange_payments_dates_question);
        // A control absent from the layout is skipped, so a layout may omit any of these buttons
        // without a crash.
        if (view_exchange_back != null) {
            view_exchange_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExchangeActivity_.this.finishActivity(view);
                }
            });
        }
        if (view_exchange_settings != null) {
            view_exchange_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExchangeActivity_.this.onSettings();
                }
            });
        }
        if (view_exchange_unLoadToFTP != null) {
            view_exchange_unLoadToFTP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExchangeActivity_.this.unLoadToFTP();
                }
            });
        }
        if (view_exchange_loadFromFTP != null) {
            view_exchange_loadFromFTP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExchangeActivity_.this.loadFromFTP();
                }
            });
        }
        // The whole image frame acts as the button for loadImages.
        if (mImageLoaders != null) {
            mImageLoaders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExchangeActivity_.this.loadImages();
                }
            });
        }
        if (mOrdersStartDateView != null) {
            mOrdersStartDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExchangeActivity_.this.ordersStartDate();
                }
            });
        }
        if (mOrdersEndDateView != null) {
            mOrdersEndDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExchangeActivity_.this.ordersEndDate();
                }
            });
        }
        if (mRefundsStartDateView != null) {
            mRefundsStartDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExchangeActivity_.this.refundsStartDate();
                }
            });
        }
        if (mRefundsEndDateView != null) {
            mRefundsEndDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExchangeActivity_.this.refundsEndDate();
                }
            });
        }
        if (mVisitsStartDateView != null) {
            mVisitsStartDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExchangeActivity_.this.visitsStartDate();
                }
            });
        }
        if (mVisitsEndDateView != null) {
            mVisitsEndDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExchangeActivity_.this.visitsEndDate();
                }
            });
        }
        if (mPaymentsStartDateView != null) {
            mPaymentsStartDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExchangeActivity_.this.paymentsStartDate();
                }
            });
        }
        if (mPaymentsEndDateView != null) {
            mPaymentsEndDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExchangeActivity_.this.paymentsEndDate();
                }
            });
        }
        if (view_orders_questions != null) {
            view_orders_questions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ordersQuestion();
                }
            });
        }
        if (view_refunds_questions != null) {
            view_refunds_questions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refundsQuestion();
                }
            });
        }
        if (view_visits_questions != null) {
            view_visits_questions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    visitsQuestion();
                }
            });
        }
        if (view_payments_questions != null) {
            view_payments_questions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    paymentsQuestion();
                }
            });
        }

        // Called only after every field above is bound and every listener attached, so both hooks
        // can rely on the views.
        afterBaseViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first; this switch then routes known codes, e.g. a
        // result with code 101 goes to resultOrdersStartDate and 109 to resultExchange.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 124: {
                resultNewFunctionality(resultCode, data);
                break;
            }
            case 101: {
                resultOrdersStartDate(resultCode, data);
                break;
            }
            case 102: {
                resultOrdersEndDate(resultCode, data);
                break;
            }
            case 103: {
                resultVisitsStartDate(resultCode, data);
                break;
            }
            case 104: {
                resultVisitsEndDate(resultCode, data);
                break;
            }
            case 105: {
                resultRefundsStartDate(resultCode, data);
                break;
            }
            case 106: {
                resultRefundsEndDate(resultCode, data);
                break;
            }
            case 107: {
                resultPaymentsStartDate(resultCode, data);
                break;
            }
            case 108: {
                resultPaymentsEndDate(resultCode, data);
                break;
            }
            case 109: {
                resultExchange(resultCode, data);
                break;
            }
            case 110: {
                resultReviewDialog(resultCode, data);
                break;
            }
            // Codes not listed above get no handling beyond the base class.
            default:
                break;
        }
    }

    @Override
    public void showProgress(final int messageId) {
        // Posts the base call to the main thread with no delay, so background work may call it;
        // this method returns before the dialog actually changes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Qualified super reaches ExchangeActivity's version; a plain call would loop back
                // into this override.
                ExchangeActivity_.super.showProgress(messageId);
            }
        }, 0L);
    }

    @Override
    public void hideProgress(final int resMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExchangeActivity_.super.hideProgress(resMessage);
            }
        }, 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExchangeActivity_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ExchangeActivity_.super.dismiss();
            }
        }, 0L);
    }

    /**
     * Valid only between init_ and onDestroy; set to null once the helper is released.
     */
    private DBHelper dBHelper_;

    /**
     * Fluent builder that fills an intent for this screen and starts it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ExchangeActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ExchangeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context but keeps the fragment so startForResult
            // can start through it.
            super(fragment.getActivity(), ExchangeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice: fragment first, then an Activity context via ActivityCompat with
            // any stored options, otherwise a plain startActivity that cannot return a result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned so callers can chain work after the start, such as transition animations.
            return new PostActivityStarter(context);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the getHelper call in init_; without it the shared helper's reference count
        // never drops.
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

}
