/*
 * Wires AddProductDialog into Android. onCreate injects services, preferences and intent extras,
 * then sets the layout. Each setContentView call triggers onViewChanged, which looks up the views,
 * attaches the click handlers and text watchers, and only then calls afterBaseViews and
 * afterViews. The calls are ordered: extras and beans must exist before the views are bound,
 * because afterViews reads them. IntentBuilder_ builds the launch intent with the same two extra
 * keys that injectExtras_ reads. The progress and dismiss overrides pass their work to the UI
 * thread.
 */
package kz.bravevan.agent.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.documents.DocumentProductWrapper;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.OrderProductModel;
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

public final class AddProductDialog_
    extends AddProductDialog
    implements HasViews, OnViewChangedListener, BeanHolder
{

    /**
     * The extra keys are shared by IntentBuilder_, which writes them, and injectExtras_, which
     * reads them.
     */
    public final static String DOCUMENT_PRODUCT_WRAPPER_EXTRA = "documentProductWrapper";
    public final static String M_ORDER_EXTRA = "mOrder";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that listeners registered while init_ and the superclass
        // onCreate run belong to this instance. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This is called after init_, so afterViews (reached through onViewChanged) already has
        // formatterService, the preferences and the wrapper from the extras.
        setContentView(R.layout.dialog_add_product);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * injectExtras_ runs last. Every field afterViews needs from services or resources is assigned
     * before the layout is set.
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
    }

    /**
     * Each setContentView overload notifies the listeners. Any way the layout is set therefore
     * leads to view binding and afterViews, and each call repeats it.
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

    public static AddProductDialog_.IntentBuilder_ intent(Context context) {
        return new AddProductDialog_.IntentBuilder_(context);
    }

    public static AddProductDialog_.IntentBuilder_ intent(Fragment supportFragment) {
        return new AddProductDialog_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_ .get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_ .put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitle = ((TextView) hasViews.internalFindViewById(R.id.dialog_title));
        mAddProductButton = ((Button) hasViews.internalFindViewById(R.id.add_product_add_button));
        mProductTextView = ((TextView) hasViews.internalFindViewById(R.id.add_product_view));
        mPriceTextView = ((TextView) hasViews.internalFindViewById(R.id.add_product_price));
        mCoefficientTextView = ((TextView) hasViews.internalFindViewById(R.id.many_products_coefficient));
        mBalanceTextView = ((TextView) hasViews.internalFindViewById(R.id.add_product_balance));
        mCountEditText = ((EditText) hasViews.internalFindViewById(R.id.add_product_count));
        mUnitSpinner = ((Spinner) hasViews.internalFindViewById(R.id.add_product_unit));
        mSumTextView = ((TextView) hasViews.internalFindViewById(R.id.add_product_sum));
        changePriceBlock = ((LinearLayout) hasViews.internalFindViewById(R.id.change_price_block));
        mPriceEditText = ((EditText) hasViews.internalFindViewById(R.id.many_products_changed_price));
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_close = hasViews.internalFindViewById(R.id.close);
        View view_cancelButton = hasViews.internalFindViewById(R.id.add_product_cancel_button);
        View view_increase = hasViews.internalFindViewById(R.id.increase_count);
        View view_decrease = hasViews.internalFindViewById(R.id.decrease_count);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddProductDialog_.this.finishActivity(view);
                }

            }
            );
        }
        if (view_close!= null) {
            view_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddProductDialog_.this.close();
                }

            }
            );
        }
        if (mAddProductButton!= null) {
            mAddProductButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddProductDialog_.this.submitButton();
                }

            }
            );
        }
        if (view_cancelButton!= null) {
            view_cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddProductDialog_.this.cancel();
                }

            }
            );
        }
        if (view_increase!= null) {
            view_increase.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddProductDialog_.this.increaseCount();
                }

            }
            );
        }
        if (view_decrease!= null) {
            view_decrease.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddProductDialog_.this.minimizeCount();
                }

            }
            );
        }
        // This is the same view as mPriceEditText. Its watcher reacts in onTextChanged, while the
        // count watcher below reacts in afterTextChanged.
        TextView mTextView = ((TextView) hasViews.internalFindViewById(R.id.many_products_changed_price));
        if (mTextView!= null) {
            mTextView.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    AddProductDialog_.this.afterPriceTextChanged();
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
        TextView mTextView2 = ((TextView) hasViews.internalFindViewById(R.id.add_product_count));
        if (mTextView2!= null) {
            mTextView2.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    AddProductDialog_.this.afterTextChanged();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        // Both watchers are attached before afterViews runs, so the text that afterViews sets
        // already goes through afterTextChanged and afterPriceTextChanged.
        afterBaseViews();
        afterViews();
    }

    /**
     * A field is overwritten only when its key is present. Missing extras leave the field as it
     * was, which is null on first creation.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_ORDER_EXTRA)) {
                mOrder = ((OrderModel) extras_.getSerializable(M_ORDER_EXTRA));
            }
            if (extras_.containsKey(DOCUMENT_PRODUCT_WRAPPER_EXTRA)) {
                documentProductWrapper = ((DocumentProductWrapper<OrderModel, OrderProductModel> ) extras_.getSerializable(DOCUMENT_PRODUCT_WRAPPER_EXTRA));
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
        // Only request code 124 is forwarded to resultNewFunctionality; other codes get just the
        // superclass handling.
        switch (requestCode) {
            case  124 :
                resultNewFunctionality(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProgress(final int text) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddProductDialog_.super.showProgress(text);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddProductDialog_.super.hideProgress(resInfo);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddProductDialog_.super.hideProgress();
            }

        }
        , 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AddProductDialog_.super.dismiss();
            }

        }
        , 0L);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<AddProductDialog_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AddProductDialog_.class);
        }

        /**
         * A fragment's host activity serves as the context, and the fragment is kept so that
         * results go back to the fragment.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AddProductDialog_.class);
            fragmentSupport_ = fragment;
        }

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
         * Puts the order under M_ORDER_EXTRA. injectExtras_ reads it back as a Serializable.
         */
        public AddProductDialog_.IntentBuilder_ mOrder(OrderModel mOrder) {
            return super.extra(M_ORDER_EXTRA, mOrder);
        }

        /**
         * Puts the wrapper that afterViews reads its order line from. It is needed for the dialog
         * to open.
         */
        public AddProductDialog_.IntentBuilder_ documentProductWrapper(DocumentProductWrapper<OrderModel, OrderProductModel> documentProductWrapper) {
            return super.extra(DOCUMENT_PRODUCT_WRAPPER_EXTRA, documentProductWrapper);
        }

    }

}
