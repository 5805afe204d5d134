/*
 * Renders the client list for ClientsActivity, showing each client's name and balance formatted
 * with currency by FormatterService. The text colour and the user icon are chosen by the sign of
 * the balance. A client whose getLoaded() is false gets a separate status icon instead. The
 * constructor passes no list to ArrayAdapter, so the adapter starts empty and is filled later
 * through ArrayAdapter's own methods.
 */
package kz.bravevan.agent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.client.ClientsActivity;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.service.FormatterService;

public class ClientsArrayAdapter extends ArrayAdapter<ClientModel> {

    private final ClientsActivity mClientsActivity;
    private final FormatterService formatterService;

    public ClientsArrayAdapter(ClientsActivity context, FormatterService formatterService) {
        super(context, R.layout.row_client);
        this.mClientsActivity = context;
        this.formatterService = formatterService;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        var inflater = (LayoutInflater) mClientsActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        var rowView = inflater.inflate(R.layout.row_client, parent, false);
        var client = getItem(position);

        var balanceTv = (TextView) rowView.findViewById(R.id.clients_row_balance);
        balanceTv.setText(formatterService.getPriceFormatWithCurrency(client.getBalance()));

        var clientIcon = rowView.findViewById(R.id.clients_row_icon);

        // The balance sign picks colour and icon. For example -500 gives balance_lt_color with
        // ico_user_off, 200 gives balance_gt_color with ico_user_on, and exactly 0 falls through
        // to balance_eq_color with ico_user_idle.
        if (client.getBalance() < 0) {
            balanceTv.setTextColor(ContextCompat.getColor(mClientsActivity, R.color.balance_lt_color));
            ((ImageView) clientIcon).setImageResource(R.drawable.ico_user_off);
        } else if (client.getBalance() > 0) {
            balanceTv.setTextColor(ContextCompat.getColor(mClientsActivity, R.color.balance_gt_color));
            ((ImageView) clientIcon).setImageResource(R.drawable.ico_user_on);
        } else {
            balanceTv.setTextColor(ContextCompat.getColor(mClientsActivity, R.color.balance_eq_color));
            ((ImageView) clientIcon).setImageResource(R.drawable.ico_user_idle);
        }

        TextView clientNameTv = rowView.findViewById(R.id.clients_row_title);
        clientNameTv.setText(client.getName());

        // This runs after the balance branch. For a client whose getLoaded() is false, this icon
        // overrides whichever one the balance chose, while the balance text colour stays as set.
        if (!client.getLoaded()) {
            ((ImageView) clientIcon).setImageResource(R.drawable.ico_user_loaded_status);
        }

        return rowView;
    }
}
