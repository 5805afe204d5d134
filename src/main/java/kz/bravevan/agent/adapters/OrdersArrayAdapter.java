/*
 * Lists orders, one row each, with a number from 1, the client name, creation date, sum and status
 * icon. Each row also shows either the shipment sum and selling date or the delivery date. Each
 * getView call asks PaymentOrderDAO whether a payment order exists for the order and shows a
 * payment icon if one does; a route icon appears when the order has a route. The constructor
 * passes no list, so the adapter starts empty and is filled through ArrayAdapter's methods.
 */
package kz.bravevan.agent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.dao.PaymentOrderDAO;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.SellingModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.service.FormatterService;
import kz.bravevan.agent.utils.Formats;

public class OrdersArrayAdapter extends ArrayAdapter<OrderModel> {

    private final Context mContext;
    private final FormatterService formatterService;
    private final PaymentOrderDAO mPaymentOrderDAO;

    public OrdersArrayAdapter(Context context, FormatterService formatterService, PaymentOrderDAO paymentOrderDAO) {
        super(context, R.layout.row_order);
        this.mContext = context;
        this.formatterService = formatterService;
        this.mPaymentOrderDAO = paymentOrderDAO;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        var inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        var rowView = inflater.inflate(R.layout.row_order, parent, false);
        TextView deliveryTitleTv = (TextView) rowView.findViewById(R.id.orders_row_delivery_date_title);
        TextView deliveryDateTitleTv = (TextView) rowView.findViewById(R.id.orders_row_delivery_date);

        var order = getItem(position);
        SellingModel selling = order.getSelling();
        StatusModel status = order.getStatus();

        // Both checks are needed because selling is read inside the branch. A shipped order with a
        // selling makes the shipment block visible and shows the selling date under its own title.
        // Any other order, including a shipped one without a selling, shows the delivery date.
        if (status.isShipped() && selling != null) {
            var shipmentLayout = (LinearLayout) rowView.findViewById(R.id.orders_row_shipment);
            shipmentLayout.setVisibility(View.VISIBLE);
            var shipmentValueTv = (TextView) rowView.findViewById(R.id.orders_row_shipment_sum);
            shipmentValueTv.setText(formatterService.getPriceFormatWithCurrency(
                    selling.getSum()));
            deliveryTitleTv.setText(R.string.order_selling_date_title);
            deliveryDateTitleTv.setText(Formats.DATE_FORMAT_WITH_MONTH.format(selling.getDate()));
        } else {
            deliveryTitleTv.setText(R.string.order_delivery_date_title);
            deliveryDateTitleTv.setText(Formats.DATE_FORMAT_WITH_MONTH.format(order.getDeliveryDate()));
        }

        ((ImageView) rowView.findViewById(R.id.orders_row_status)).setImageResource(
                status.getStatusDrawable()
        );

        // The DAO is queried for each row every time getView runs. Only a non-null result reveals
        // the icon; otherwise it keeps the visibility set in the layout.
        if (mPaymentOrderDAO.getPaymentOrder(order) != null) {
            ((ImageView) rowView.findViewById(R.id.order_row_payment_icon)).setVisibility(View.VISIBLE);
        }
        ((TextView) rowView.findViewById(R.id.orders_row_num)).setText(String.valueOf(position + 1));
        // The route icon is shown only when the order has a non-null route.
        if (order.getRoute() != null) {
            ((ImageView) rowView.findViewById(R.id.order_from_route)).setVisibility(View.VISIBLE);
        }
        ((TextView) rowView.findViewById(R.id.orders_row_title)).setText(order.getClient().getName());
        ((TextView) rowView.findViewById(R.id.orders_row_create_date)).setText(Formats.formatForToday(order.getPublicDate()));
        ((TextView) rowView.findViewById(R.id.orders_row_sum)).setText(formatterService.getPriceFormatWithCurrency(order.getSum()));

        return rowView;
    }
}
