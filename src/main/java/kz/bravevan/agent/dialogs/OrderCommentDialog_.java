/*
 * Adds view, extra and preference wiring to OrderCommentDialog. onCreate fills the preference,
 * resource and permission-service fields, reads the mComment extra, and then inflates
 * dialog_add_comment. The view-changed callback binds the comment and title views, attaches the
 * back, close, save and cancel handlers, and then runs afterBaseViews and afterViews. The progress
 * and dismiss overrides queue their superclass calls on the main thread. IntentBuilder_ launches
 * the dialog with the comment to edit.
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
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderCommentDialog_ extends OrderCommentDialog implements HasViews, OnViewChangedListener, BeanHolder {

  /**
   * Key shared by injectExtras_ and IntentBuilder_.mComment.
   */
  public static final String M_COMMENT_EXTRA = "mComment";

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registering this instance as a listener needs its own notifier to be current while init_
    // runs. The previous notifier comes back before any layout is set.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflating fires onViewChanged, so the comment text is filled in during this call.
    setContentView(R.layout.dialog_add_comment);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  /**
   * Extras are read here, before super.onCreate and before the layout exists. afterViews can
   * therefore put mComment into the field.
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
    // mOrderComment and mDialogTitle stay null if the layout lacks their ids, and afterViews and
    // save use them unguarded.
    mOrderComment = hasViews.internalFindViewById(R.id.dialog_order_comment);
    mDialogTitle = hasViews.internalFindViewById(R.id.dialog_title);
    View view_back = hasViews.internalFindViewById(R.id.back);
    View view_close = hasViews.internalFindViewById(R.id.close);
    View dialog_order_comment_save = hasViews.internalFindViewById(R.id.dialog_order_comment_save);
    View dialog_order_comment_cancel = hasViews.internalFindViewById(R.id.dialog_order_comment_cancel);
    if (view_back != null) {
      view_back.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          OrderCommentDialog_.this.finishActivity(view);
        }
      });
    }
    // close() comes from the base class. It is a different path from cancel(), which finishes
    // without a result.
    if (view_close != null) {
      view_close.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          OrderCommentDialog_.this.close();
        }
      });
    }
    // Save returns the trimmed text with RESULT_OK, the same as a stray touch handled by
    // onTouchEvent.
    if (dialog_order_comment_save != null) {
      dialog_order_comment_save.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          OrderCommentDialog_.this.save();
        }
      });
    }
    // Cancel ends the dialog with no result extra.
    if (dialog_order_comment_cancel != null) {
      dialog_order_comment_cancel.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          OrderCommentDialog_.this.cancel();
        }
      });
    }
    // afterViews follows the bindings because it writes into both text views and focuses the
    // comment field.
    afterBaseViews();
    afterViews();
  }

  /**
   * getString returns the stored String. If the key is absent, mComment keeps its previous value,
   * which is null on first creation and shows as an empty field.
   */
  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey(M_COMMENT_EXTRA)) {
        mComment = extras_.getString(M_COMMENT_EXTRA);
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
    // Request code 124 goes to resultNewFunctionality. Any other code is handled only by super.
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
    // Queued on the main thread with zero delay rather than run inline.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        OrderCommentDialog_.super.showProgress(title);
      }
    }, 0);
  }

  @Override
  public void hideProgress(final int resInfo) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        OrderCommentDialog_.super.hideProgress(resInfo);
      }
    }, 0);
  }

  @Override
  public void hideProgress() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        OrderCommentDialog_.super.hideProgress();
      }
    }, 0);
  }

  @Override
  public void dismiss() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        OrderCommentDialog_.super.dismiss();
      }
    }, 0);
  }

  /**
   * Intent builder for OrderCommentDialog_. Start it for a result to receive the edited comment.
   */
  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, OrderCommentDialog_.class
      );
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), OrderCommentDialog_.class
      );
      fragmentSupport_ = fragment;
    }

    /**
     * The fragment branch returns the result to the fragment. The Activity branch returns it to
     * the activity and passes any stored launch options.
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
          // A plain Context cannot receive results, so the saved comment is lost on this path.
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * Stores the starting comment under M_COMMENT_EXTRA. Null is allowed and leaves the field
     * empty.
     */
    public IntentBuilder_ mComment(String mComment) {
      return super.extra(M_COMMENT_EXTRA, mComment);
    }

  }

}
