/*
 * Generic list adapter for dialogs. Any item type that implements DialogListItem supplies its own
 * row text through generateTitle(), and that text is shown in the single TextView of
 * row_dialog_list.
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

public class DialogListArrayAdapter<T extends DialogListArrayAdapter.DialogListItem> extends ArrayAdapter<T> {

    private Context mContext;

    public DialogListArrayAdapter(Context context, List<T> data) {
        super(context, R.layout.row_dialog_list, data);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_dialog_list, parent, false);

        DialogListItem data = getItem(position);

        ((TextView) rowView.findViewById(R.id.dialog_order_time_day)).setText(data.generateTitle());
        return rowView;
    }

    /**
     * Contract for items shown by this adapter; the returned string becomes the entire text of the
     * row.
     */
    public interface DialogListItem {
        String generateTitle();
    }
}
