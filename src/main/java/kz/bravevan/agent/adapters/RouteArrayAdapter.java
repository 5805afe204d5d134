/*
 * Builds one list row per route, showing a one-based number and the client and outlet names, with
 * fallback texts when either is missing. When the route has orders, it also shows the first
 * order's delivery date, public date and sum. Dates are formatted by Formats, and the price with
 * currency comes from the FormatterService given to the constructor. No list is passed to the
 * superclass, so routes arrive through ArrayAdapter's add methods, and every call inflates a fresh
 * row.
 */
package kz.bravevan.agent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.RouteModel;
import kz.bravevan.agent.service.FormatterService;
import kz.bravevan.agent.utils.Formats;

public class RouteArrayAdapter extends ArrayAdapter<RouteModel> {
    private final Context mContext;
    private final FormatterService formatterService;

    /**
     * The adapter starts empty because ArrayAdapter(Context, int) creates its own empty list.
     */
    public RouteArrayAdapter(Context context, FormatterService formatterService) {
        super(context, R.layout.row_route);
        this.mContext = context;
        this.formatterService = formatterService;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; attachToRoot false leaves adding the row to the
        // list view.
        View rowView = inflater.inflate(R.layout.row_route, parent, false);
        RouteModel item = getItem(position);
        TextView txtNum = (TextView) rowView.findViewById(R.id.routes_row_num);
        // Numbering is one-based, so position 0 shows "1".
        txtNum.setText(String.valueOf(position + 1));

        TextView txtName = (TextView) rowView.findViewById(R.id.routes_row_title);
        // A null client or outlet shows a string resource instead of a name.
        txtName.setText(item.getClient() != null ? item.getClient().getName() : mContext.getText(R.string.route_no_client));
        TextView txtOutlet = (TextView) rowView.findViewById(R.id.routes_row_outlet);
        txtOutlet.setText(item.getOutlet() != null ? item.getOutlet().getName() : mContext.getText(R.string.route_no_outlet));

        // The order views are made visible only when there is at least one order; getOrders() is
        // dereferenced, so it must be non-null.
        if (!item.getOrders().isEmpty()) {
            // Only the first element the collection's iterator yields is shown, so which order
            // appears depends on that collection's ordering.
            OrderModel order = item.getOrders().iterator().next();

            TextView txtDeliveryDate = (TextView) rowView.findViewById(R.id.routes_row_delivery_date);
            txtDeliveryDate.setVisibility(View.VISIBLE);
            // The delivery label and the formatted delivery date are joined by a single space.
            txtDeliveryDate.setText(String.format("%s %s", mContext.getResources().getString(R.string.orders_delivery_title),
                    Formats.DATE_FORMAT.format(order.getDeliveryDate())));

            TextView txtDate = (TextView) rowView.findViewById(R.id.routes_row_public_date);
            txtDate.setVisibility(View.VISIBLE);
            txtDate.setText(Formats.formatForToday(order.getPublicDate()));

            TextView txtSum = (TextView) rowView.findViewById(R.id.routes_row_sum);
            txtSum.setVisibility(View.VISIBLE);
            txtSum.setText(formatterService.getPriceFormatWithCurrency(order.getSum()));
        }

        return rowView;
    }
}
