/*
 * Draws each OrderProductWrapper as a row of the order's product list and gives the order total
 * from those rows. When the order has a selling, or the row carries a selling line, the row shows
 * ordered and shipped figures side by side; otherwise it shows the ordered count and sum alone.
 * Each data change also makes OrderActivity update its sum.
 */
package kz.bravevan.agent.activity.documents.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.documents.ProductArrayAdapter;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.OrderProductModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.SellingModel;
import kz.bravevan.agent.db.models.SellingProductModel;
import kz.bravevan.agent.service.FormatterService;

public class OrderProductsArrayAdapter extends ProductArrayAdapter<OrderProductWrapper> {

    private final OrderModel mOrder;
    private final OrderActivity mOrderActivity;
    /**
     * Turns counts with units and sums into display text for every row.
     */
    private final FormatterService formatterService;

    public OrderProductsArrayAdapter(OrderActivity orderActivity, OrderModel orderModel, List<OrderProductWrapper> orderProducts,
                                     FormatterService formatterService) {
        super(orderActivity, R.layout.row_order_product, orderProducts);
        mOrder = orderModel;
        mOrderActivity = orderActivity;
        this.formatterService = formatterService;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so no text or
        // visibility from an earlier row can carry over.
        LayoutInflater mInflater = (LayoutInflater) mOrderActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = mInflater.inflate(R.layout.row_order_product, parent, false);

        OrderProductWrapper productWrapper = getItem(position);

        // Throws for a wrapper that holds neither an order line nor a selling line, because
        // getProduct then has no line to read.
        setProductInfo(rowView, productWrapper.getProduct(), position);

        SellingModel selling = mOrder.getSelling();

        OrderProductModel documentProduct = productWrapper.getDocumentProduct();
        SellingProductModel sellingProduct = productWrapper.getSellingProduct();
        // The two-column layout is chosen when either side of a selling is present. Example: on an
        // order with a selling, an order line of 3 units with no shipped line fills the ordered
        // column, and the shipped column shows the order_selling_empty text.
        if (sellingProduct != null || selling != null) {
            rowView.findViewById(R.id.order_product_sum).setVisibility(View.GONE);
            rowView.findViewById(R.id.order_product_count).setVisibility(View.GONE);

            TextView orderCountView = (TextView) rowView.findViewById(R.id.order_product_in_order_count);
            TextView orderSumView = (TextView) rowView.findViewById(R.id.order_product_in_order_sum);

            if (documentProduct != null) {
                orderCountView.setText(formatterService.getBalanceFormat(documentProduct.getCount(), documentProduct.getUnit()));
                orderSumView.setText(formatterService.getPriceFormatWithCurrency(documentProduct.getSum()));
            } else {
                orderCountView.setText(R.string.order_selling_empty);
                orderSumView.setText(R.string.order_selling_empty);
            }

            TextView shippedCountView = (TextView) rowView.findViewById(R.id.order_product_shipped_count);
            TextView shippedSumView = (TextView) rowView.findViewById(R.id.order_product_shipped_sum);
            if (sellingProduct != null) {
                shippedCountView.setText(formatterService.getBalanceFormat(sellingProduct.getCount(), sellingProduct.getUnit()));
                shippedSumView.setText(formatterService.getPriceFormatWithCurrency(sellingProduct.getSum()));
            } else {
                shippedCountView.setText(R.string.order_selling_empty);
                shippedSumView.setText(R.string.order_selling_empty);
            }
        } else {
            // When this branch runs, the row has no selling line, so getProduct above has already
            // needed a non-null order line and this check always passes here.
            if (documentProduct != null) {
                rowView.findViewById(R.id.order_count_with_selling).setVisibility(View.GONE);
                ((TextView) rowView.findViewById(R.id.order_product_count)).setText(formatterService
                        .getBalanceFormat(documentProduct.getCount(), documentProduct.getUnit()));
                ((TextView) rowView.findViewById(R.id.order_product_sum)).setText(formatterService
                        .getPriceFormatWithCurrency(documentProduct.getSum()));
            }
        }

        return rowView;
    }

    private void setProductInfo(View rowView, ProductModel product, int position) {
        ((TextView) rowView.findViewById(R.id.order_product_num)).setText(Integer.toString(position + 1));
        TextView productNameView = ((TextView) rowView.findViewById(R.id.order_product_title));
        // A selling line that has no product still gets a row, labelled with the
        // undefined_product_word text.
        if (product == null) {
            productNameView.setText(R.string.undefined_product_word);
        } else {
            productNameView.setText(product.getName());
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The adapter's own refresh runs first, so updateSum sees the current list of rows.
        super.notifyDataSetChanged();
        mOrderActivity.updateSum();
    }

    @Override
    public BigDecimal getDocumentSum() {
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < getCount(); i++) {
            OrderProductWrapper documentProductWrapper = getItem(i);
            OrderProductModel documentProduct = documentProductWrapper.getDocumentProduct();
            if (documentProduct != null) {
                total = total.add(mOrderActivity.getMCanEdit() ?
                        documentProduct.getSum()
                        : documentProduct.getTotalPrice());
            }

        }
        return total;
    }

}
