/*
 * Sets up the unload exchange screen. It fills UnLoadActivity's fields from preferences, string
 * resources, shared services and Intent extras, inflates the exchange_load layout, binds its views
 * and click handlers, and then runs the after-view hooks. The order of calls is fixed. onCreate
 * installs this instance's view notifier, init_ injects fields and registers this object as a
 * listener, and the base onCreate runs. Only after that does setContentView fire onViewChanged.
 * Status callbacks such as showProgress or errorParser are handed to the main thread, and the
 * nested IntentBuilder_ packs the four date-range extras that injectExtras_ reads back under the
 * same keys.
 */
package kz.bravevan.agent.activity.exchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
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

public final class UnLoadActivity_ extends UnLoadActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Keys for the four DatesCouple extras. The builder setters below repeat these strings as
   * literals, so renaming a key means changing both places.
   */
  public final static String M_ORDERS_DATES_EXTRA = "mOrdersDates";
  public final static String M_PAYMENTS_DATES_EXTRA = "mPaymentsDates";
  public final static String M_REFUNDS_DATES_EXTRA = "mRefundsDates";
  public final static String M_VISITS_DATES_EXTRA = "mVisitsDates";
  /**
   * Notifier owned by this instance. It receives the listener registered in init_ and fires after
   * every setContentView overload.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Storage for BeanHolder, keyed by exact class. A later putBean with the same class replaces the
   * earlier bean.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes this instance's notifier the current one, so that registerOnViewChangedListener inside
    // init_ attaches to it rather than to whichever notifier was installed before.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Injection runs before the base onCreate, so preferences, strings, services and extras are
    // already set when the base code runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Puts the prior notifier back, so later registrations made elsewhere do not land on this
    // activity's notifier.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflating here fires notifyViewChanged and then onViewChanged, so view binding and the
    // after-view hooks happen at the very end of onCreate.
    setContentView(kz.bravevan.agent.R.layout.exchange_load);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    Resources resources_ = this.getResources();
    preferences = new Preferences_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    agentDefault = resources_.getString(kz.bravevan.agent.R.string.pref_default);
    mSiteUrl = resources_.getString(kz.bravevan.agent.R.string.site);
    mBugEmail = resources_.getString(kz.bravevan.agent.R.string.about_bug_report);
    mTitleDialog = resources_.getString(kz.bravevan.agent.R.string.exchange_email_send);
    application = AdvanceAgentApplication_.getInstance();
    ps = PermissionsService_.getInstance_(this);
    formatterService = FormatterService_.getInstance_(this);
    // Extras are read last. A key that is absent from the Intent leaves the matching field
    // unchanged.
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

  /**
   * Callers chain the date setters on the returned builder before starting it. The Fragment
   * overload routes any result back to that fragment.
   */
  public static UnLoadActivity_.IntentBuilder_ intent(Context context) {
    return new UnLoadActivity_.IntentBuilder_(context);
  }

  public static UnLoadActivity_.IntentBuilder_ intent(Fragment supportFragment) {
    return new UnLoadActivity_.IntentBuilder_(supportFragment);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> beanClass) {
    // Returns null when no bean was stored under exactly this class. A subclass or interface key
    // does not match.
    return (T) beans_.get(beanClass);
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A lookup yields null when the layout lacks that id. The null checks below keep listener
    // setup from failing in that case, but the scroll and container fields are not checked.
    mLoadLog = ((ImageButton) hasViews.internalFindViewById(kz.bravevan.agent.R.id.exchange_load_store_log));
    mScrollView = ((ScrollView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.exchange_load_scroll));
    mContainerView = ((LinearLayout) hasViews.internalFindViewById(kz.bravevan.agent.R.id.exchange_load_container));
    View view_back = hasViews.internalFindViewById(kz.bravevan.agent.R.id.back);
    if (view_back!= null) {
      view_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          UnLoadActivity_.this.finishActivity(view);
        }
      });
    }
    if (mLoadLog!= null) {
      mLoadLog.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          UnLoadActivity_.this.loadLog();
        }
      });
    }
    // The hooks run in this fixed order, so each later hook starts only after the earlier ones
    // have returned.
    afterBaseViews();
    abstractAfterViews();
    afterViews();
  }

  private void injectExtras_() {
    // getExtras returns null when the Intent carries no extras, and then no date field is touched.
    Bundle extras_ = this.getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(M_ORDERS_DATES_EXTRA)) {
        // The cast throws ClassCastException if the stored Serializable is not a DatesCouple. A
        // stored null gives a null field.
        mOrdersDates = ((DatesCouple) extras_.getSerializable(M_ORDERS_DATES_EXTRA));
      }
      if (extras_.containsKey(M_REFUNDS_DATES_EXTRA)) {
        mRefundsDates = ((DatesCouple) extras_.getSerializable(M_REFUNDS_DATES_EXTRA));
      }
      if (extras_.containsKey(M_VISITS_DATES_EXTRA)) {
        mVisitsDates = ((DatesCouple) extras_.getSerializable(M_VISITS_DATES_EXTRA));
      }
      if (extras_.containsKey(M_PAYMENTS_DATES_EXTRA)) {
        mPaymentsDates = ((DatesCouple) extras_.getSerializable(M_PAYMENTS_DATES_EXTRA));
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Extras are read again after the Intent is replaced. The date fields follow the new Intent,
    // but any key it lacks keeps its old value.
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 124 goes to resultNewFunctionality. Every other code is handled by the
    // base call alone.
    switch (requestCode) {
      case 124:
        {
          resultNewFunctionality(resultCode, data);
          break;
        }
      default:
    }
  }

  @Override
  public void showProgress(final int title) {
    // The call is posted to the main thread with zero delay, so it may be made from a worker
    // thread. The base showProgress runs later, so a caller must not assume its effect is visible
    // once this method returns.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        UnLoadActivity_.super.showProgress(title);
      }
    }, 0L);
  }

  @Override
  public void hideProgress(final int resInfo) {
    // Posted to the main thread in the same way as showProgress, as are the overrides that follow.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        UnLoadActivity_.super.hideProgress(resInfo);
      }
    }, 0L);
  }

  @Override
  public void hideProgress() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        UnLoadActivity_.super.hideProgress();
      }
    }, 0L);
  }

  @Override
  public void dismiss() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        UnLoadActivity_.super.dismiss();
      }
    }, 0L);
  }

  @Override
  public void startParser(final String msg) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        UnLoadActivity_.super.startParser(msg);
      }
    }, 0L);
  }

  @Override
  public void endParser() {
    // Posts from one thread run in the order they were made. For example, startParser followed by
    // endParser always reaches the base class in that order.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        UnLoadActivity_.super.endParser();
      }
    }, 0L);
  }

  @Override
  public void end() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        UnLoadActivity_.super.end();
      }
    }, 0L);
  }

  @Override
  public void errorParser(final String msg) {
    // msg is final so that the posted Runnable can capture it. The base errorParser receives it on
    // the main thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        UnLoadActivity_.super.errorParser(msg);
      }
    }, 0L);
  }

  @Override
  public void warnParser(final String msg) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        UnLoadActivity_.super.warnParser(msg);
      }
    }, 0L);
  }

  /**
   * Builds the Intent for UnLoadActivity_ and remembers an optional fragment so that a result can
   * return to it.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<UnLoadActivity_.IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, UnLoadActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), UnLoadActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Starting through the fragment delivers the result to that fragment's onActivityResult
      // instead of the host activity's.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          // An Activity context starts for a result, passing along any options recorded on the
          // builder.
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          // A non-Activity context cannot receive a result, so requestCode is dropped and a plain
          // start is used.
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }

    public UnLoadActivity_.IntentBuilder_ mOrdersDates(DatesCouple mOrdersDates) {
      // Written under the same key as M_ORDERS_DATES_EXTRA, which is where injectExtras_ reads it.
      return super.extra("mOrdersDates", mOrdersDates);
    }

    public UnLoadActivity_.IntentBuilder_ mRefundsDates(DatesCouple mRefundsDates) {
      return super.extra("mRefundsDates", mRefundsDates);
    }

    public UnLoadActivity_.IntentBuilder_ mVisitsDates(DatesCouple mVisitsDates) {
      return super.extra("mVisitsDates", mVisitsDates);
    }

    public UnLoadActivity_.IntentBuilder_ mPaymentsDates(DatesCouple mPaymentsDates) {
      return super.extra("mPaymentsDates", mPaymentsDates);
    }
  }
}
