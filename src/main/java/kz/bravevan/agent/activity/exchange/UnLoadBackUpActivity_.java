/*
 * Sets up the backup-unload screen. It fills UnLoadBackUpActivity's fields from preferences,
 * string resources and shared services, inflates the exchange_load layout, binds views and click
 * handlers, and fires the after-view hooks. The last of those hooks starts the backup upload task.
 * onCreate puts this instance's view notifier in place around init_ and the base onCreate,
 * restores the earlier notifier, and then calls setContentView, which is what triggers
 * onViewChanged. Status callbacks are posted to the main thread, and IntentBuilder_ starts the
 * screen without carrying any extras.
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
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UnLoadBackUpActivity_ extends UnLoadBackUpActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * This notifier collects the listener that init_ registers, and each setContentView overload
   * fires it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Bean storage for BeanHolder. There is one entry per exact class, and a repeated putBean
   * overwrites the earlier entry.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The swap must come before init_, because registerOnViewChangedListener attaches to whichever
    // notifier is current.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    // Fields are injected before the base onCreate runs, and the previous notifier is restored
    // right after it.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // This call leads through notifyViewChanged to onViewChanged, so views are bound and the
    // backup task is started from here.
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
    // No Intent extras are read here, and setIntent is not overridden, so Intent contents never
    // reach this object's fields.
    ps = PermissionsService_.getInstance_(this);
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

  public static UnLoadBackUpActivity_.IntentBuilder_ intent(Context context) {
    return new UnLoadBackUpActivity_.IntentBuilder_(context);
  }

  public static UnLoadBackUpActivity_.IntentBuilder_ intent(Fragment supportFragment) {
    return new UnLoadBackUpActivity_.IntentBuilder_(supportFragment);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> beanClass) {
    // Gives null for a class that was never stored. Keys must match exactly, so a supertype key
    // does not find a subclass bean.
    return (T) beans_.get(beanClass);
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A missing id gives null. Only the back and log buttons are checked before listeners are
    // attached.
    mLoadLog = ((ImageButton) hasViews.internalFindViewById(kz.bravevan.agent.R.id.exchange_load_store_log));
    mScrollView = ((ScrollView) hasViews.internalFindViewById(kz.bravevan.agent.R.id.exchange_load_scroll));
    mContainerView = ((LinearLayout) hasViews.internalFindViewById(kz.bravevan.agent.R.id.exchange_load_container));
    View view_back = hasViews.internalFindViewById(kz.bravevan.agent.R.id.back);
    if (view_back!= null) {
      view_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          UnLoadBackUpActivity_.this.finishActivity(view);
        }
      });
    }
    if (mLoadLog!= null) {
      mLoadLog.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          UnLoadBackUpActivity_.this.loadLog();
        }
      });
    }
    afterBaseViews();
    abstractAfterViews();
    // afterViews starts a new backup task each time it runs, so every extra setContentView call
    // would start another upload.
    afterViews();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 124 is passed on to resultNewFunctionality. Any other code reaches only the
    // base handler.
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
    // Handed to the main thread with zero delay, so a background caller can use it. The base
    // method runs afterwards, not inside this call.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        UnLoadBackUpActivity_.super.showProgress(title);
      }
    }, 0L);
  }

  @Override
  public void hideProgress(final int resInfo) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        UnLoadBackUpActivity_.super.hideProgress(resInfo);
      }
    }, 0L);
  }

  @Override
  public void hideProgress() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        UnLoadBackUpActivity_.super.hideProgress();
      }
    }, 0L);
  }

  @Override
  public void dismiss() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        UnLoadBackUpActivity_.super.dismiss();
      }
    }, 0L);
  }

  @Override
  public void startParser(final String msg) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        UnLoadBackUpActivity_.super.startParser(msg);
      }
    }, 0L);
  }

  @Override
  public void endParser() {
    // Same main-thread posting as above. Calls from one thread reach the base class in the order
    // they were made.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        UnLoadBackUpActivity_.super.endParser();
      }
    }, 0L);
  }

  @Override
  public void end() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        UnLoadBackUpActivity_.super.end();
      }
    }, 0L);
  }

  @Override
  public void errorParser(final String msg) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        // msg is captured as final and passed to the base errorParser on the main thread.
        UnLoadBackUpActivity_.super.errorParser(msg);
      }
    }, 0L);
  }

  @Override
  public void warnParser(final String msg) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        UnLoadBackUpActivity_.super.warnParser(msg);
      }
    }, 0L);
  }

  /**
   * Intent builder for UnLoadBackUpActivity_. It only records an optional fragment so that a
   * result can be routed back to it.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<UnLoadBackUpActivity_.IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, UnLoadBackUpActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), UnLoadBackUpActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // When a fragment is set, the result goes to that fragment rather than to its host activity.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          // An Activity context starts for a result and forwards the options saved on the builder.
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          // Without an Activity there is no one to deliver a result to, so the request code is
          // ignored and the activity is simply started.
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }
  }
}
