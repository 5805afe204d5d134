/*
 * Extends MainActivity with the setup its base expects, in a fixed order. init_ reads string
 * resources, creates Preferences_ and obtains the application and service instances before the
 * base onCreate runs. Setting the main layout then makes the notifier call onViewChanged, which
 * binds the view fields, attaches the click handlers and finally runs afterBaseViews and
 * afterViews. Progress and dismiss calls are posted to the UI thread, endParser is moved to a
 * background executor, and results for request code 124 are routed to resultNewFunctionality.
 * IntentBuilder_ launches this activity from a context or from a support fragment.
 */
package kz.bravevan.agent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.DateTimeService_;
import kz.bravevan.agent.service.FormatterService_;
import kz.bravevan.agent.service.settings.InfoSettingsService_;
import kz.bravevan.agent.service.settings.PermissionsService_;
import kz.bravevan.agent.service.settings.VersionSettingsService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
    extends MainActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the view-changed listeners registered during init_. Every setContentView overload
     * notifies it, so onViewChanged runs after each content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean map keyed by class for BeanHolder. Asking for a class that was never stored returns
     * null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier so the registration inside init_ attaches to it. The
        // previous notifier is put back after super.onCreate, which limits the swap to this
        // creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the fields it sets are already filled when the base
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, so view binding, click wiring and afterViews
        // happen here, after the base onCreate has finished.
        setContentView(R.layout.main);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever type the caller assigns to. A wrong type fails with
        // ClassCastException only at that assignment, and an id that is absent from the layout
        // gives null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
    // This listener goes to the notifier installed in onCreate, and that is what later lets
    // notifyViewChanged reach onViewChanged.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
        // String resources are read once at creation, for the configuration active at that moment.
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        mAgentName  = resources_.getString(R.string.main_logo_text);
        // The application and the services come from their getInstance accessors rather than being
        // constructed here.
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        infoSettingsService = InfoSettingsService_.getInstance_(this);
        dateTimeService = DateTimeService_.getInstance_(this);
        versionSettingsService = VersionSettingsService_.getInstance_(this);
        formatterService = FormatterService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change re-runs onViewChanged: it rebinds every view field, reattaches the
        // listeners and calls afterBaseViews and afterViews again.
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
     * Launch entry point; callers chain start() or startForResult(code) on the returned builder.
     */
    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    /**
     * With a fragment, a later startForResult is issued by that fragment, so the result is
     * delivered to the fragment.
     */
    public static MainActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Returns null when no bean of that class was stored, and the cast to T is unchecked.
     */
    public<T >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Binds fields from the current layout. An id missing from that layout leaves its field null,
     * and where a click handler belongs to that view, the handler is skipped because each wiring
     * step checks for null first.
     */
    public void onViewChanged(HasViews hasViews) {
        mAgentNameView = ((TextView) hasViews.internalFindViewById(R.id.main_agent_name));
        mLogoBlock = ((LinearLayout) hasViews.internalFindViewById(R.id.main_logo));
        mRefundsIcon = ((RelativeLayout) hasViews.internalFindViewById(R.id.refunds_icon));
        mRefundsText = ((TextView) hasViews.internalFindViewById(R.id.main_refunds_text));
        mRoutesIcon = ((RelativeLayout) hasViews.internalFindViewById(R.id.routes_icon));
        mRoutesText = ((TextView) hasViews.internalFindViewById(R.id.main_routes_text));
        mPaymentsIcon = ((RelativeLayout) hasViews.internalFindViewById(R.id.payments_icon));
        mPaymentsText = ((TextView) hasViews.internalFindViewById(R.id.main_payments_text));
        mVisitsIcon = ((RelativeLayout) hasViews.internalFindViewById(R.id.visits_icon));
        mVisitsText = ((TextView) hasViews.internalFindViewById(R.id.main_visits_text));
        mExchangeIcon = ((RelativeLayout) hasViews.internalFindViewById(R.id.exchange_icon));
        mExchangeText = ((TextView) hasViews.internalFindViewById(R.id.main_exchange_text));
        mCheckLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.main_check_version));
        appUpdateText = ((TextView) hasViews.internalFindViewById(R.id.application_update_text));
        mLicenseNoteLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.license_note_block));
        mLicenseNoteText = ((TextView) hasViews.internalFindViewById(R.id.license_note_text));
        mMainQuestion = ((ImageButton) hasViews.internalFindViewById(R.id.main_question));
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_main_orders = hasViews.internalFindViewById(R.id.main_orders);
        View view_main_new_order = hasViews.internalFindViewById(R.id.main_new_order);
        View view_main_routes = hasViews.internalFindViewById(R.id.main_routes);
        View view_main_refunds = hasViews.internalFindViewById(R.id.main_refunds);
        View view_main_visits = hasViews.internalFindViewById(R.id.main_visits);
        View view_main_payments = hasViews.internalFindViewById(R.id.main_payments);
        View view_main_clients = hasViews.internalFindViewById(R.id.main_clients);
        View view_main_products = hasViews.internalFindViewById(R.id.main_products);
        View view_main_exchange = hasViews.internalFindViewById(R.id.main_exchange);
        View view_main_settings = hasViews.internalFindViewById(R.id.main_settings);
        View view_main_plan = hasViews.internalFindViewById(R.id.main_plan);
        View view_main_reports = hasViews.internalFindViewById(R.id.main_reports);
        View view_close_check_version = hasViews.internalFindViewById(R.id.close_check_version);
        // The back view hands itself to finishActivity when clicked.
        if (view_back != null) {
            view_back .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.finishActivity(view);
                }

            }
            );
        }
        if (mMainQuestion!= null) {
            mMainQuestion.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.mainQuestion();
                }

            }
            );
        }
        if (view_main_orders != null) {
            view_main_orders .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.orders();
                }

            }
            );
        }
        if (view_main_new_order != null) {
            view_main_new_order .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.newOrder();
                }

            }
            );
        }
        if (view_main_routes != null) {
            view_main_routes .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.routes();
                }

            }
            );
        }
        if (view_main_refunds != null) {
            view_main_refunds .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.refunds();
                }

            }
            );
        }
        if (view_main_visits != null) {
            view_main_visits .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.visits();
                }

            }
            );
        }
        if (view_main_payments != null) {
            view_main_payments .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.payments();
                }

            }
            );
        }
        if (view_main_clients != null) {
            view_main_clients .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.clients();
                }

            }
            );
        }
        if (view_main_products != null) {
            view_main_products .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.products();
                }

            }
            );
        }
        if (view_main_exchange != null) {
            view_main_exchange .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.exchange();
                }

            }
            );
        }
        if (view_main_settings != null) {
            view_main_settings .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.settings();
                }

            }
            );
        }
        if (view_main_plan != null) {
            view_main_plan .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.openPlan();
                }

            }
            );
        }
        if (view_main_reports != null) {
            view_main_reports .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.reports();
                }

            }
            );
        }
        // The version-check block itself starts the update on click. Its close view calls
        // closeCheckVersionBlock instead.
        if (mCheckLayout!= null) {
            mCheckLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.updateApplication();
                }

            }
            );
        }
        if (view_close_check_version != null) {
            view_close_check_version .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MainActivity_.this.closeCheckVersionBlock();
                }

            }
            );
        }
        // afterBaseViews is invoked before afterViews, and both run only after every field is
        // bound and every listener is attached.
        afterBaseViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the base class still sees every result. Only request code 124 is
        // then passed on, with its result code and data; any other code is ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  124 :
                this.resultNewFunctionality(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Posted to the UI thread with an empty id and zero delay, so callers on background threads
     * such as endParser can use it. The call returns before the base showProgress has actually
     * run.
     */
    public void showProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.showProgress(resInfo);
            }

        }
        , 0);
    }

    /**
     * Posted to the UI thread the same way as showProgress.
     */
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.hideProgress(resInfo);
            }

        }
        , 0);
    }

    /**
     * The no-argument overload is posted the same way.
     */
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.hideProgress();
            }

        }
        , 0);
    }

    /**
     * The base dismiss also runs on the UI thread rather than in the caller's thread.
     */
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.dismiss();
            }

        }
        , 0);
    }

    /**
     * Runs the base endParser on BackgroundExecutor with empty id and serial and zero delay, so
     * this returns at once and the work must not touch views directly. Any throwable is handed to
     * the default uncaught-exception handler rather than being swallowed by the executor.
     */
    public void endParser() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.endParser();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    /**
     * Builds the intent that targets MainActivity_. Whether fragmentSupport_ is set decides who
     * issues a startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, so the fragment needs to be attached
            // when the builder is created.
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Three paths. A fragment issues the request itself. An Activity context uses
         * ActivityCompat with any stored options. Any other context, such as the application,
         * falls back to a plain startActivity, where the request code is dropped and no result
         * returns.
         */
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned PostActivityStarter wraps the context for follow-up calls such as
            // transition animations.
            return new PostActivityStarter(context);
        }

    }

}
