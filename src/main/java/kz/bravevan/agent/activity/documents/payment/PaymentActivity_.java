/*
 * Extends PaymentActivity with the wiring it needs before and after its layout exists. onCreate
 * installs its own view-change notifier and runs init_ to fill preferences, string resources,
 * service instances, intent extras and DAOs. It then restores the previous notifier and inflates
 * payment_edit. Inflating calls notifyViewChanged, which reaches onViewChanged; that looks up the
 * view fields, attaches click and text listeners that call the parent's handlers, and then runs
 * afterBaseViews and afterViews. onActivityResult routes results by request code, progress and
 * dismiss calls are handed to the UI thread, and IntentBuilder_ builds intents with the four
 * extras that injectExtras_ reads back.
 */
package kz.bravevan.agent.activity.documents.payment;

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
import kz.bravevan.agent.db.dao.CashBoxDAO;
import kz.bravevan.agent.db.dao.OrderProductsDAO;
import kz.bravevan.agent.db.dao.PaymentDAO;
import kz.bravevan.agent.db.dao.PaymentOrderDAO;
import kz.bravevan.agent.db.dao.SellingDAO;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.models.CashBoxModel;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.OrderProductModel;
import kz.bravevan.agent.db.models.PaymentModel;
import kz.bravevan.agent.db.models.PaymentOrderModel;
import kz.bravevan.agent.db.models.SellingModel;
import kz.bravevan.agent.db.models.StatusModel;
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

/**
 * Acts as a BeanHolder through the beans_ map, as HasViews through internalFindViewById, and as
 * OnViewChangedListener so onViewChanged runs each time content is set.
 */
public final class PaymentActivity_ extends kz.bravevan.agent.activity.documents.payment.PaymentActivity implements BeanHolder, HasViews, OnViewChangedListener {


    /**
     * Owned by this activity and swapped in during onCreate, so the registration made in init_
     * lands here and the setContentView overrides can notify this listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * These keys must stay equal to the literal keys used by the IntentBuilder_ setters, or
     * injectExtras_ will not find the values they put.
     */
    public static final String M_PAYMENT_ORDER_MODEL_EXTRA = "mPaymentOrderModel";
    public static final String M_PAYMENT_EXTRA = "mPayment";
    public static final String M_CLIENT_EXTRA = "mClient";
    public static final String M_START_TYPE_EXTRA = "mStartType";
    /**
     * Keyed by class, holding at most one bean per class; putBean with an existing class replaces
     * the earlier bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Obtained from OpenHelperManager in init_ and released in onDestroy; the pair must stay
     * balanced for the helper's use count to return to zero.
     */
    private DBHelper dBHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back once init_
        // and the parent's onCreate have run. Any listener registered in between goes to
        // onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first, so the parent's onCreate already sees injected fields, services,
        // extras and DAOs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after super.onCreate means the setContentView override fires onViewChanged,
        // and so afterViews, only after the parent's onCreate has finished.
        setContentView(R.layout.payment_edit);
    }

    @SuppressWarnings({
        "unchecked",
        "SameParameterValue"
    })
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a view of another type fails with ClassCastException where the
        // result is assigned, not here. A missing id yields null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        // Registers on whatever notifier is current, which is onViewChangedNotifier_ only because
        // onCreate swapped it in before calling init_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        formatterService = FormatterService_.getInstance_(this);
        // Extras are read before the DAOs are created; a key absent from the intent leaves that
        // field at its existing value.
        injectExtras_();
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        // Each DAO has its own try block. If one lookup throws SQLException, only that field stays
        // null and the error is logged, while the remaining DAOs are still created.
        try {
            mPaymentDAO = (PaymentDAO) dBHelper_.getDao(PaymentModel.class);
        } catch (SQLException e) {
            Log.e("PaymentActivity_", "Could not create DAO mPaymentDAO", e);
        }
        try {
            mPaymentOrderDAO = (PaymentOrderDAO) dBHelper_.getDao(PaymentOrderModel.class);
        } catch (SQLException e) {
            Log.e("PaymentActivity_", "Could not create DAO mPaymentOrderDAO", e);
        }
        try {
            mOrderProductsDAO = (OrderProductsDAO) dBHelper_.getDao(OrderProductModel.class);
        } catch (SQLException e) {
            Log.e("PaymentActivity_", "Could not create DAO mOrderProductsDAO", e);
        }
        try {
            mCashBoxDAO = (CashBoxDAO) dBHelper_.getDao(CashBoxModel.class);
        } catch (SQLException e) {
            Log.e("PaymentActivity_", "Could not create DAO mCashBoxDAO", e);
        }
        try {
            mSellingDAO = (SellingDAO) dBHelper_.getDao(SellingModel.class);
        } catch (SQLException e) {
            Log.e("PaymentActivity_", "Could not create DAO mSellingDAO", e);
        }
        try {
            mStatusDAO = (StatusDAO) dBHelper_.getDao(StatusModel.class);
        } catch (SQLException e) {
            Log.e("PaymentActivity_", "Could not create DAO mStatusDAO", e);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload notifies after inflating, so the view fields and listeners
        // are rebound whenever the content is replaced.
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
     * Starting point for callers, for example intent(ctx).mPayment(p).mStartType(t) followed by a
     * start call on the builder.
     */
    public static PaymentActivity_.IntentBuilder_ intent(Context context) {
        return new PaymentActivity_.IntentBuilder_(context);
    }

    /**
     * Results then go back to the fragment, because startForResult prefers it.
     */
    public static PaymentActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PaymentActivity_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean was put for that class; the unchecked cast trusts that putBean
        // stored a matching type.
        return (T) beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups run against the just-set content. Any id missing from the layout leaves its
        // field null, and the listener blocks below skip null views.
        mPaymentTitle = hasViews.internalFindViewById(R.id.document_title);
        mDocumentMainValuesBlock = hasViews.internalFindViewById(R.id.document_values_block);
        mOrderPickerView = hasViews.internalFindViewById(R.id.document_order_view_picker);
        mOrderView = hasViews.internalFindViewById(R.id.document_order_view);
        mOrderCheckerView = hasViews.internalFindViewById(R.id.document_order_view_checker);
        mClientPickerView = hasViews.internalFindViewById(R.id.document_client_view_picker);
        mClientView = hasViews.internalFindViewById(R.id.document_client_view);
        mClientCheckerView = hasViews.internalFindViewById(R.id.document_client_view_checker);
        mContractPickerView = hasViews.internalFindViewById(R.id.document_contract_view_picker);
        mContractView = hasViews.internalFindViewById(R.id.document_contract_view);
        mContractCheckerView = hasViews.internalFindViewById(R.id.document_contract_view_checker);
        mCashBoxPickerView = hasViews.internalFindViewById(R.id.document_cashbox_view_picker);
        mCashBoxView = hasViews.internalFindViewById(R.id.document_cashbox_view);
        mCashBoxCheckerView = hasViews.internalFindViewById(R.id.document_cashbox_view_checker);
        mOrderListView = hasViews.internalFindViewById(R.id.orders_list);
        mOrderCountText = hasViews.internalFindViewById(R.id.order_count_text);
        orderListEmptyText = hasViews.internalFindViewById(R.id.order_list_empty_text);
        mCountMoneyOrderedText = hasViews.internalFindViewById(R.id.count_money_ordered);
        mCountMoneySellingText = hasViews.internalFindViewById(R.id.count_money_shipped);
        mCountMoneyReceivedEdit = hasViews.internalFindViewById(R.id.count_money_received);
        addCommentBtn = hasViews.internalFindViewById(R.id.add_comment);
        mPaymentCommentText = hasViews.internalFindViewById(R.id.payment_comment);
        mCommentBlock = hasViews.internalFindViewById(R.id.comment_block);
        mOrdersBlock = hasViews.internalFindViewById(R.id.orders_block);
        mOrdersSumBlock = hasViews.internalFindViewById(R.id.sum_orders_block);
        mSellingSumBlock = hasViews.internalFindViewById(R.id.sum_sellings_block);
        mOrdersArrowIcon = hasViews.internalFindViewById(R.id.arrow_orders);
        // These views are only needed for their click listeners, so they are kept as locals
        // instead of fields.
        View backView = hasViews.internalFindViewById(R.id.back);
        View printCheckView = hasViews.internalFindViewById(R.id.print_check_button);
        View editCommentView = hasViews.internalFindViewById(R.id.edit_comment_img_view);
        View addOrderView = hasViews.internalFindViewById(R.id.add_order_to_payment);
        View showOrdersView = hasViews.internalFindViewById(R.id.orders_list_show_btn);
        View saveView = hasViews.internalFindViewById(R.id.document_save);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the tapped view to the parent's finishActivity.
                    PaymentActivity_.this.finishActivity(v);
                }
            }
            );
        }
        // The order picker and the order view both call addOrderToPayment, so a tap on either area
        // behaves the same. Clients, contracts and comments are paired the same way further down.
        if (mOrderPickerView != null) {
            mOrderPickerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentActivity_.this.addOrderToPayment(v);
                }
            }
            );
        }
        if (mOrderView != null) {
            mOrderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentActivity_.this.addOrderToPayment(v);
                }
            }
            );
        }
        if (mClientPickerView != null) {
            mClientPickerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentActivity_.this.clientPicker();
                }
            }
            );
        }
        if (mClientView != null) {
            mClientView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentActivity_.this.clientPicker();
                }
            }
            );
        }
        if (mContractPickerView != null) {
            mContractPickerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentActivity_.this.contractPicker();
                }
            }
            );
        }
        if (mContractView != null) {
            mContractView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentActivity_.this.contractPicker();
                }
            }
            );
        }
        if (printCheckView != null) {
            printCheckView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentActivity_.this.printPaymentCheck();
                }
            }
            );
        }
        if (addCommentBtn != null) {
            addCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentActivity_.this.addComment();
                }
            }
            );
        }
        if (editCommentView != null) {
            editCommentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentActivity_.this.editComment();
                }
            }
            );
        }
        if (addOrderView != null) {
            addOrderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button calls addOrdersToPayment (plural), unlike the order picker views
                    // above, which call addOrderToPayment.
                    PaymentActivity_.this.addOrdersToPayment();
                }
            }
            );
        }
        if (showOrdersView != null) {
            showOrdersView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentActivity_.this.showOrders();
                }
            }
            );
        }
        if (saveView != null) {
            saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentActivity_.this.save();
                }
            }
            );
        }
        // Looks up the same id as mCountMoneyReceivedEdit a second time, typed as TextView, only
        // to attach a text watcher.
        TextView view_count_money_received = hasViews.internalFindViewById(R.id.count_money_received);
        if (view_count_money_received != null) {
            view_count_money_received.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires on every change of the received-amount text, including each keystroke
                    // and any text set from code. onAmountChanged must therefore handle partial or
                    // empty input.
                    PaymentActivity_.this.onAmountChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            }
            );
        }
        // Runs after every field and listener above is set, and afterBaseViews runs before
        // afterViews, so either may rely on the bound views.
        afterBaseViews();
        afterViews();
    }

    private void injectExtras_() {
        // getExtras returns null when the intent carries no extras, and then every injected field
        // keeps its value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(M_PAYMENT_ORDER_MODEL_EXTRA)) {
                // A value stored under this key with another type makes the cast throw
                // ClassCastException.
                mPaymentOrderModel = ((PaymentOrderModel) extras_.getSerializable(M_PAYMENT_ORDER_MODEL_EXTRA));
            }
            if (extras_.containsKey(M_PAYMENT_EXTRA)) {
                mPayment = ((PaymentModel) extras_.getSerializable(M_PAYMENT_EXTRA));
            }
            if (extras_.containsKey(M_CLIENT_EXTRA)) {
                mClient = ((ClientModel) extras_.getSerializable(M_CLIENT_EXTRA));
            }
            if (extras_.containsKey(M_START_TYPE_EXTRA)) {
                // getInt is used because the builder stores mStartType as an int.
                mStartType = (extras_.getInt(M_START_TYPE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras from the new intent. Keys missing from it leave the fields holding
        // values from the earlier intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handles the result first, then the request code picks one handler. Unlisted
        // codes fall to default and nothing more happens.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 109:
                this.resultDeleteOrderFromPayment(resultCode, data);
                break;
            case 110:
                this.resultSaveForPayment(resultCode, data);
                break;
            case 124:
                this.resultNewFunctionality(resultCode, data);
                break;
            case 102:
                this.resultClientPicker(resultCode, data);
                break;
            case 103:
                this.resultContractPicker(resultCode, data);
                break;
            case 104:
                this.resultCommentPicker(resultCode, data);
                break;
            case 105:
                this.resultOrdersPicker(resultCode, data);
                break;
            case 106:
                this.resultOrderPicker(resultCode, data);
                break;
            case 107:
                this.resultSaveOrderQuestion(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProgress(final int title) {
        // Handed to UiThreadExecutor with an empty id and zero delay, so callers on background
        // threads can use it while the parent's showProgress runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PaymentActivity_.super.showProgress(title);
            }
        }
        , 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        // Same hand-off as showProgress, passing resInfo to the parent.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PaymentActivity_.super.hideProgress(resInfo);
            }
        }
        , 0L);
    }

    @Override
    public void hideProgress() {
        // Same hand-off for the parameterless overload.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PaymentActivity_.super.hideProgress();
            }
        }
        , 0L);
    }

    @Override
    public void dismiss() {
        // Same hand-off as showProgress, so the parent's dismiss also runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PaymentActivity_.super.dismiss();
            }
        }
        , 0L);
    }

    @Override
    public void onDestroy() {
        // Releases the helper taken in init_ after the parent's teardown. Clearing the field keeps
        // this activity from holding it afterwards.
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    /**
     * Builds intents aimed at PaymentActivity_ and starts them from either a Context or a
     * Fragment.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<PaymentActivity_.IntentBuilder_> {

        /**
         * Set only by the Fragment constructor; when non-null, startForResult starts through the
         * fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PaymentActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // the builder is created, or the context is null.
            super(fragment.getActivity(), PaymentActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // A context that is not an Activity cannot receive results, so the request
                    // code is dropped and no onActivityResult follows.
                    context.startActivity(intent);
                }
            }
            // Returned in all three paths, wrapping the context so the caller can chain follow-up
            // calls.
            return new PostActivityStarter(context);
        }

        /**
         * The literal key matches M_PAYMENT_ORDER_MODEL_EXTRA, so injectExtras_ restores this
         * value. Each setter below pairs with its constant in the same way.
         */
        public PaymentActivity_.IntentBuilder_ mPaymentOrderModel(PaymentOrderModel mPaymentOrderModel) {
            return super.extra("mPaymentOrderModel", mPaymentOrderModel);
        }

        public PaymentActivity_.IntentBuilder_ mPayment(PaymentModel mPayment) {
            return super.extra("mPayment", mPayment);
        }

        public PaymentActivity_.IntentBuilder_ mClient(ClientModel mClient) {
            return super.extra("mClient", mClient);
        }

        public PaymentActivity_.IntentBuilder_ mStartType(int mStartType) {
            // Stored as an int extra, matching the getInt call in injectExtras_.
            return super.extra("mStartType", mStartType);
        }

    }

}
