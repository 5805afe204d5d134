/*
 * Lists payments, one row each. A row shows the status icon, a number from 1, the client name, the
 * creation time formatted with Formats.DATE_FORMAT_TIME, and the amount formatted with currency.
 * The constructor passes no list, so the adapter starts empty and is filled through ArrayAdapter's
 * methods.
 */
package kz.bravevan.agent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.models.PaymentModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.service.FormatterService;
import kz.bravevan.agent.utils.Formats;

public class PaymentsArrayAdapter extends ArrayAdapter<PaymentModel> {

    private final Context mContext;
    private final FormatterService formatterService;

    public PaymentsArrayAdapter(Context context, FormatterService formatterService) {
        super(context, R.layout.row_payment);
        this.mContext = context;
        this.formatterService = formatterService;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        var inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call, with attachToRoot false, leaving the list view to
        // attach it.
        View rowView = inflater.inflate(R.layout.row_payment, parent, false);
        var payment = getItem(position);
        // The status, client and created date are read without null checks, so every payment in
        // the list needs all three set.
        StatusModel status = payment.getStatus();

        ((ImageView) rowView.findViewById(R.id.payment_row_status)).setImageResource(
                status.getStatusDrawable()
        );

        ((TextView) rowView.findViewById(R.id.payment_row_num)).setText(String.valueOf(position + 1));
        ((TextView) rowView.findViewById(R.id.payment_row_title)).setText(payment.getClient().getName());
        ((TextView) rowView.findViewById(R.id.payment_row_create_date)).setText(Formats.DATE_FORMAT_TIME.format(payment.getCreatedDate()));
        ((TextView) rowView.findViewById(R.id.payment_row_sum)).setText(formatterService.getPriceFormatWithCurrency(payment.getAmount()));

        return rowView;
    }
}
