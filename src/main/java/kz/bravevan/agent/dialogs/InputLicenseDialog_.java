/*
 * Adds view, resource and service wiring to InputLicenseDialog. onCreate fills the preference,
 * resource-string and service fields, inflates dialog_input_text, and the resulting view-changed
 * callback binds the license text field and the back and OK click handlers before calling
 * afterBaseViews. The progress, dismiss and finishLicenseChecking overrides queue the superclass
 * call on the main thread, so callers may invoke them from any thread. checkLicense instead runs
 * the superclass check on a background executor. IntentBuilder_ builds and launches the Intent
 * that opens this activity.
 */
package kz.bravevan.agent.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.LicenseService_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InputLicenseDialog_ extends InputLicenseDialog implements HasViews, OnViewChangedListener, BeanHolder {

  /**
   * Collects the listeners registered while it is the current notifier during init_, and is fired
   * by every setContentView overload below.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Beans keyed by their class: putBean replaces any bean already stored for that class, and
   * getBean returns null for a class never stored.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping in this instance's notifier makes the registerOnViewChangedListener call inside
    // init_ land here. init_ runs before super.onCreate, so the injected fields are set when the
    // base onCreate runs. The previous notifier is restored before the layout is set.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflating the layout fires onViewChangedNotifier_, which calls onViewChanged and binds the
    // views.
    setContentView(R.layout.dialog_input_text);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked: asking for the wrong view type fails with ClassCastException where
    // the result is assigned, not here.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    Resources resources_ = this.getResources();
    preferences = new Preferences_(this);
    // Registers on the notifier installed by onCreate, so the layout set at the end of onCreate
    // reaches onViewChanged.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    agentDefault = resources_.getString(R.string.pref_default);
    mSiteUrl = resources_.getString(R.string.site);
    application = AdvanceAgentApplication_.getInstance();
    ps = PermissionsService_.getInstance_(this);
    licenseService = LicenseService_.getInstance_(this);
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

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  @Override
  public <T> T getBean(Class<T> beanClass) {
    return (T) beans_.get(beanClass);
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Any id missing from the layout yields null. mLicenseTextView is stored as is, while the two
    // buttons are wired only when found.
    mLicenseTextView = hasViews.internalFindViewById(R.id.dialog_text);
    View view_back = hasViews.internalFindViewById(R.id.back);
    View view_ok = hasViews.internalFindViewById(R.id.dialog_ok);
    if (view_back != null) {
      view_back.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          // The back button hands the clicked view to finishActivity.
          InputLicenseDialog_.this.finishActivity(view);
        }
      });
    }
    if (view_ok != null) {
      view_ok.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          InputLicenseDialog_.this.save();
        }
      });
    }
    // Runs only after both click listeners are attached.
    afterBaseViews();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 124 is handled here; every other code goes to super and nothing else.
    switch (requestCode) {
      case 124:
        resultNewFunctionality(resultCode, data);
        break;
      default:
        break;
    }
  }

  @Override
  public void showProgress(final int title) {
    // Queued on the main thread with an empty task id and zero delay, so the superclass progress
    // UI is touched only from that thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        InputLicenseDialog_.super.showProgress(title);
      }
    }, 0);
  }

  @Override
  public void hideProgress(final int resInfo) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        InputLicenseDialog_.super.hideProgress(resInfo);
      }
    }, 0);
  }

  @Override
  public void hideProgress() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        InputLicenseDialog_.super.hideProgress();
      }
    }, 0);
  }

  @Override
  public void dismiss() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        InputLicenseDialog_.super.dismiss();
      }
    }, 0);
  }

  /**
   * Also queued on the main thread, so a background check can call it directly.
   */
  @Override
  public void finishLicenseChecking() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        InputLicenseDialog_.super.finishLicenseChecking();
      }
    }, 0);
  }

  @Override
  public void checkLicense(final UUID license) {
    // The task has no id, no delay and no serial key, so separate calls may run concurrently on
    // the executor's pool.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          InputLicenseDialog_.super.checkLicense(license);
        } catch (Throwable e) {
          // Any Throwable from the check is handed to the default uncaught-exception handler
          // instead of ending silently on the worker thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * Builds the Intent that targets InputLicenseDialog_ and starts it from either a Context or a
   * Fragment.
   */
  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, InputLicenseDialog_.class
      );
    }

    /**
     * fragment.getActivity() is read at construction time, so the fragment must already be
     * attached to an activity.
     */
    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), InputLicenseDialog_.class
      );
      fragmentSupport_ = fragment;
    }

    /**
     * A fragment gets the result in its own onActivityResult. Otherwise an Activity context starts
     * the activity for a result, passing any stored launch options.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_ != null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          Activity activity = (Activity) context;
          ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
        } else {
          // Without an Activity, requestCode and lastOptions are dropped and no result comes back.
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }
  }

}
