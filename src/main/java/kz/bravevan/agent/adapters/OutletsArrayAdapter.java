/*
 * Lists a client's outlets as numbered rows with their names. The same object acts as the item
 * click listener and opens an OutletsPopupMenu for the tapped outlet. That menu inflates
 * popup_menu_outlets and handles its own item clicks.
 */
package kz.bravevan.agent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.menus.OutletsPopupMenu;

public class OutletsArrayAdapter extends ArrayAdapter<OutletModel> implements AdapterView.OnItemClickListener {

    private Context mContext;

    public OutletsArrayAdapter(Context context, List<OutletModel> data) {
        super(context, R.layout.row_client_outlet, data);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_client_outlet, parent, false);
        OutletModel data = getItem(position);

        ((TextView) rowView.findViewById(R.id.client_outlets_num)).setText(Integer.toString(position + 1));
        ((TextView) rowView.findViewById(R.id.client_outlets_name)).setText(data.getName());

        return rowView;
    }

    /**
     * Takes effect only once this adapter is registered as the list's OnItemClickListener. The
     * menu is anchored on the tapped row view and gets the outlet at that position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OutletModel model = getItem(position);
        var menu = new OutletsPopupMenu(mContext, view, model);
        menu.getMenuInflater().inflate(R.menu.popup_menu_outlets, menu.getMenu());
        // The popup is its own item click listener, so OutletsPopupMenu carries out the chosen
        // action.
        menu.setOnMenuItemClickListener(menu);
        menu.show();
    }
}
