/*
 * Lists a product's prices, one row per price type, reusing the row_product_details layout of the
 * balance list. The type name is the title. The price is converted to double and formatted with
 * currency as the value.
 */
package kz.bravevan.agent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.db.models.ProductPriceModel;
import kz.bravevan.agent.service.FormatterService;

public class PricesArrayAdapter extends ArrayAdapter<ProductPriceModel> {

    private final Context mContext;
    private final FormatterService formatterService;

    public PricesArrayAdapter(Context context, List<ProductPriceModel> data,
                              FormatterService formatterService) {
        super(context, R.layout.row_product_details, data);
        this.mContext = context;
        this.formatterService = formatterService;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        var inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_product_details, parent, false);

        var data = getItem(position);

        // Each ProductPriceModel needs a non-null price type, since its name is read directly.
        PriceTypeModel type = data.getPriceType();
        ((TextView) rowView.findViewById(R.id.detail_title)).setText(type.getName());
        ((TextView) rowView.findViewById(R.id.detail_value)).setText(formatterService
                .getPriceFormatWithCurrency(data.getPrice().doubleValue()));

        return rowView;
    }
}
