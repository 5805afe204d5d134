/*
 * Wires DataPickerDialog up at runtime through AndroidAnnotations. onCreate fills the injected
 * fields and intent extras, then sets the date_picker_dialog layout, which fires onViewChanged to
 * bind views, attach click handlers and run afterBaseViews and afterViews. Callers open the screen
 * through the static intent methods, whose builder stores the title resource and the focus, start
 * and end dates as extras under the keys below. Progress and dismiss calls are moved onto the UI
 * thread, and results for request code 124 go to resultNewFunctionality.
 */
package kz.bravevan.agent.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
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

public final class DataPickerDialog_
        extends DataPickerDialog
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by the builder and injectExtras_. A key absent from the bundle leaves its
     * field at the superclass default.
     */
    public static final String FOCUS_DATE_EXTRA = "focusDate";
    public static final String START_DATE_EXTRA = "startDate";
    public static final String END_DATE_EXTRA = "endDate";
    public static final String TITLE_RES_EXTRA = "titleRes";
    /**
     * Holds the listeners registered during init_ (this dialog itself) and fires them each time a
     * setContentView overload runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing map for the BeanHolder contract; a second putBean for the same class overwrites the
     * first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This dialog's notifier is swapped in so that the registration in init_ lands on it, and
        // the previous notifier is restored right after super.onCreate so later registrations
        // don't reach this dialog.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so preferences, services and extras are already set while
        // the superclass's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes last so every injected field exists when the overridden setContentView triggers
        // onViewChanged and afterViews.
        setContentView(R.layout.date_picker_dialog);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type than the caller's target fails with
        // ClassCastException at the assignment.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        // Goes to the notifier installed in onCreate, which is why init_ must run inside that
        // swap.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        formatterService = FormatterService_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(final int layoutResID) {
        // super is called first so the layout is inflated before listeners search it for views.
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
     * Typical use: DataPickerDialog_.intent(ctx).titleRes(id).focusDate(d).startForResult(code).
     */
    public static DataPickerDialog_.IntentBuilder_ intent(Context context) {
        return new DataPickerDialog_.IntentBuilder_(context);
    }

    /**
     * With a fragment, startForResult launches through the fragment, so the result arrives in the
     * fragment's onActivityResult.
     */
    public static DataPickerDialog_.IntentBuilder_ intent(Fragment supportFragment) {
        return new DataPickerDialog_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups are assigned as found, so an id missing from the layout leaves a null field;
        // only the four click targets below are null-checked.
        mDatePicker = ((DatePicker) hasViews.internalFindViewById(R.id.dialog_date_picker));
        mDayOfWeekView = ((TextView) hasViews.internalFindViewById(R.id.dialog_day_of_week));
        mTitleView = ((TextView) hasViews.internalFindViewById(R.id.dialog_title));
        calendarView = ((CalendarView) hasViews.internalFindViewById(R.id.calendar_view));
        calendarViewBlock = ((LinearLayout) hasViews.internalFindViewById(R.id.calendar_view_block));
        datePickerBlock = ((LinearLayout) hasViews.internalFindViewById(R.id.date_picker_block));
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_close = hasViews.internalFindViewById(R.id.close);
        View view_select = hasViews.internalFindViewById(R.id.dialog_select);
        View view_cancel = hasViews.internalFindViewById(R.id.dialog_cancel);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataPickerDialog_.this.finishActivity(view);
                }
            });
        }
        if (view_close != null) {
            view_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataPickerDialog_.this.close();
                }
            });
            // The second listener replaces the first one
            view_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataPickerDialog_.this.goBack();
                }
            });
        }
        if (view_select != null) {
            view_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataPickerDialog_.this.select(view);
                }
            });
        }
        if (view_cancel != null) {
            view_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataPickerDialog_.this.cancel(view);
                }
            });
        }
        // Base-class setup runs before the dialog's own afterViews.
        afterBaseViews();
        afterViews();
    }

    private void injectExtras_() {
        // getExtras returns null for an intent without extras, and then every field keeps its
        // default.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(TITLE_RES_EXTRA)) {
                titleRes = ((int) extras_.getInt(TITLE_RES_EXTRA));
            }
            if (extras_.containsKey(FOCUS_DATE_EXTRA)) {
                // Dates travel as Serializable; the value under each date key must be a Date or
                // the cast throws.
                focusDate = ((Date) extras_.getSerializable(FOCUS_DATE_EXTRA));
            }
            if (extras_.containsKey(START_DATE_EXTRA)) {
                startDate = ((Date) extras_.getSerializable(START_DATE_EXTRA));
            }
            if (extras_.containsKey(END_DATE_EXTRA)) {
                endDate = ((Date) extras_.getSerializable(END_DATE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras so a replacement intent updates fields; a key missing from the new
        // intent keeps the previously injected value.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 124 is forwarded; every other code is left to the superclass.
        if (requestCode == 124) {
            resultNewFunctionality(resultCode, data);
        }
    }

    @Override
    public void showProgress(final int title) {
        // Schedules the superclass call on the UI thread with no delay, so it can be invoked from
        // a background thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DataPickerDialog_.super.showProgress(title);
            }
        }, 0L);
    }

    @Override
    public void hideProgress(final int res_info) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DataPickerDialog_.super.hideProgress(res_info);
            }
        }, 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DataPickerDialog_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    public void dismiss() {
        // Dismissal goes through the UI thread like the progress calls.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DataPickerDialog_.super.dismiss();
            }
        }, 0L);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<DataPickerDialog_.IntentBuilder_> {

        /**
         * Set only by the fragment constructor; it decides which launch path startForResult takes.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DataPickerDialog_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's getActivity() supplies the context for building the intent.
            super(fragment.getActivity(), DataPickerDialog_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order: fragment first, then an Activity context with the stored options; any
            // other context uses plain startActivity, where the request code is dropped and no
            // result comes back.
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

        public DataPickerDialog_.IntentBuilder_ titleRes(int titleRes) {
            // Each setter stores one extra and returns the builder, so calls chain.
            return super.extra(TITLE_RES_EXTRA, titleRes);
        }

        public DataPickerDialog_.IntentBuilder_ focusDate(Date focusDate) {
            return super.extra(FOCUS_DATE_EXTRA, focusDate);
        }

        public DataPickerDialog_.IntentBuilder_ startDate(Date startDate) {
            return super.extra(START_DATE_EXTRA, startDate);
        }

        public DataPickerDialog_.IntentBuilder_ endDate(Date endDate) {
            return super.extra(END_DATE_EXTRA, endDate);
        }

    }

}
