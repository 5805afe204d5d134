/*
 * Renders each line of a refund as a list row. Each row shows its 1-based number, the product
 * name, and the quantity with its unit, all read from the model inside each RefundProductWrapper.
 */
package kz.bravevan.agent.activity.documents.refund;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.documents.ProductArrayAdapter;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.RefundProductModel;
import kz.bravevan.agent.db.models.UnitModel;
import kz.bravevan.agent.utils.Formats;

public class RefundProductsArrayAdapter extends ProductArrayAdapter<RefundProductWrapper> {


    private final Context mContext;

    public RefundProductsArrayAdapter(Context context, List<RefundProductWrapper> products) {
        super(context, R.layout.row_refund_product, products);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so each row is
        // built from scratch.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_refund_product, parent, false);
        RefundProductModel product = getItem(position).getDocumentProduct();
        UnitModel unit = product.getUnit();
        ProductModel item = product.getProduct();

        TextView textView = (TextView) rowView.findViewById(R.id.refund_product_num);
        // Numbering is 1-based: the item at position 0 shows 1, and position 4 shows 5.
        textView.setText(String.valueOf(position + 1));
        textView = (TextView) rowView.findViewById(R.id.refund_product_title);
        textView.setText(item.getName());

        textView = (TextView) rowView.findViewById(R.id.refund_product_count);
        // The quantity goes through BALANCE_FORMAT and is followed by one space and the unit name.
        // Both getUnit() and getProduct() must be non-null, since both are dereferenced above.
        textView.setText(String.format("%s %s", Formats.BALANCE_FORMAT.format(product.getCount()),
                unit.getName()));

        return rowView;
    }
}
