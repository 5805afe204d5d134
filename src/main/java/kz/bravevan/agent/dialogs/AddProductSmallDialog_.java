/*
 * Supplies the runtime wiring for the AddProductSmallDialog screen by subclassing it. onCreate
 * runs init_ to inject preferences, singletons, intent extras and the product-images DAO, then
 * calls setContentView, which calls onViewChanged to bind views, click handlers and text watchers
 * before afterBaseViews and afterViews run. The DB helper taken in init_ is released in onDestroy.
 * Progress and dismiss calls are reposted to the UI thread. IntentBuilder_ lets callers build the
 * launching intent with typed extras and start it for a result from an activity or a fragment.
 */
package kz.bravevan.agent.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import kz.bravevan.agent.db.dao.ProductImagesDAO;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.db.models.ProductImagesModel;
import kz.bravevan.agent.db.models.keepers.DocumentProduct;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.FormatterService_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddProductSmallDialog_
    extends AddProductSmallDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier: listeners registered during init_ land here and are called each time
     * a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds beans by their class for getBean and putBean; a class never put returns null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();
    /**
     * Set in init_ and cleared in onDestroy after OpenHelperManager.releaseHelper, so each
     * getHelper is matched by one release.
     */
    private DBHelper dBHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's notifier only while init_ and
        // super.onCreate run, so registerOnViewChangedListener in init_ binds to this screen; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the injected fields and extras are already set when
        // the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which runs onViewChanged and then
        // afterViews; the views stay unbound until this line.
        setContentView(R.layout.dialog_add_product_small);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Used by onViewChanged for every lookup; returns null when the id is not in the current
        // layout.
        return findViewById(id);
    }

    /**
     * The preferences, resource strings, application and service singletons are all set before the
     * extras and the DB helper are read.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        formatterService = FormatterService_.getInstance_(this);
        injectExtras_();
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);

        // If getDao throws SQLException, the error is only logged and mProductImagesDAO stays
        // null.
        try {
            mProductImagesDAO = (ProductImagesDAO) dBHelper_.getDao(ProductImagesModel.class);
        } catch (SQLException e) {
            Log.e("AddProductSmallDialog_", "Could not create DAO mProductImagesDAO", e);
        }

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload re-runs the binding, so a later layout change rebinds every
        // view field and re-adds the listeners.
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

    /**
     * Entry point for callers: chain the extra setters, then start or startForResult.
     */
    public static AddProductSmallDialog_ .IntentBuilder_ intent(Context context) {
        return new AddProductSmallDialog_ .IntentBuilder_(context);
    }

    public static AddProductSmallDialog_ .IntentBuilder_ intent(Fragment fragment) {
        return new AddProductSmallDialog_ .IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanType) {
        // Unchecked cast; a bean stored under a different type fails only when the caller uses the
        // result.
        return ((T) beans_.get(beanType));
    }

    @Override
    public<T> void putBean(Class<T> beanType, T bean) {
        beans_.put(beanType, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // View fields are plain lookups and may be null if the layout lacks the id; the listener
        // blocks below check for null first.
        mTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.dialog_title));
        mOkButton = ((Button) hasViews.internalFindViewById(R.id.dialog_add));
        mCountEditText = ((EditText) hasViews.internalFindViewById(R.id.many_products_count));
        mUnitSpinner = ((Spinner) hasViews.internalFindViewById(R.id.many_products_unit));
        mPriceTextView = ((TextView) hasViews.internalFindViewById(R.id.many_products_price));
        mCoefficientTextView = ((TextView) hasViews.internalFindViewById(R.id.many_products_coefficient));
        mTotalPriceTextView = ((TextView) hasViews.internalFindViewById(R.id.many_products_total_price));
        mImageLink = ((TextView) hasViews.internalFindViewById(R.id.images_link));
        changePriceBlock = ((LinearLayout) hasViews.internalFindViewById(R.id.change_price_block));
        mPriceEditText = ((EditText) hasViews.internalFindViewById(R.id.many_products_changed_price));
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_close = hasViews.internalFindViewById(R.id.close);
        View view_dialog_clear = hasViews.internalFindViewById(R.id.dialog_clear);
        View view_btInc = hasViews.internalFindViewById(R.id.increase_count);
        View view_btDec = hasViews.internalFindViewById(R.id.decrease_count);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddProductSmallDialog_ .this.finishActivity(view);
                }

            }
            );
        }
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddProductSmallDialog_ .this.close();
                }

            }
            );
        }
        if (mImageLink!= null) {
            mImageLink.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddProductSmallDialog_ .this.showImages();
                }

            }
            );
        }
        if (mOkButton!= null) {
            mOkButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddProductSmallDialog_ .this.okClick();
                }

            }
            );
        }
        if (view_dialog_clear!= null) {
            view_dialog_clear.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddProductSmallDialog_ .this.cancelClick();
                }

            }
            );
        }
        if (view_btInc!= null) {
            view_btInc.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddProductSmallDialog_ .this.increaseCount();
                }

            }
            );
        }
        if (view_btDec!= null) {
            view_btDec.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AddProductSmallDialog_ .this.minimizeCount();
                }

            }
            );
        }
        // Looks up the same id as mCountEditText, so this watcher is on the count field.
        // onTextChanged fires on every edit, including setText from the +/- buttons.
        TextView countView = ((TextView) hasViews.internalFindViewById(R.id.many_products_count));
        if (countView != null) {
            countView.addTextChangedListener(new TextWatcher() {


                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    AddProductSmallDialog_ .this.afterTextChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

            }
            );
        }
        // Same id as mPriceEditText; each change calls afterPriceTextChanged.
        TextView changedPriceView = ((TextView) hasViews.internalFindViewById(R.id.many_products_changed_price));
        if (changedPriceView != null) {
            changedPriceView.addTextChangedListener(new TextWatcher() {


                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    AddProductSmallDialog_ .this.afterPriceTextChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

            }
            );
        }
        // afterBaseViews runs before afterViews, so the subclass setup can rely on whatever the
        // base set up.
        afterBaseViews();
        afterViews();
    }

    /**
     * Overwrites a field only when its key is present, so a missing extra keeps the field's
     * current value (false for mIsEdit on first launch).
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_DOCUMENT_PRODUCT_EXTRA)) {
                mDocumentProduct = ((DocumentProduct) extras_.getSerializable(M_DOCUMENT_PRODUCT_EXTRA));
            }
            if (extras_.containsKey(M_PRICE_TYPE_EXTRA)) {
                mPriceType = ((PriceTypeModel) extras_.getSerializable(M_PRICE_TYPE_EXTRA));
            }
            if (extras_.containsKey(M_IS_EDIT_EXTRA)) {
                mIsEdit = extras_.getBoolean(M_IS_EDIT_EXTRA);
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
        // Only request code 124 is forwarded, to resultNewFunctionality; results for any other
        // code are ignored here.
        switch (requestCode) {
            case  124:
                resultNewFunctionality(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProgress(final int title) {
        // The base call is posted to the UI thread with no delay, so it is safe to call from a
        // background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddProductSmallDialog_ .super.showProgress(title);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddProductSmallDialog_ .super.hideProgress(resInfo);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddProductSmallDialog_ .super.hideProgress();
            }

        }
        , 0L);
    }

    /**
     * Posted like the progress calls, so the base dismiss runs on the UI thread even when called
     * elsewhere.
     */
    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddProductSmallDialog_ .super.dismiss();
            }

        }
        , 0L);
    }

    /**
     * These keys match the names used by the IntentBuilder_ setters, so injectExtras_ reads back
     * exactly what the builder stored.
     */
    public final static String M_DOCUMENT_PRODUCT_EXTRA = "mDocumentProduct";
    public final static String M_PRICE_TYPE_EXTRA = "mPriceType";
    public final static String M_IS_EDIT_EXTRA = "mIsEdit";

    @Override
    public void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    /**
     * Keeps the fragment when built from one, so the result is delivered to that fragment's
     * onActivityResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AddProductSmallDialog_ .IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, AddProductSmallDialog_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AddProductSmallDialog_ .class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment first, then an Activity context; any other context is started with
            // startActivity and gets no result back.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter returns the builder for chaining; the object must be Serializable, because
         * injectExtras_ reads it with getSerializable.
         */
        public AddProductSmallDialog_ .IntentBuilder_ mDocumentProduct(DocumentProduct mDocumentProduct) {
            return super.extra("mDocumentProduct", mDocumentProduct);
        }

        public AddProductSmallDialog_ .IntentBuilder_ mPriceType(PriceTypeModel mPriceType) {
            return super.extra("mPriceType", mPriceType);
        }

        public AddProductSmallDialog_ .IntentBuilder_ mIsEdit(boolean mIsEdit) {
            return super.extra("mIsEdit", mIsEdit);
        }

    }

}
