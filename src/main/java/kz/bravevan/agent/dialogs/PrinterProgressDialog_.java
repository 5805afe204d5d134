/*
 * Subclass of PrinterProgressDialog that connects it to its layout, intent extras and threads.
 * onCreate sets the inherited fields, reads textForPrint from the intent, then sets the layout,
 * which fires onViewChanged to bind views, attach button handlers and run the after-view hooks.
 * printReceipt is moved onto a background executor and the progress and dismiss calls onto the
 * main thread. IntentBuilder_ starts the screen and can add the text extra.
 */
package kz.bravevan.agent.dialogs;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrinterProgressDialog_ extends PrinterProgressDialog
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Intent extra key shared by IntentBuilder_.textForPrint and injectExtras_; it matches the field
   * name.
   */
  public static final String TEXT_FOR_PRINT_EXTRA = "textForPrint";
  /**
   * Collects the listeners registered while this notifier is current and calls onViewChanged on
   * them after each setContentView.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this screen's notifier so the listener registered in init_ is attached to it; the
    // old one is restored right after super.onCreate.
    OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate so preferences, services and textForPrint are set while the
    // parent's onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    // Set after the notifier is restored; the overriding setContentView triggers view binding and
    // afterViews.
    setContentView(R.layout.dialog_printer_progress);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast; a mismatched expected type fails with ClassCastException where the result is
    // assigned.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    Resources resources_ = this.getResources();
    preferences = new Preferences_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    agentDefault = resources_.getString(R.string.pref_default);
    mSiteUrl = resources_.getString(R.string.site);
    application = AdvanceAgentApplication_.getInstance();
    ps = PermissionsService_.getInstance_(this);
    // Extras are read last in init_, after the other fields are filled.
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // The notification comes after inflation so lookups in onViewChanged find the views.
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
      super(context, PrinterProgressDialog_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The host activity becomes the context, and the fragment is kept so a result launch returns
      // to it.
      super(fragment.getActivity(), PrinterProgressDialog_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Results go to the fragment when one was given, to an Activity through ActivityCompat, and
      // are lost for any other context.
      if (fragmentSupport_ != null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          context.startActivity(intent);
        }
      }
      // The returned starter lets callers chain post-launch calls on the same context.
      return new PostActivityStarter(context);
    }

    public IntentBuilder_ textForPrint(String textForPrint) {
      // Stores the text under TEXT_FOR_PRINT_EXTRA and returns this builder for chaining.
      return super.extra(TEXT_FOR_PRINT_EXTRA, textForPrint);
    }

  }

  public <T> T getBean(Class<T> clazz) {
    // Gives null for a class that was never stored.
    return ((T) beans_.get(clazz));
  }

  public <T> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Binds each inherited view field; a field stays null if its id is absent from the layout.
    progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progress_bar);
    printStatusIconImgView = (ImageView) hasViews.internalFindViewById(R.id.print_status_icon_view);
    printStatusTv = (TextView) hasViews.internalFindViewById(R.id.print_status_tv);
    titleTv = (TextView) hasViews.internalFindViewById(R.id.dialog_title);
    btnBlock = (View) hasViews.internalFindViewById(R.id.btn_block);
    titleBlock = (View) hasViews.internalFindViewById(R.id.title_block);
    printerRecyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.printer_recycler_view);
    mPrintCancelBlock = (LinearLayout) hasViews.internalFindViewById(R.id.print_cancel_block);
    mPrinterMainBlock = (LinearLayout) hasViews.internalFindViewById(R.id.printer_main_block);
    View view_ = hasViews.internalFindViewById(R.id.back);
    View view_2 = hasViews.internalFindViewById(R.id.close);
    View view_3 = hasViews.internalFindViewById(R.id.print_btn);
    View view_4 = hasViews.internalFindViewById(R.id.repeat_btn);
    View view_5 = hasViews.internalFindViewById(R.id.complete_btn);
    View view_6 = hasViews.internalFindViewById(R.id.cancel_print_btn);
    // Each handler is attached only when its view exists in the layout.
    if (view_ != null) {
      view_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PrinterProgressDialog_.this.finishActivity(view);
        }
      }
      );
    }
    // The close view first gets the inherited close handler.
    if (view_2 != null) {
      view_2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PrinterProgressDialog_.this.close();
        }
      }
      );
      // The subclass handler for the same view replaces the base one.
      view_2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // So close disconnects the printer and finishes, like the complete and cancel-print
          // buttons.
          PrinterProgressDialog_.this.closeDialog();
        }
      }
      );
    }
    if (view_3 != null) {
      view_3.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PrinterProgressDialog_.this.print();
        }
      }
      );
    }
    if (view_4 != null) {
      view_4.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PrinterProgressDialog_.this.repeatPrint();
        }
      }
      );
    }
    if (view_5 != null) {
      view_5.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PrinterProgressDialog_.this.closeDialog();
        }
      }
      );
    }
    if (view_6 != null) {
      view_6.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PrinterProgressDialog_.this.closeDialog();
        }
      }
      );
    }
    // The base hook runs before afterViews, which creates the printer service.
    afterBaseViews();
    afterViews();
  }

  private void injectExtras_() {
    Bundle extras_ = this.getIntent().getExtras();
    // With no extras or no key, textForPrint keeps its current value, so a later intent without
    // the key does not clear it.
    if (extras_!= null) {
      if (extras_.containsKey(TEXT_FOR_PRINT_EXTRA)) {
        textForPrint = extras_.getString(TEXT_FOR_PRINT_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reads extras whenever the intent is replaced, so textForPrint follows the newest intent.
    injectExtras_();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 124 is passed on to resultNewFunctionality; other codes are ignored.
    switch (requestCode) {
      case 124:
        resultNewFunctionality(resultCode, data);
        break;
      default:
    }
  }

  @Override
  public void showProgress(final int title) {
    // The spinner call runs on the main thread, so it is safe to call from printReceipt's worker.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PrinterProgressDialog_.super.showProgress(title);
      }
    }, 0L);
  }

  @Override
  public void hideProgress(final int resInfo) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PrinterProgressDialog_.super.hideProgress(resInfo);
      }
    }, 0L);
  }

  @Override
  public void hideProgress() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PrinterProgressDialog_.super.hideProgress();
      }
    }, 0L);
  }

  @Override
  public void dismiss() {
    // Dismissal is also moved to the main thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        PrinterProgressDialog_.super.dismiss();
      }
    }, 0L);
  }

  @Override
  public void printReceipt(final BluetoothDevice printer) {
    // Queues the inherited printReceipt on the background executor, so callers on the main thread
    // return at once.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          PrinterProgressDialog_.super.printReceipt(printer);
        } catch (Throwable e) {
          // Any exception from the print routine is passed to the default uncaught handler, so it
          // is not lost on the executor thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

}
