/*
 * Lists refunds, one row per RefundModel, showing a status icon, a row number, the client name,
 * the refund date and the receipt date.
 */
package kz.bravevan.agent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.utils.Formats;

public class RefundsArrayAdapter extends ArrayAdapter<RefundModel> {
    private final Context mContext;

    public RefundsArrayAdapter(@NonNull Context context) {
        // The layout given to the superclass is not used for rows, because getView inflates its
        // own.
        super(context, R.layout.row_order);
        mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row_refund view and fills it; convertView is not reused.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_refund, parent, false);
        // The row number is the position plus one, so the first refund shows 1. The refund date is
        // the delivery date, prefixed with the refunds_refund_title string; the receipt date is
        // the public date.
        final RefundModel refundModel = getItem(position);

        ((ImageView) rowView.findViewById(R.id.refunds_row_status)).setImageResource(refundModel
                .getStatus().getStatusDrawable());

        ((TextView) rowView.findViewById(R.id.refunds_row_num)).setText(String.valueOf(position + 1));

        ((TextView) rowView.findViewById(R.id.refunds_row_title)).setText(refundModel.getClient().getName());

        ((TextView) rowView.findViewById(R.id.refunds_row_refund_date)).setText(mContext.getResources()
                .getString(R.string.refunds_refund_title) + Formats.DATE_FORMAT.format(refundModel.getDeliveryDate()));

        ((TextView) rowView.findViewById(R.id.refunds_row_receipt_date))
                .setText(Formats.DATE_FORMAT.format(refundModel.getPublicDate()));

        return rowView;
    }
}
