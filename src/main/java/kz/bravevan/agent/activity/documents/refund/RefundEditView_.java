/*
 * Generated subclass that inflates the refund header layout into RefundEditView and wires its
 * pickers. build creates the view and calls onFinishInflate itself; the first call inflates
 * refund_edit and fires this view's own notifier. The notifier then runs onViewChanged, which
 * fills fifteen fields covering five header parts: client, contract, outlet, storage and delivery
 * date. It also gives the picker and value views of each part a click handler for that part's
 * picker. The checker views are only bound and get no handler.
 */
package kz.bravevan.agent.activity.documents.refund;

import android.content.Context;
import android.view.View;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.models.RefundModel;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RefundEditView_ extends RefundEditView implements HasViews, OnViewChangedListener {

    /**
     * Guard for onFinishInflate, which can run from build and again from the framework; the layout
     * is inflated only on the first run.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Private to this view, so view changes in other views or the activity never reach its
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The super constructor stores the refund, activity and edit flag before init_ registers for
     * view binding.
     */
    public RefundEditView_(Context context, RefundModel refund, RefundActivity refundActivity, boolean canEdit) {
        super(context, refund, refundActivity, canEdit);
        init_();
    }

    /**
     * Code-created views get no framework onFinishInflate call, so build calls it to inflate the
     * layout before returning the view.
     */
    public static RefundEditView build(Context context, RefundModel refund, RefundActivity refundActivity, boolean canEdit) {
        RefundEditView_ instance = new RefundEditView_(context, refund, refundActivity, canEdit);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.refund_edit, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The base onFinishInflate runs on every call, after the layout is inflated and bound the
        // first time.
        super.onFinishInflate();
    }

    /**
     * Swaps in this view's notifier only for the registration, then restores the previous one, so
     * the registration sticks to onViewChangedNotifier_.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Unchecked cast; a type mismatch shows up as ClassCastException where the result is assigned.
     */
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Fields are filled first so the click handlers below can be attached to them. Any id missing
     * from refund_edit leaves its field null and skips its handler.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mClientPickerView = hasViews.internalFindViewById(R.id.document_client_view_picker);
        mClientView = hasViews.internalFindViewById(R.id.document_client_view);
        mClientCheckerView = hasViews.internalFindViewById(R.id.document_client_view_checker);
        mContractPickerView = hasViews.internalFindViewById(R.id.document_contract_view_picker);
        mContractView = hasViews.internalFindViewById(R.id.document_contract_view);
        mContractCheckerView = hasViews.internalFindViewById(R.id.document_contract_view_checker);
        mOutletPickerView = hasViews.internalFindViewById(R.id.document_outlet_view_picker);
        mOutletView = hasViews.internalFindViewById(R.id.document_outlet_view);
        mOutletCheckerView = hasViews.internalFindViewById(R.id.document_outlet_view_checker);
        mStoragePickerView = hasViews.internalFindViewById(R.id.document_storage_view_picker);
        mStorageView = hasViews.internalFindViewById(R.id.document_storage_view);
        mStorageCheckerView = hasViews.internalFindViewById(R.id.document_storage_view_checker);
        mDeliveryDatePickerView = hasViews.internalFindViewById(R.id.document_delivery_date_view_picker);
        mDeliveryDateView = hasViews.internalFindViewById(R.id.document_delivery_date_view);
        mDeliveryDateCheckerView = hasViews.internalFindViewById(R.id.document_delivery_date_view_checker);
        // Tapping the client picker or the client value view opens the same client picker; the
        // contract, outlet, delivery date and storage pairs below follow the same pattern.
        if (mClientPickerView != null) {
            mClientPickerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RefundEditView_.this.clientPicker();
                }
            });
        }
        if (mClientView != null) {
            mClientView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RefundEditView_.this.clientPicker();
                }
            });
        }
        if (mOutletPickerView != null) {
            mOutletPickerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RefundEditView_.this.outletPicker();
                }
            });
        }
        if (mOutletView != null) {
            mOutletView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RefundEditView_.this.outletPicker();
                }
            });
        }
        if (mContractPickerView != null) {
            mContractPickerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RefundEditView_.this.contractPicker();
                }
            });
        }
        if (mContractView != null) {
            mContractView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RefundEditView_.this.contractPicker();
                }
            });
        }
        if (mDeliveryDatePickerView != null) {
            mDeliveryDatePickerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RefundEditView_.this.deliveryDatePicker();
                }
            });
        }
        if (mDeliveryDateView != null) {
            mDeliveryDateView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RefundEditView_.this.deliveryDatePicker();
                }
            });
        }
        if (mStoragePickerView != null) {
            mStoragePickerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RefundEditView_.this.storagePicker();
                }
            });
        }
        if (mStorageView != null) {
            mStorageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RefundEditView_.this.storagePicker();
                }
            });
        }
    }
}
