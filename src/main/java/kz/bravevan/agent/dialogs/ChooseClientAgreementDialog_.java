/*
 * Sets up the agreement chooser: it injects preferences, resources, services, the client extra and
 * the agreement DAO, inflates the list layout and binds its views. Creation follows a fixed
 * sequence: onCreate runs init_ under this instance's notifier, calls the base onCreate, and then
 * sets the layout, which triggers onViewChanged. That method binds the list, icon and title,
 * attaches the back handler and runs the base and subclass after-view hooks. onDestroy releases
 * the database helper acquired in init_.
 */
package kz.bravevan.agent.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.models.AgreementModel;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChooseClientAgreementDialog_
        extends ChooseClientAgreementDialog
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key read by injectExtras_; the mClient builder setter writes the same string as a literal,
     * so the two must change together.
     */
    public static final String M_CLIENT_EXTRA = "mClient";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private DBHelper dBHelper_;

    /**
     * init_ must run before the base onCreate so that mClient and mAgreementDAO exist when the
     * base logic runs; setContentView comes last so onViewChanged finds the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.dialog_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Mirrors the add-product dialog's setup, minus the formatter service, with the agreement DAO
     * taken from the shared helper.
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
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            // A failed getDao is only logged, leaving mAgreementDAO unassigned, which the getData
            // query then depends on.
            mAgreementDAO = dBHelper_.getDao(AgreementModel.class);
        } catch (SQLException e) {
            Log.e("ChooseClientAgreementDi", "Could not create DAO mAgreementDAO", e);
        }
    }

    /**
     * Each overload notifies the listeners, so replacing the content again re-binds the views and
     * re-runs both after-view hooks.
     */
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

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Per-instance BeanHolder registry; getBean returns null for any class never stored.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> iface) {
        return ((T) beans_.get(iface));
    }

    @Override
    public <T> void putBean(Class<T> iface, T bean) {
        beans_.put(iface, bean);
    }

    /**
     * The list, icon and title fields are assigned even when null; only the back listener is
     * guarded by a null check.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mTimeList = ((ListView) hasViews.internalFindViewById(R.id.dialog_order_time_list));
        mIcon = ((ImageView) hasViews.internalFindViewById(R.id.dialog_list_icon));
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.dialog_list_title));
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back !=null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    ChooseClientAgreementDialog_.this.finishActivity(v);
                }
            });
        }
        // Both hooks run only after the view fields are bound, base hook first.
        afterBaseViews();
        afterViews();
    }

    /**
     * mClient changes only when the extra is present; otherwise it keeps its previous value.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_CLIENT_EXTRA)) {
                mClient = ((ClientModel) extras_.getSerializable(M_CLIENT_EXTRA));
            }
        }
    }

    /**
     * Re-injects extras so mClient follows the newest intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Only request code 124 is passed on to resultNewFunctionality; other results stop at the base
     * class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 124) {
            resultNewFunctionality(resultCode, data);
        }
    }

    /**
     * Queued on the main thread with zero delay, so the caller does not wait for the base method;
     * the other progress and dismiss overrides below work the same way.
     */
    public void showProgress(final int titleResId) {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ChooseClientAgreementDialog_.super.showProgress(titleResId);
            }

        }
        , 0L);
    }

    public void hideProgress(final int infoResId) {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ChooseClientAgreementDialog_.super.hideProgress(infoResId);
            }

        }
        , 0L);
    }

    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ChooseClientAgreementDialog_.super.hideProgress();
            }

        }
        , 0L);
    }

    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                ChooseClientAgreementDialog_.super.dismiss();
            }

        }
        , 0L);
    }

    /**
     * Balances the getHelper call in init_ after the base teardown has finished.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ChooseClientAgreementDialog_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ChooseClientAgreementDialog_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Prefers the fragment for starting the screen; with a non-Activity context it uses plain
         * startActivity, so no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ mClient(ClientModel mClient) {
            return ((ChooseClientAgreementDialog_.IntentBuilder_) super.extra("mClient", mClient));
        }

    }

}
