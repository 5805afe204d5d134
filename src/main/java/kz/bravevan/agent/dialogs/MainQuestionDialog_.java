/*
 * Adds view, extra and service wiring to MainQuestionDialog. onCreate fills the preference,
 * resource and service fields and reads the InfoSettings extra, then inflates dialog_info. The
 * view-changed callback binds the title, text and OK views, attaches the back, close, OK and
 * cancel handlers, and then calls afterBaseViews and afterViews. The progress and dismiss
 * overrides queue their superclass calls on the main thread. IntentBuilder_ launches the dialog
 * and carries the InfoSettings it will show.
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
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.settings.InfoSettingsService_;
import kz.bravevan.agent.service.settings.PermissionsService_;
import kz.bravevan.common.response.settings.InfoSettings;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainQuestionDialog_ extends MainQuestionDialog implements HasViews, OnViewChangedListener, BeanHolder {

  /**
   * Extra key shared by injectExtras_ and IntentBuilder_.mInfoSettings.
   */
  public static final String M_INFO_SETTINGS_EXTRA = "mInfoSettings";

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier swap lets init_ register this instance as a listener, and the extras are read
    // before super.onCreate. The outer notifier is restored before the layout is inflated.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // This call triggers onViewChanged, which ends in afterViews.
    setContentView(R.layout.dialog_info);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  /**
   * Injects extras last, so mInfoSettings is already set when afterViews reads it during
   * setContentView.
   */
  private void init_(Bundle savedInstanceState) {
    Resources resources_ = this.getResources();
    preferences = new Preferences_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    agentDefault = resources_.getString(R.string.pref_default);
    mSiteUrl = resources_.getString(R.string.site);
    application = AdvanceAgentApplication_.getInstance();
    ps = PermissionsService_.getInstance_(this);
    // ok() relies on this service to record the visit.
    infoSettingsService = InfoSettingsService_.getInstance_(this);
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

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  @Override
  public <T> T getBean(Class<T> beanClass) {
    // Returns null when no bean of that class was stored.
    return (T) beans_.get(beanClass);
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Missing ids leave these fields null, and afterViews then calls setText on them unguarded.
    mDialogTitle = hasViews.internalFindViewById(R.id.dialog_title);
    mDialogText = hasViews.internalFindViewById(R.id.dialog_text);
    mOkButton = hasViews.internalFindViewById(R.id.dialog_ok);
    View view_back = hasViews.internalFindViewById(R.id.back);
    View view_close = hasViews.internalFindViewById(R.id.close);
    View cancel_button = hasViews.internalFindViewById(R.id.cancel_button);
    // Back, close and cancel dismiss the dialog without opening the link or recording a visit.
    // Only OK does both.
    if (view_back != null) {
      view_back.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          MainQuestionDialog_.this.finishActivity(view);
        }
      });
    }
    if (view_close != null) {
      view_close.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          MainQuestionDialog_.this.close();
        }
      });
      view_close.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          MainQuestionDialog_.this.close();
        }
      });
    }
    // The OK handler goes on the bound mOkButton field itself, so the text set in afterViews and
    // the click go to the same view.
    if (mOkButton != null) {
      mOkButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          MainQuestionDialog_.this.ok();
        }
      });
    }
    if (cancel_button != null) {
      cancel_button.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          MainQuestionDialog_.this.close();
        }
      });
    }
    // afterViews must follow the bindings above, because it writes into mDialogTitle, mDialogText
    // and mOkButton.
    afterBaseViews();
    afterViews();
  }

  /**
   * Missing extras, or a Bundle without the key, leave mInfoSettings unchanged, which is null on
   * first creation.
   */
  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey(M_INFO_SETTINGS_EXTRA)) {
        // The value is read back as the Serializable that IntentBuilder_.mInfoSettings stored.
        mInfoSettings = (InfoSettings) extras_.getSerializable(M_INFO_SETTINGS_EXTRA);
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
    // Request code 124 is forwarded to resultNewFunctionality. Other codes only reach super.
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
    // Queued to the main thread with zero delay, so this returns before the progress UI changes.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        MainQuestionDialog_.super.showProgress(title);
      }
    }, 0);
  }

  @Override
  public void hideProgress(final int resInfo) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        MainQuestionDialog_.super.hideProgress(resInfo);
      }
    }, 0);
  }

  @Override
  public void hideProgress() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        MainQuestionDialog_.super.hideProgress();
      }
    }, 0);
  }

  /**
   * Dismissal is queued to the main thread too.
   */
  @Override
  public void dismiss() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        MainQuestionDialog_.super.dismiss();
      }
    }, 0);
  }

  /**
   * Intent builder for MainQuestionDialog_. Call mInfoSettings before starting, since afterViews
   * needs that extra.
   */
  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, MainQuestionDialog_.class
      );
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), MainQuestionDialog_.class
      );
      fragmentSupport_ = fragment;
    }

    /**
     * Uses the fragment if one was given. Otherwise it uses an Activity context with the stored
     * launch options.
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
          // With a non-Activity context the dialog opens without a request code, so no result is
          // delivered.
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * Stores the settings under M_INFO_SETTINGS_EXTRA and returns this builder for chaining.
     */
    public IntentBuilder_ mInfoSettings(InfoSettings mInfoSettings) {
      return super.extra(M_INFO_SETTINGS_EXTRA, mInfoSettings);
    }

  }

}
