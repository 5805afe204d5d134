/*
 * Sets up the add-product dialog screen that edits a document product's count and unit, then hands
 * control to the base class. onCreate injects preferences, string resources, services, intent
 * extras and the product-images DAO before the base onCreate runs, and inflates the layout last.
 * Inflating fires onViewChanged through the notifier, which binds the views, attaches click and
 * text listeners that forward to base-class handlers, and then runs afterBaseViews and afterViews.
 * Progress and dismiss calls are queued on the main thread, and onDestroy releases the database
 * helper that init_ acquired.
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
import kz.bravevan.agent.activity.documents.DocumentProductWrapper;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.models.ProductImagesModel;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.RefundProductModel;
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

public final class AddProductWOPriceSmallDialog_
        extends AddProductWOPriceSmallDialog
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys are read by injectExtras_, while the IntentBuilder_ setters write the same
     * strings as literals, so renaming a key means changing both places.
     */
    public static final String DOCUMENT_PRODUCT_WRAPPER_EXTRA = "documentProductWrapper";
    public static final String M_DOCUMENT_PRODUCT_EXTRA = "mDocumentProduct";
    public static final String M_IS_EDIT_EXTRA = "mIsEdit";

    /**
     * Holds the listeners registered during init_; each setContentView overload notifies it, which
     * is what triggers onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Acquired in init_ and released in onDestroy, so each getHelper call has exactly one matching
     * releaseHelper.
     */
    private DBHelper dBHelper_;

    /**
     * The order matters: swapping in this instance's notifier makes the registration in init_ land
     * here; init_ runs before the base onCreate so injected fields already exist; the previous
     * notifier is restored before the layout is set, and setContentView comes last so
     * onViewChanged sees both views and injected fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.dialog_add_product_small_wo_price);
    }

    /**
     * Used by onViewChanged through HasViews; returns null when the id is not in the current
     * layout.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Fills the base-class fields from resources, singletons and intent extras; it must run before
     * the base onCreate, which is why onCreate calls it first.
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
        // If getDao throws, the error is only logged and mProductImagesDAO is left unassigned, so
        // later use of that DAO must tolerate this.
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            mProductImagesDAO = dBHelper_.getDao(ProductImagesModel.class);
        } catch (SQLException e) {
            Log.e("AddProductWOPriceSmallD", "Could not create DAO mProductImagesDAO", e);
        }
    }

    /**
     * Every content change re-runs onViewChanged, so calling any setContentView again re-binds the
     * views, attaches fresh listeners and calls afterViews a second time.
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

    /**
     * Entry point for callers: returns a builder targeting this class, to which extras can be
     * added before starting it.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Per-instance registry for BeanHolder; getBean returns null for any class that was never put.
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
     * Each listener is attached only if its view exists, so a layout lacking an id simply skips
     * that handler instead of failing.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.dialog_title));
        mOkButton = ((Button) hasViews.internalFindViewById(R.id.dialog_add));
        mCountEditText = ((EditText) hasViews.internalFindViewById(R.id.many_products_count));
        mUnitSpinner = ((Spinner) hasViews.internalFindViewById(R.id.many_products_unit));
        mImageLink = ((TextView) hasViews.internalFindViewById(R.id.images_link));
        mProductNameView = ((TextView) hasViews.internalFindViewById(R.id.add_product_view));
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_close = hasViews.internalFindViewById(R.id.close);
        View view_dialog_clear = hasViews.internalFindViewById(R.id.dialog_clear);
        View view_increase_count = hasViews.internalFindViewById(R.id.increase_count);
        View view_decrease_count = hasViews.internalFindViewById(R.id.decrease_count);
        if (view_back !=null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    AddProductWOPriceSmallDialog_.this.finishActivity(v);
                }
            });
        }
        if (view_close !=null) {
            view_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    AddProductWOPriceSmallDialog_.this.close();
                }
            });
        }
        if (mImageLink !=null) {
            mImageLink.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    AddProductWOPriceSmallDialog_.this.showImages();
                }
            });
        }
        if (mOkButton !=null) {
            mOkButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    AddProductWOPriceSmallDialog_.this.okClick();
                }
            });
        }
        if (view_dialog_clear !=null) {
            view_dialog_clear.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    AddProductWOPriceSmallDialog_.this.cancelClick();
                }
            });
        }
        if (view_increase_count !=null) {
            view_increase_count.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    AddProductWOPriceSmallDialog_.this.increaseCount();
                }
            });
        }
        if (view_decrease_count !=null) {
            view_decrease_count.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    AddProductWOPriceSmallDialog_.this.minimizeCount();
                }
            });
        }
        // The count field is looked up a second time under the same id; any change to its text,
        // including changes made in code, calls the base afterTextChanged from onTextChanged,
        // while the watcher's own before and after callbacks do nothing.
        TextView view_count = ((TextView) hasViews.internalFindViewById(R.id.many_products_count));
        if (view_count !=null) {
            view_count.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    AddProductWOPriceSmallDialog_.this.afterTextChanged();
                }
            });
        }
        // Runs only after every field and listener above is in place, with the base hook first and
        // the subclass hook second.
        afterBaseViews();
        afterViews();
    }

    /**
     * Only keys present in the extras overwrite fields, so a missing extra leaves the field at
     * whatever value it already had; the wrapper cast is unchecked.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_DOCUMENT_PRODUCT_EXTRA)) {
                mDocumentProduct = ((DocumentProduct) extras_.getSerializable(M_DOCUMENT_PRODUCT_EXTRA));
            }
            if (extras_.containsKey(DOCUMENT_PRODUCT_WRAPPER_EXTRA)) {
                documentProductWrapper = ((DocumentProductWrapper<RefundModel, RefundProductModel>) extras_.getSerializable(DOCUMENT_PRODUCT_WRAPPER_EXTRA));
            }
            if (extras_.containsKey(M_IS_EDIT_EXTRA)) {
                mIsEdit = extras_.getBoolean(M_IS_EDIT_EXTRA);
            }
        }
    }

    /**
     * Re-reading extras here keeps the injected fields in step with the latest intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Results with request code 124 also go to resultNewFunctionality; every other result is
     * handled only by the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 124) {
            resultNewFunctionality(resultCode, data);
        }
    }

    /**
     * Posted to the main thread with no delay, so the caller returns before the base showProgress
     * runs; the three methods below follow the same pattern.
     */
    public void showProgress(final int titleResId) {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                AddProductWOPriceSmallDialog_.super.showProgress(titleResId);
            }

        }
        , 0L);
    }

    public void hideProgress(final int infoResId) {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                AddProductWOPriceSmallDialog_.super.hideProgress(infoResId);
            }

        }
        , 0L);
    }

    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                AddProductWOPriceSmallDialog_.super.hideProgress();
            }

        }
        , 0L);
    }

    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                AddProductWOPriceSmallDialog_.super.dismiss();
            }

        }
        , 0L);
    }

    /**
     * Releases the helper after the base teardown so it stays available during super.onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    /**
     * Collects extras into an intent for this screen and starts it, either from a fragment or from
     * a context.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AddProductWOPriceSmallDialog_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AddProductWOPriceSmallDialog_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A fragment, when given, starts the screen for a result; an Activity context uses
         * ActivityCompat with the stored options; any other context starts it without a result, so
         * requestCode is dropped.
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

        /**
         * Each setter stores its value under the same key injectExtras_ reads and returns the
         * builder, so calls can be chained.
         */
        public IntentBuilder_ mDocumentProduct(DocumentProduct mDocumentProduct) {
            return ((AddProductWOPriceSmallDialog_.IntentBuilder_) super.extra("mDocumentProduct", mDocumentProduct));
        }

        public IntentBuilder_ documentProductWrapper(DocumentProductWrapper<RefundModel, RefundProductModel> documentProductWrapper) {
            return ((AddProductWOPriceSmallDialog_.IntentBuilder_) super.extra("documentProductWrapper", documentProductWrapper));
        }

        public AddProductWOPriceSmallDialog_.IntentBuilder_ mIsEdit(boolean mIsEdit) {
            return ((AddProductWOPriceSmallDialog_.IntentBuilder_) super.extra("mIsEdit", mIsEdit));
        }

    }

}
