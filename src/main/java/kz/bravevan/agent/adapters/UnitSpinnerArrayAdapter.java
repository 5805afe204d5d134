/*
 * Spinner adapter over a given list of product units that shows each unit's name. Both the closed
 * spinner and its drop-down use the platform single-line layout.
 */
package kz.bravevan.agent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import kz.bravevan.agent.db.models.ProductUnitModel;

public class UnitSpinnerArrayAdapter extends ArrayAdapter<ProductUnitModel> {      
    public UnitSpinnerArrayAdapter(Context context, List<ProductUnitModel> data) {
            super(context, android.R.layout.simple_dropdown_item_1line, data);
    }
        
    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Builds a new row from the platform layout, whose text view has the id
        // android.R.id.text1.
        View rowView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        
        ProductUnitModel item = getItem(position);
        TextView txtTitle = (TextView) rowView.findViewById(android.R.id.text1);
        // Shows the name of the referenced unit rather than ArrayAdapter's default toString text;
        // getUnit() must be non-null.
        txtTitle.setText(item.getUnit().getName());
        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Delegating makes drop-down entries look identical to the selected view.
        return getView(position, convertView, parent);
    }
}
