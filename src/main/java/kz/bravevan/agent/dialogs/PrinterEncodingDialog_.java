/*
 * Hosts the printer-encoding dialog screen as a subclass of PrinterEncodingDialog and connects it
 * to its layout. During onCreate it sets the inherited fields and registers itself for view-change
 * callbacks. Setting the content view then triggers onViewChanged, which binds the radio group and
 * buttons, attaches click handlers and runs the afterBaseViews and afterViews hooks.
 * IntentBuilder_ starts the screen, and the progress and dismiss calls are sent to the main
 * thread.
 */
package kz.bravevan.agent.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

public final class PrinterEncodingDialog_ extends PrinterEncodingDialog
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Holds listeners registered during onCreate and calls onViewChanged on each of them every time
   * a content view is set.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Per-instance bean store keyed by class, used by getBean and putBean.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes this notifier the current one, so the registration inside init_ lands here; the
    // previous notifier is kept so it can be restored.
    OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so the injected fields are already set while the parent's
    // onCreate executes.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Restores the earlier notifier so later registrations elsewhere do not attach to this screen.
    OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    // Must follow the notifier restore: the overridden setContentView fires onViewChanged, which
    // binds the views and runs the after-view hooks.
    setContentView(R.layout.dialog_printer_encoding);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast; if the caller expects the wrong view type, the ClassCastException surfaces
    // at the caller's assignment.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    // Fills the inherited fields from string resources, the application singleton and a
    // permissions service tied to this context.
    Resources resources_ = this.getResources();
    preferences = new Preferences_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    agentDefault = resources_.getString(R.string.pref_default);
    mSiteUrl = resources_.getString(R.string.site);
    application = AdvanceAgentApplication_.getInstance();
    ps = PermissionsService_.getInstance_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifies only after super has inflated the layout, so the listeners' lookups can find the
    // views.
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

  public static IntentBuilder_ intent(Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, PrinterEncodingDialog_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // Uses the fragment's host activity as the context; the fragment is kept so startForResult
      // can route the result back to it.
      super(fragment.getActivity(), PrinterEncodingDialog_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A fragment launch delivers the result to that fragment; otherwise an Activity context gets
      // it through ActivityCompat with any stored options.
      if (fragmentSupport_ != null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          // A non-Activity context cannot receive results, so the screen is started plainly and
          // the request code is dropped.
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }

  }

  public <T> T getBean(Class<T> clazz) {
    // Returns null when no bean was stored for the class.
    return ((T) beans_.get(clazz));
  }

  public <T> void putBean(Class<T> clazz, T bean) {
    // A second put for the same class replaces the earlier bean.
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Binds the inherited fields; each one is null if the current layout lacks that id.
    mEncodingGroup = (RadioGroup) hasViews.internalFindViewById(R.id.encoding_group);
    mRadioCp866 = (RadioButton) hasViews.internalFindViewById(R.id.radio_cp866);
    mRadioCp1251 = (RadioButton) hasViews.internalFindViewById(R.id.radio_cp1251);
    mRadioKoi8r = (RadioButton) hasViews.internalFindViewById(R.id.radio_koi8_r);
    View view_ = hasViews.internalFindViewById(R.id.back);
    View view_2 = hasViews.internalFindViewById(R.id.close);
    View view_3 = hasViews.internalFindViewById(R.id.save_encoding);
    View view_4 = hasViews.internalFindViewById(R.id.cancel_button);
    // Each listener is attached only when its view exists, so a layout without a given button
    // skips that handler.
    if (view_ != null) {
      view_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PrinterEncodingDialog_.this.finishActivity(view);
        }
      }
      );
    }
    if (view_2 != null) {
      view_2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PrinterEncodingDialog_.this.close();
        }
      }
      );
    }
    if (view_3 != null) {
      view_3.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PrinterEncodingDialog_.this.saveEncoding();
        }
      }
      );
    }
    if (view_4 != null) {
      view_4.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PrinterEncodingDialog_.this.cancel();
        }
      }
      );
    }
    // The base class hook runs first, so afterViews can rely on whatever it prepares.
    afterBaseViews();
    afterViews();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 124 is forwarded, with its result code and data; all other codes are
    // ignored here.
    switch (requestCode) {
      case 124:
        resultNewFunctionality(resultCode, data);
        break;
      default:
    }
  }

  @Override
  public void showProgress(final int title) {
    // Hands the call to the main thread, so callers on background threads can show progress.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PrinterEncodingDialog_.super.showProgress(title);
      }
    }, 0L);
  }

  @Override
  public void hideProgress(final int resInfo) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PrinterEncodingDialog_.super.hideProgress(resInfo);
      }
    }, 0L);
  }

  @Override
  public void hideProgress() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PrinterEncodingDialog_.super.hideProgress();
      }
    }, 0L);
  }

  @Override
  public void dismiss() {
    // Dismissal is also moved to the main thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PrinterEncodingDialog_.super.dismiss();
      }
    }, 0L);
  }

}
