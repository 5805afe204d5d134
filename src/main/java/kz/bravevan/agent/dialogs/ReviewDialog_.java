/*
 * Sets up the ReviewDialog activity with the review layout. onCreate fills the injected fields and
 * preferences, and setting the layout binds the views, hooking the back, remind-later and
 * make-review buttons to base-class methods before afterBaseViews and afterViews run. The activity
 * declares no extras, so unlike the other dialogs it neither reads the intent on create nor
 * overrides setIntent. Callers start it with intent(...) from an activity or a fragment. A result
 * with request code 124 that comes back here goes to resultNewFunctionality, and progress and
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

public final class ReviewDialog_ extends ReviewDialog
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Fired by each setContentView overload once init_ has registered this activity on it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * get returns null for a class that was never put, and the unchecked cast in getBean relies on
   * each bean having been stored under its own class.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The swap makes registerOnViewChangedListener in init_ target this instance; restoring the
    // previous notifier afterwards leaves the current notifier as it was before this onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout here, after super.onCreate, is what triggers onViewChanged and so the
    // button wiring.
    setContentView(R.layout.dialog_review);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Lets the notifier look up views in this activity's content; findViewById returns null when
    // the id is absent.
    return findViewById(id);
  }

  /**
   * Runs before super.onCreate, so these fields are already set when the base class's onCreate
   * runs. The savedInstanceState argument is not used.
   */
  private void init_(Bundle savedInstanceState) {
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

  public static ReviewDialog_.IntentBuilder_ intent(Context context) {
    return new ReviewDialog_.IntentBuilder_(context);
  }

  public static ReviewDialog_.IntentBuilder_ intent(Fragment supportFragment) {
    return new ReviewDialog_.IntentBuilder_(supportFragment);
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
    // Each lookup can return null when the layout lacks the id; every listener below is attached
    // only if its view exists.
    View view_back = hasViews.internalFindViewById(R.id.back);
    final View view_close = hasViews.internalFindViewById(R.id.close);
    View view_remindLaterBtn = hasViews.internalFindViewById(R.id.remind_later_btn);
    View view_makeReviewBtn = hasViews.internalFindViewById(R.id.make_review_btn);
    if (view_back!= null) {
      view_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewDialog_.this.finishActivity(view);
        }
      });
    }
    if (view_close!= null) {
      view_close.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewDialog_.this.close();
        }
      });
      view_close.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewDialog_.this.later();
        }
      });
    }
    // Routes the remind-later button to the base class's later method.
    if (view_remindLaterBtn!= null) {
      view_remindLaterBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewDialog_.this.later();
        }
      });
    }
    // Routes the make-review button to the base class's makeReview method.
    if (view_makeReviewBtn!= null) {
      view_makeReviewBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewDialog_.this.makeReview();
        }
      });
    }
    // Both hooks run only after all listeners above are attached, so the base code sees fully
    // wired buttons.
    afterBaseViews();
    afterViews();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 124 is handled, by resultNewFunctionality; any other code stops after the
    // super call.
    switch (requestCode) {
      case 124:
        resultNewFunctionality(resultCode, data);
        break;
      default:
        break;
    }
  }

  /**
   * Builds the launch intent for ReviewDialog_. It has no extra setters because the activity reads
   * no extras.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<ReviewDialog_.IntentBuilder_> {

    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ReviewDialog_.class);
    }

    public IntentBuilder_(Fragment fragmentSupport) {
      // getActivity must be non-null here, so the fragment must be attached when the builder is
      // created.
      super(fragmentSupport.getActivity(), ReviewDialog_.class);
      fragmentSupport_ = fragmentSupport;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Going through the fragment sends the result to the fragment's onActivityResult.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          // A plain context cannot receive a result, so requestCode is ignored on this path.
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }

  }

  @Override
  public void showProgress(final int title) {
    // Forwards to the base method on the UI thread with no delay, so progress can be shown from a
    // worker thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ReviewDialog_.super.showProgress(title);
      }
    }, 0L);
  }

  @Override
  public void hideProgress(final int resInfo) {
    // Same UI-thread forwarding as showProgress, passing resInfo unchanged.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ReviewDialog_.super.hideProgress(resInfo);
      }
    }, 0L);
  }

  @Override
  public void hideProgress() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ReviewDialog_.super.hideProgress();
      }
    }, 0L);
  }

  @Override
  public void dismiss() {
    // dismiss is forwarded the same way, so it can also be called from a worker thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ReviewDialog_.super.dismiss();
      }
    }, 0L);
  }

}
