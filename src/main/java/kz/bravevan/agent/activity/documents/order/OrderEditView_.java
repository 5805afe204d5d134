/*
 * Turns an OrderEditView into a working order form: it inflates the order_edit layout into itself,
 * binds the base class's view fields and sends taps and check changes to the base class's picker
 * and payment methods. The constructor runs init_, which registers this object as a listener on
 * its own notifier and assigns formatterService. build then calls onFinishInflate, which inflates
 * the layout and fires the notifier, and the notifier calls onViewChanged to look up the views and
 * attach the listeners. Each listener is attached only when its view was found, so an id missing
 * from the layout leaves that field null and that action unbound.
 */
package kz.bravevan.agent.activity.documents.order;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.service.FormatterService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderEditView_ extends OrderEditView
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance alone: init_ registers this view on it, and onFinishInflate fires
     * it once the layout's children exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Makes inflation and view binding happen at most once per instance, because build calls
     * onFinishInflate and it can be called again later.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Creating the view with this constructor does not inflate anything, so every view field stays
     * null until onFinishInflate runs.
     */
    public OrderEditView_(Context context, OrderModel model, OrderActivity activity, boolean canEdit)
    {
        super(context, model, activity, canEdit);
        // Runs after the superclass constructor returns, so formatterService is still unset while
        // that constructor runs.
        init_();
    }

    /**
     * Use this instead of the constructor: it also calls onFinishInflate, so the returned view
     * already holds its layout, its bound fields and its listeners.
     */
    public static OrderEditView build(Context context, OrderModel model, OrderActivity activity, boolean canEdit)
    {
        OrderEditView_ instance = new OrderEditView_(context, model, activity, canEdit);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate()
    {
        if (!alreadyInflated_)
        {
            // Set before inflating, so a nested call to onFinishInflate cannot inflate or notify a
            // second time.
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's children directly to this view, which
            // is what lets findViewById on this view reach them.
            inflate(getContext(), R.layout.order_edit, this);
            // Calls onViewChanged with this view, which fills the fields and attaches the
            // listeners before the superclass hook below runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, including repeat calls that skip inflation, and always after the
        // fields have been bound.
        super.onFinishInflate();
    }

    private void init_()
    {
        // Makes this instance's notifier the current static one for a moment, so the registration
        // below goes to it and not to whatever notifier an enclosing object was using.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before any inflation, so the listeners and the superclass code that runs from
        // onFinishInflate can already use the formatter.
        formatterService = FormatterService_.getInstance_(getContext());
        // Puts back the notifier that was current before, so an enclosing object that is still
        // being set up keeps receiving its own registrations.
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    /**
     * The cast is unchecked and erased, so a view of the wrong class fails at the caller's own
     * cast with a ClassCastException and not in this method.
     */
    public <T extends View> T internalFindViewById(int id)
    {
        return (T)findViewById(id);
    }

    /**
     * Called through the notifier with this view as hasViews. Each lookup returns null when the
     * layout has no view with that id, and that is why each listener below is guarded.
     */
    public void onViewChanged(HasViews hasViews)
    {
        mClientPickerView = ((ImageView) hasViews.internalFindViewById(R.id.document_client_view_picker));
        mClientView = ((TextView) hasViews.internalFindViewById(R.id.document_client_view));
        mClientCheckerView = ((ImageView) hasViews.internalFindViewById(R.id.document_client_view_checker));
        mClientProductsBtn = ((TextView) hasViews.internalFindViewById(R.id.client_products_btn));
        mContractPickerView = ((ImageView) hasViews.internalFindViewById(R.id.document_contract_view_picker));
        mContractView = ((TextView) hasViews.internalFindViewById(R.id.document_contract_view));
        mContractCheckerView = ((ImageView) hasViews.internalFindViewById(R.id.document_contract_view_checker));
        mOutletPickerView = ((ImageView) hasViews.internalFindViewById(R.id.document_outlet_view_picker));
        mOutletView = ((TextView) hasViews.internalFindViewById(R.id.document_outlet_view));
        mOutletCheckerView = ((ImageView) hasViews.internalFindViewById(R.id.document_outlet_view_checker));
        mStoragePickerView = ((ImageView) hasViews.internalFindViewById(R.id.document_storage_view_picker));
        mStorageView = ((TextView) hasViews.internalFindViewById(R.id.document_storage_view));
        mStorageCheckerView = ((ImageView) hasViews.internalFindViewById(R.id.document_storage_view_checker));
        mDeliveryDatePickerView = ((ImageView) hasViews.internalFindViewById(R.id.document_delivery_date_view_picker));
        mDeliveryDateView = ((TextView) hasViews.internalFindViewById(R.id.document_delivery_date_view));
        mDeliveryDateCheckerView = ((ImageView) hasViews.internalFindViewById(R.id.document_delivery_date_view_checker));
        mPriceTypePickerView = ((ImageView) hasViews.internalFindViewById(R.id.order_price_type_view_picker));
        mPriceTypeView = ((TextView) hasViews.internalFindViewById(R.id.order_price_type_view));
        mPriceTypeCheckerView = ((ImageView) hasViews.internalFindViewById(R.id.order_price_type_view_checker));
        mDeliveryTimePickerView = ((ImageView) hasViews.internalFindViewById(R.id.order_delivery_time_view_picker));
        mDeliveryTimeView = ((TextView) hasViews.internalFindViewById(R.id.order_delivery_time_view));
        mDeliveryTimeCheckerView = ((ImageView) hasViews.internalFindViewById(R.id.order_delivery_time_view_checker));
        mAgreementBlock = ((RelativeLayout) hasViews.internalFindViewById(R.id.order_agreement_block));
        mAgreementPickerView = ((ImageView) hasViews.internalFindViewById(R.id.order_agreement_view_picker));
        mAgreementView = ((TextView) hasViews.internalFindViewById(R.id.order_agreement_view));
        mAgreementCheckerView = ((ImageView) hasViews.internalFindViewById(R.id.order_agreement_view_checker));
        mPaymentBlock = ((RelativeLayout) hasViews.internalFindViewById(R.id.order_payment_block));
        mPaymentPickerView = ((ImageView) hasViews.internalFindViewById(R.id.order_payment_view_picker));
        mPaymentView = ((TextView) hasViews.internalFindViewById(R.id.order_payment_view));
        mPaymentCheckerView = ((ImageView) hasViews.internalFindViewById(R.id.order_payment_view_checker));
        mDocumentView = ((TextView) hasViews.internalFindViewById(R.id.order_document));
        mInvoiceView = ((CheckBox) hasViews.internalFindViewById(R.id.order_check));
        mSumView = ((TextView) hasViews.internalFindViewById(R.id.order_sum_view));
        mSellingSumWrapper = ((RelativeLayout) hasViews.internalFindViewById(R.id.order_selling_sum_wrapper));
        mSellingSumView = ((TextView) hasViews.internalFindViewById(R.id.order_selling_sum_view));

        // The status block and its arrow are only bound here; nothing in this method attaches a
        // listener to them.
        mOrderStatus = ((LinearLayout) hasViews.internalFindViewById(R.id.order_info_about_status));
        mArrowView = ((ImageView) hasViews.internalFindViewById(R.id.order_info_about_arrow_bot));

        mCreateAppView = ((TextView) hasViews.internalFindViewById(R.id.order_info_create_app));
        mUploadAppView = ((TextView) hasViews.internalFindViewById(R.id.order_info_upload_app));
        mShipmentAppView = ((TextView) hasViews.internalFindViewById(R.id.order_info_shipment_app));
        mCommentToOrderView = ((TextView) hasViews.internalFindViewById(R.id.order_info_comment_to_order_text));

        // Kept local and not stored in a field, because it is needed only to attach the status
        // click listener below.
        final View infoView = hasViews.internalFindViewById(R.id.order_info_about);

        // The picker icon and the text next to it call the same method, so tapping either one does
        // the same thing; contract, agreement, outlet, price type, storage, delivery date,
        // delivery time and payment are wired the same way.
        if (mClientPickerView != null)
        {
            mClientPickerView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    clientPicker();
                }
            });
        }
        if (mClientView != null)
        {
            mClientView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    clientPicker();
                }
            });
        }
        // The client products button has no matching text view and opens a separate picker for the
        // client's products.
        if (mClientProductsBtn != null)
        {
            mClientProductsBtn.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    clientProductPicker();
                }
            });
        }
        if (mContractPickerView != null)
        {
            mContractPickerView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    contractPicker();
                }
            });
        }
        if (mContractView != null)
        {
            mContractView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    contractPicker();
                }
            });
        }
        if (mAgreementPickerView != null)
        {
            mAgreementPickerView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    agreementPicker();
                }
            });
        }
        if (mAgreementView != null)
        {
            mAgreementView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    agreementPicker();
                }
            });
        }
        if (mOutletPickerView != null)
        {
                mOutletPickerView.setOnClickListener(new OnClickListener()
                {
                    public void onClick(View view)
                    {
                    outletPicker();
                    }
                });
        }
        if (mOutletView != null)
        {
            mOutletView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    outletPicker();
                }
            });
        }
        if (mPriceTypePickerView != null)
        {
            mPriceTypePickerView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    priceTypePicker();
                }
            });
        }
        if (mPriceTypeView != null)
        {
            mPriceTypeView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    priceTypePicker();
                }
            });
        }
        if (mStoragePickerView != null)
        {
                mStoragePickerView.setOnClickListener(new OnClickListener()
                {
                    public void onClick(View view)
                    {
                        storagePicker();
                    }
                });
        }
        if (mStorageView != null)
        {
                mStorageView.setOnClickListener(new OnClickListener()
                {
                    public void onClick(View view)
                {
                        storagePicker();
                    }
                });
        }
        if (mDeliveryDatePickerView != null)
        {
            mDeliveryDatePickerView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    deliveryDatePicker();
                }
            });
        }
        if (mDeliveryDateView != null)
        {
            mDeliveryDateView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    deliveryDatePicker();
                }
            });
        }
        if (mDeliveryTimePickerView != null)
        {
            mDeliveryTimePickerView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    deliveryTimePicker();
                }
            });
        }
        if (mDeliveryTimeView != null)
        {
            mDeliveryTimeView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    deliveryTimePicker();
                }
            });
        }
        // The payment icon and text create a payment, while the payment checker icon below removes
        // it; no other checker icon gets a listener here.
        if (mPaymentPickerView != null)
        {
            mPaymentPickerView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    createPayment();
                }
            });
        }
        if (mPaymentView != null)
        {
            mPaymentView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    createPayment();
                }
            });
        }
        // The only checker icon with an action: a tap calls deletePayment.
        if (mPaymentCheckerView != null)
        {
            mPaymentCheckerView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    deletePayment();
                }
            });
        }
        // Tapping the whole info block, not only its arrow, calls showStatusOrder.
        if (infoView != null)
        {
            infoView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    showStatusOrder();
                }
            });
        }
        // Passes on the new checked state on every change, including changes made in code through
        // setChecked, so invoiceChecked also runs when the state is restored without a tap.
        if (mInvoiceView != null)
        {
            mInvoiceView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    invoiceChecked(isChecked);
                }
            });
        }
    }


}
