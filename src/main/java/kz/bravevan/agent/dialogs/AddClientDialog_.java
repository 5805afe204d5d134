/*
 * Final subclass of AddClientDialog that fills its fields, opens a database helper and binds the
 * add-client form. onCreate sets preferences, strings, the application, the permission and client
 * services and the price type DAO before the base onCreate. It then sets the dialog_add_client
 * layout, which fires onViewChanged. onViewChanged finds the form views, wires the back, close,
 * cancel and add buttons, and calls afterBaseViews and then afterViews. The helper taken in init_
 * is released in onDestroy. Progress and dismiss calls go through the UI thread executor, and the
 * nested builder starts this screen.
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
import android.widget.EditText;
import android.widget.RadioGroup;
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
import kz.bravevan.agent.db.dao.PriceTypeDAO;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.ClientService_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddClientDialog_
    extends AddClientDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Helper obtained from OpenHelperManager in init_ and released in onDestroy; the field is set
     * to null after the release.
     */
    private DBHelper dBHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while init_ registers the listener and the base
        // onCreate runs. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the previous notifier is restored. The form is still bound, because
        // setContentView notifies this instance's own notifier field directly, so onViewChanged
        // runs here with the layout in place.
        setContentView(R.layout.dialog_add_client);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.agentDefault = resources_.getString(R.string.pref_default);
        this.mSiteUrl = resources_.getString(R.string.site);
        // Message for a failed validation, read from resources once at creation.
        this.validationError = resources_.getString(R.string.new_client_validation);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        clientService = ClientService_.getInstance_(this);
        // Each getHelper call is paired with the releaseHelper in onDestroy.
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            // If the DAO cannot be created, the error is logged, mPriceTypeDAO stays unassigned,
            // and creation carries on.
            mPriceTypeDAO = (PriceTypeDAO) dBHelper_.getDao(PriceTypeModel.class);
        } catch (SQLException e) {
            Log.e("AddClientDialog_", "Could not create DAO mPriceTypeDAO", e);
        }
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

    public static AddClientDialog_ .IntentBuilder_ intent(Context context) {
        return new AddClientDialog_.IntentBuilder_(context);
    }

    public static AddClientDialog_ .IntentBuilder_ intent(Fragment fragment) {
        return new AddClientDialog_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the widget type of its field. An id that is not in the layout
        // leaves its field null.
        radioPriceType = (RadioGroup) hasViews.internalFindViewById(R.id.price_type);
        clientNameEdit = (EditText) hasViews.internalFindViewById(R.id.client_name);
        clientPhoneNumberEdit = (EditText) hasViews.internalFindViewById(R.id.client_phone_number);
        contactPersonEdit = (EditText) hasViews.internalFindViewById(R.id.contact_person);
        clientAddressEdit = (EditText) hasViews.internalFindViewById(R.id.client_address);
        addClientErrorMessage = (TextView) hasViews.internalFindViewById(R.id.add_client_error_message);
        mDialogTitle = (TextView) hasViews.internalFindViewById(R.id.dialog_title);
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_close = hasViews.internalFindViewById(R.id.close);
        View view_cancel_button = hasViews.internalFindViewById(R.id.cancel_button);
        View view_add_client_button = hasViews.internalFindViewById(R.id.add_client_button);
        // Click handlers are attached only for the buttons that the lookups above found.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddClientDialog_.this.finishActivity(view);
                }

            }
            );
        }
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddClientDialog_.this.close();
                }

            }
            );
        }
        if (view_cancel_button!= null) {
            view_cancel_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddClientDialog_.this.cancel();
                }

            }
            );
        }
        if (view_add_client_button!= null) {
            view_add_client_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddClientDialog_.this.addClient();
                }

            }
            );
        }
        // afterBaseViews runs first, then afterViews, and both run only after every field above
        // has been assigned.
        afterBaseViews();
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 124 goes to resultNewFunctionality once super has handled the result; other
        // codes get no extra handling.
        switch (requestCode) {
            case 124: {
                this.resultNewFunctionality(resultCode, data);
                break;
            }
        }
    }

    @Override
    public void showProgress(final int resInfo) {
        // Handed to UiThreadExecutor with zero delay, so it runs on the main thread whichever
        // thread calls it. Both hideProgress overrides and dismiss below do the same.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddClientDialog_.super.showProgress(resInfo);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddClientDialog_.super.hideProgress(resInfo);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddClientDialog_.super.hideProgress();
            }

        }
        , 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddClientDialog_.super.dismiss();
            }

        }
        , 0L);
    }

    @Override
    public void onDestroy() {
        // The helper is released after super.onDestroy, and the reference is cleared afterwards so
        // the released helper is not reached through this field.
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AddClientDialog_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, AddClientDialog_.class);
        }

        /**
         * Uses the fragment's activity as the context and keeps the fragment so that a result
         * returns to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AddClientDialog_.class);
            fragmentSupport_ = fragment;
        }

        private Fragment fragmentSupport_;

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // There are three cases. A fragment start returns the result to the fragment. An
            // Activity context starts through ActivityCompat with the last options. Any other
            // context starts without a result.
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

    }

}
