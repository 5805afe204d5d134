/*
 * Lists product storage balances, one row per ProductStorageBalanceModel. Each row shows the
 * storage name as the title and the balance, formatted with Formats.BALANCE_FORMAT, as the value.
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
import kz.bravevan.agent.db.models.ProductStorageBalanceModel;
import kz.bravevan.agent.utils.Formats;

public class BalanceArrayAdapter extends ArrayAdapter<ProductStorageBalanceModel> {

    private Context mContext;

    /**
     * The layout passed to super is the same one getView inflates, and ArrayAdapter's getItem
     * reads from the list handed over here.
     */
    public BalanceArrayAdapter(Context context, List<ProductStorageBalanceModel> data) {
        super(context, R.layout.row_product_details, data);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call with attachToRoot false, so the list view adds it to
        // parent, not the inflater.
        View rowView = inflater.inflate(R.layout.row_product_details, parent, false);

        ProductStorageBalanceModel data = getItem(position);

        ((TextView) rowView.findViewById(R.id.detail_title)).setText(data.getStorage().getName());
        ((TextView) rowView.findViewById(R.id.detail_value)).setText(Formats.BALANCE_FORMAT.format(data.getBalance()));

        return rowView;
    }
}
