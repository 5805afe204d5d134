/*
 * Lists one client's contracts, numbering rows from 1 and showing each as its name with its
 * formatted balance. The client's default contract is drawn in bold. The same object also acts as
 * the list's item click listener and opens a ContractsPopupMenu for the tapped contract. mClient
 * is used only to find the default contract.
 */
package kz.bravevan.agent.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.menus.ContractsPopupMenu;
import kz.bravevan.agent.service.FormatterService;

public class ContractsArrayAdapter extends ArrayAdapter<ContractModel>
        implements AdapterView.OnItemClickListener {

    private final Context mContext;
    private final ClientModel mClient;
    private final FormatterService formatterService;

    public ContractsArrayAdapter(Context context, ClientModel client, List<ContractModel> data,
                                 FormatterService formatterService) {
        super(context, R.layout.row_client_contract, data);
        this.mContext = context;
        this.mClient = client;
        this.formatterService = formatterService;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_client_contract, parent, false);
        ContractModel data = getItem(position);

        ((TextView) rowView.findViewById(R.id.client_contracts_num)).setText(String.valueOf(position + 1));
        TextView tv = (TextView) rowView.findViewById(R.id.client_contracts_name);
        // The text is the contract name followed by its balance, formatted with currency, in
        // parentheses.
        tv.setText(String.format("%s (%s)", data.getName(),
                formatterService.getPriceFormatWithCurrency(data.getBalance())));

        // The match uses ContractModel's equals, so which row turns bold depends on that method.
        // If getDefaultContract returns null, no row matches and none is bold.
        if (data.equals(mClient.getDefaultContract())) {
            // The span covers the whole text from 0 to its length, name and balance alike. The
            // text is then set again as SPANNABLE so the bold style is kept.
            Spannable boldName = new SpannableString(tv.getText());
            boldName.setSpan(new StyleSpan(Typeface.BOLD), 0, boldName.length(), 0);
            tv.setText(boldName, TextView.BufferType.SPANNABLE);
        }

        return rowView;
    }

    /**
     * Takes effect only once this adapter is registered as the list's OnItemClickListener. The
     * popup is anchored on the tapped row view and gets the contract at that position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContractModel model = getItem(position);
        var menu = new ContractsPopupMenu(mContext, view, model);
        menu.getMenuInflater().inflate(R.menu.popup_menu_contracts, menu.getMenu());
        // The menu is its own item click listener, so ContractsPopupMenu handles whichever action
        // is picked for model.
        menu.setOnMenuItemClickListener(menu);
        menu.show();
    }
}
