/*
 * Sets up the SelectBetweenDateDialog activity. onCreate sets the injected fields, copies the four
 * int extras into the base fields and then sets the layout. Setting the layout binds the title
 * views, the OK button and both date pickers, and hooks up back, select and cancel before
 * afterBaseViews and afterViews run. Because the extras are copied before the views are bound,
 * afterViews can decide which labels to show. The nested builder writes the same four keys, so a
 * caller supplies labels through intent(...) and starts the dialog for a result. Progress and
 * dismiss calls are forwarded to the base class on the UI thread.
 */
package kz.bravevan.agent.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectBetweenDateDialog_ extends SelectBetweenDateDialog
    implements BeanHolder, HasViews, OnViewChangedListener {

  public static final String M_OK_BUTTON_EXTRA = "mOkButton";
  public static final String M_FIRST_DATE_EXTRA = "mFirstDate";
  public static final String M_SECOND_DATE_EXTRA = "mSecondDate";
  public static final String M_TITLE_RES_EXTRA = "mTitleRes";
  /**
   * Fired by each setContentView overload once init_ has registered this activity on it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * get returns null for a class that was never put, and putting a class again replaces its bean.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The swap makes registerOnViewChangedListener in init_ target this instance; the previous
    // notifier is restored right after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout binds both pickers, and select reads them through getStartDate and
    // getEndDate.
    setContentView(R.layout.dialog_select_between_date);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  /**
   * injectExtras_ runs here, before super.onCreate, so the label fields hold their values before
   * any view is bound. The savedInstanceState argument is not used.
   */
  private void init_(Bundle savedInstanceState) {
    Resources resources_ = this.getResources();
    preferences = new Preferences_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    agentDefault = resources_.getString(R.string.pref_default);
    mSiteUrl = resources_.getString(R.string.site);
    application = AdvanceAgentApplication_.getInstance();
    ps = PermissionsService_.getInstance_(this);
    injectExtras_();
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

  public static SelectBetweenDateDialog_.IntentBuilder_ intent(Context context) {
    return new SelectBetweenDateDialog_.IntentBuilder_(context);
  }

  public static SelectBetweenDateDialog_.IntentBuilder_ intent(Fragment supportFragment) {
    return new SelectBetweenDateDialog_.IntentBuilder_(supportFragment);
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
    // These assignments fill the base class's @ViewById fields; each one is null if the layout
    // lacks the id.
    mTitleView = hasViews.internalFindViewById(R.id.dialog_title);
    mOkButtonView = hasViews.internalFindViewById(R.id.dialog_select);
    mStartTitleView = hasViews.internalFindViewById(R.id.dialog_start_date_title);
    mEndTitleView = hasViews.internalFindViewById(R.id.dialog_end_date_title);
    mStartDatePicker = hasViews.internalFindViewById(R.id.dialog_start_date_picker);
    mEndDatePicker = hasViews.internalFindViewById(R.id.dialog_end_date_picker);
    View view_back = hasViews.internalFindViewById(R.id.back);
    View view_cancel = hasViews.internalFindViewById(R.id.dialog_cancel);
    if (view_back!= null) {
      view_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SelectBetweenDateDialog_.this.finishActivity(view);
        }
      });
    }
    // The bound OK button field gets the select listener directly, and afterViews also relabels
    // that same view.
    if (mOkButtonView!= null) {
      mOkButtonView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SelectBetweenDateDialog_.this.select(view);
        }
      });
    }
    if (view_cancel!= null) {
      view_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SelectBetweenDateDialog_.this.cancel(view);
        }
      });
    }
    // The base hook runs before afterViews, and both run after every field and listener above is
    // set.
    afterBaseViews();
    afterViews();
  }

  @Override
  public void setIntent(Intent intent) {
    // Re-reads the extras so a new intent can change the labels; keys missing from it keep their
    // previous values.
    super.setIntent(intent);
    injectExtras_();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 124 is handled, by resultNewFunctionality; other codes stop after the
    // super call.
    switch (requestCode) {
      case 124:
        resultNewFunctionality(resultCode, data);
        break;
      default:
        break;
    }
  }

  private void injectExtras_() {
    // Extras are null when the intent carries none. Each key is checked on its own, so an intent
    // with only mTitleRes leaves mFirstDate at 0 and afterViews keeps the start label hidden.
    Bundle extras_ = this.getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(M_TITLE_RES_EXTRA)) {
        mTitleRes = extras_.getInt(M_TITLE_RES_EXTRA);
      }
      if (extras_.containsKey(M_FIRST_DATE_EXTRA)) {
        mFirstDate = extras_.getInt(M_FIRST_DATE_EXTRA);
      }
      if (extras_.containsKey(M_SECOND_DATE_EXTRA)) {
        mSecondDate = extras_.getInt(M_SECOND_DATE_EXTRA);
      }
      if (extras_.containsKey(M_OK_BUTTON_EXTRA)) {
        mOkButton = extras_.getInt(M_OK_BUTTON_EXTRA);
      }
    }
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<SelectBetweenDateDialog_.IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, SelectBetweenDateDialog_.class);
    }

    public IntentBuilder_(Fragment fragmentSupport) {
      // getActivity must be non-null here, so the fragment has to be attached when the builder is
      // created.
      super(fragmentSupport.getActivity(), SelectBetweenDateDialog_.class);
      fragmentSupport_ = fragmentSupport;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Starting through the fragment sends the dates back to the fragment's onActivityResult.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          // A non-activity context cannot get the result, so the chosen dates are not delivered to
          // anyone on this path.
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * Each setter stores an int under the key injectExtras_ reads. Pass a string resource id,
     * because afterViews hands the value to setText.
     */
    public SelectBetweenDateDialog_.IntentBuilder_ mTitleRes(int mTitleRes) {
      return super.extra(M_TITLE_RES_EXTRA, mTitleRes);
    }

    public SelectBetweenDateDialog_.IntentBuilder_ mFirstDate(int mFirstDate) {
      return super.extra(M_FIRST_DATE_EXTRA, mFirstDate);
    }

    public SelectBetweenDateDialog_.IntentBuilder_ mSecondDate(int mSecondDate) {
      return super.extra(M_SECOND_DATE_EXTRA, mSecondDate);
    }

    public SelectBetweenDateDialog_.IntentBuilder_ mOkButton(int mOkButton) {
      return super.extra(M_OK_BUTTON_EXTRA, mOkButton);
    }

  }

  @Override
  public void showProgress(final int title) {
    // Runs the base method on the UI thread with no delay, so it may be called from a worker
    // thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SelectBetweenDateDialog_.super.showProgress(title);
      }
    }, 0L);
  }

  @Override
  public void hideProgress(final int resInfo) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SelectBetweenDateDialog_.super.hideProgress(resInfo);
      }
    }, 0L);
  }

  @Override
  public void hideProgress() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SelectBetweenDateDialog_.super.hideProgress();
      }
    }, 0L);
  }

  @Override
  public void dismiss() {
    // dismiss is forwarded to the base class on the UI thread in the same way.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SelectBetweenDateDialog_.super.dismiss();
      }
    }, 0L);
  }

}
