/*
 * Sets up the ProgressBarDialog activity. During onCreate it fills the injected fields, reads the
 * title extra and sets the progress layout, and setting that layout binds the views and then runs
 * the base class's afterBaseViews and afterViews hooks. The notifier swap in onCreate makes
 * listener registration land on this instance's notifier, and setContentView later fires it.
 * Callers use intent(...) to get a builder that carries the title extra and starts the activity
 * for a result from an activity or a fragment. The progress and dismiss methods forward to the
 * base class on the UI thread.
 */
package kz.bravevan.agent.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public final class ProgressBarDialog_ extends ProgressBarDialog
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Key shared by injectExtras_ and IntentBuilder_.mTitle, so the code that writes the title extra
   * and the code that reads it use the same name.
   */
  public static final String M_TITLE_EXTRA = "mTitle";
  /**
   * Per-instance notifier: init_ registers this activity on it, and each setContentView overload
   * fires it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Beans stored by class for getBean and putBean; putting the same class again replaces the
   * earlier bean.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier makes this instance's notifier current while init_ and super.onCreate run,
    // so registerOnViewChangedListener in init_ attaches to it. The previous notifier is put back
    // afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after super.onCreate and after the extras are read, so afterViews, reached through
    // onViewChanged, already sees mTitle.
    setContentView(R.layout.dialog_progress);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  /**
   * injectExtras_ runs last here and still before super.onCreate. The savedInstanceState argument
   * is not used.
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

  public static ProgressBarDialog_.IntentBuilder_ intent(Context context) {
    return new ProgressBarDialog_.IntentBuilder_(context);
  }

  public static ProgressBarDialog_.IntentBuilder_ intent(Fragment supportFragment) {
    return new ProgressBarDialog_.IntentBuilder_(supportFragment);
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
    // internalFindViewById returns null when the layout lacks the id, so mDialogTitle can be null
    // and the back listener is only set when that view exists.
    mDialogTitle = hasViews.internalFindViewById(R.id.dialog_title);
    View view_back = hasViews.internalFindViewById(R.id.back);
    if (view_back!= null) {
      view_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ProgressBarDialog_.this.finishActivity(view);
        }
      });
    }
    // The base hook runs before the subclass hook, and both run after every view above is bound.
    afterBaseViews();
    afterViews();
  }

  @Override
  public void setIntent(Intent intent) {
    // Re-reads the extras so that a new intent updates mTitle; a key missing from the new intent
    // leaves the old value.
    super.setIntent(intent);
    injectExtras_();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 124 is routed, to resultNewFunctionality; every other code stops after the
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
    // getExtras is null when the intent carries no extras, hence the guard. A missing key keeps
    // the field at its current value, which is 0 if it was never set.
    Bundle extras_ = this.getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(M_TITLE_EXTRA)) {
        mTitle = extras_.getInt(M_TITLE_EXTRA);
      }
    }
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<ProgressBarDialog_.IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ProgressBarDialog_.class);
    }

    public IntentBuilder_(Fragment fragmentSupport) {
      // getActivity must be non-null here, so the fragment has to be attached when the builder is
      // created.
      super(fragmentSupport.getActivity(), ProgressBarDialog_.class);
      fragmentSupport_ = fragmentSupport;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Starting through the fragment delivers the result to the fragment's onActivityResult
      // instead of its host activity's.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          // A non-activity context cannot receive a result, so requestCode is dropped and the
          // activity is started plainly.
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }

    public ProgressBarDialog_.IntentBuilder_ mTitle(int mTitle) {
      return super.extra(M_TITLE_EXTRA, mTitle);
    }

  }

  @Override
  public void showProgress(final int title) {
    // Runs the base method on the UI thread through UiThreadExecutor with no delay, so callers on
    // worker threads can use it.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ProgressBarDialog_.super.showProgress(title);
      }
    }, 0L);
  }

  @Override
  public void hideProgress(final int resInfo) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ProgressBarDialog_.super.hideProgress(resInfo);
      }
    }, 0L);
  }

  @Override
  public void hideProgress() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ProgressBarDialog_.super.hideProgress();
      }
    }, 0L);
  }

  @Override
  public void dismiss() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ProgressBarDialog_.super.dismiss();
      }
    }, 0L);
  }

}
