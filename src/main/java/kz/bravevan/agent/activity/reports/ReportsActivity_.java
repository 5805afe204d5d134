/*
 * Extends ReportsActivity with the dependency wiring and view binding that its fields and handlers
 * rely on. onCreate fills injected fields in init_: preferences, resource strings, the
 * application, services, the ORMLite helper and the client DAO. It then runs the parent onCreate
 * and calls setContentView, whose override makes onViewChanged bind the report views, attach click
 * handlers and run afterBaseViews then afterViews. onActivityResult passes each returning request
 * code to the matching parent method, and the progress and dismiss overrides move their work onto
 * the UI thread. onDestroy releases the helper taken in init_, and IntentBuilder_ builds intents
 * that start this screen.
 */
package kz.bravevan.agent.activity.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.models.ClientModel;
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

public final class ReportsActivity_
    extends ReportsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; onCreate installs it as the current one while init_ runs,
     * so listeners registered there, this activity included, hear about each layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Storage behind getBean and putBean, one instance per class key; a second putBean for the
     * same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Kept from init_ to onDestroy so the helper taken from OpenHelperManager is released once.
     */
    private DBHelper dBHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is swapped in and the previous one restored after
        // super.onCreate, so registration in init_ targets this instance and any surrounding setup
        // keeps its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the parent's onCreate already sees preferences, services
        // and the DAO.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last fires onViewChanged through the setContentView override, so
        // views are bound only after every field from init_ is ready.
        setContentView(R.layout.reports);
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
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        formatterService = FormatterService_.getInstance_(this);
        // This getHelper is paired with releaseHelper in onDestroy, so the two must stay matched.
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            // On SQLException the error is logged and mClientDAO stays unset, so later users of it
            // may see null.
            mClientDAO = dBHelper_.getDao(ClientModel.class);
        } catch (SQLException e) {
            Log.e("ReportsActivity_", "Could not create DAO mClientDAO", e);
        }
    }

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
     * Starting point for opening this screen, for example intent(context).start(); the Fragment
     * form sends results back to that fragment.
     */
    public static ReportsActivity_.IntentBuilder_ intent(Context context) {
        return new ReportsActivity_.IntentBuilder_(context);
    }

    public static ReportsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ReportsActivity_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T > T getBean(Class<T> beanClass) {
        // Returns null when nothing was stored for the class; the cast is unchecked, so a bean
        // stored under a mismatched key fails only in the caller.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fills the parent's view fields; an id missing from the layout leaves its field null.
        orderPeriodSum = ((TextView) hasViews.internalFindViewById(R.id.money_order_period));
        sellingPeriodSum = ((TextView) hasViews.internalFindViewById(R.id.money_realisation_period));
        dateTextFrom = ((TextView) hasViews.internalFindViewById(R.id.date_text_from));
        dateTextTo = ((TextView) hasViews.internalFindViewById(R.id.date_text_to));
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tab_layout));
        viewPager = ((ViewPager2) hasViews.internalFindViewById(R.id.view_pager2));
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_sort_button = hasViews.internalFindViewById(R.id.sort_button);
        View view_start_date_block = hasViews.internalFindViewById(R.id.start_date_block);
        View view_choose_start_date = hasViews.internalFindViewById(R.id.choose_start_date);
        View view_choose_end_date = hasViews.internalFindViewById(R.id.choose_end_date);
        View view_end_date_block = hasViews.internalFindViewById(R.id.end_date_block);
        // Only views found in the layout get listeners; two start-date views both open
        // chooseStartDate, and two end-date views both open chooseEndDate.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportsActivity_.this.finishActivity(view);
                }

            }
            );
        }
        if (view_sort_button!= null) {
            view_sort_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportsActivity_.this.chooseSorting();
                }

            }
            );
        }
        if (view_start_date_block!= null) {
            view_start_date_block.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportsActivity_.this.chooseStartDate();
                }

            }
            );
        }
        if (view_choose_start_date!= null) {
            view_choose_start_date.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportsActivity_.this.chooseStartDate();
                }

            }
            );
        }
        if (view_choose_end_date!= null) {
            view_choose_end_date.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportsActivity_.this.chooseEndDate();
                }

            }
            );
        }
        if (view_end_date_block!= null) {
            view_end_date_block.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReportsActivity_.this.chooseEndDate();
                }

            }
            );
        }
        // Runs after every view field and listener is set, base setup first, so afterViews can use
        // the bound views.
        afterBaseViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parent sees every result first; codes without a case end there, and each handled
        // code passes the result code and the possibly null data intent to its parent method.
        switch (requestCode) {
            case  124 :
                resultNewFunctionality(resultCode, data);
                break;
            case  102 :
                chooseStartDate(resultCode, data);
                break;
            case  103 :
                chooseEndDate(resultCode, data);
                break;
            case  104 :
                sortList(resultCode, data);
                break;
        }
    }

    @Override
    public void showProgress(final int title) {
        // Runs the parent method through UiThreadExecutor with an empty id and no delay, so
        // callers off the main thread can drive the progress UI; hideProgress and dismiss below
        // work the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReportsActivity_.super.showProgress(title);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReportsActivity_.super.hideProgress(resInfo);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReportsActivity_.super.hideProgress();
            }

        }
        , 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReportsActivity_.super.dismiss();
            }

        }
        , 0L);
    }

    @Override
    public void onDestroy() {
        // The parent's teardown runs before the helper is released, so it can still use the
        // database.
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReportsActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; when present, startForResult goes through the
         * fragment so the result reaches that fragment's onActivityResult.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReportsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), ReportsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Without a fragment, an Activity context starts for result with the stored options,
            // while any other context falls back to startActivity and gets no result back.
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
