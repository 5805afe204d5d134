/*
 * Bottom-sheet screen that picks a sort target (order or selling) and a direction (ascending or
 * descending) and returns them as a SortCodes extra. afterViews creates default codes, overwrites
 * them with any saved JSON, checks the matching radio buttons and only then attaches the change
 * listeners. Each radio change updates the shared sortCodes object. applySorting saves it when the
 * default checkbox is ticked and finishes with RESULT_OK.
 */
package kz.bravevan.agent.dialogs;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.reports.SortCodes;

public class ChooseSortingDialog extends AbstractBottomSheetDialog {

    RadioGroup orderOrRealisation;

    RadioGroup moreOrLess;

    RadioButton radioOrder;
    RadioButton radioRealisation;
    RadioButton radioFromLess;
    RadioButton radioFromMore;

    CheckBox defaultSetCheckBox;

    TextView headerOrderRealisation;
    TextView headerMoreLess;

    private SortCodes sortCodes;
    private boolean defaultSetCheck;

    /**
     * Listeners are attached after loadPreferences sets the checked states, so restoring saved
     * values does not pass through them.
     */
    public void afterViews() {
        setAttrOfDialogToBottom(getWindow());

        sortCodes = new SortCodes();
        loadPreferences();
        setSortingCodes();
    }

    public void closeDialog(){
        finish();
    }

    /**
     * The choice is always returned, but it is saved as the default only when the checkbox is
     * ticked.
     */
    public void applySorting(){
        defaultSetCheck = defaultSetCheckBox.isChecked();
        if (defaultSetCheck) {
            savePreferences("sorting_codes", sortCodes);
        }

        // Reuses the launching intent as result data, so its original extras are returned
        // alongside sorting_codes.
        Intent data = getIntent();
        data.putExtra("sorting_codes",  sortCodes);
        setResult(RESULT_OK, data);
        finish();
    }

    public void setSortingCodes(){
        orderOrRealisation.setOnCheckedChangeListener((group, checkedId) -> {
            // Ids other than the two radio buttons leave the destination unchanged.
            switch (checkedId) {
                case R.id.radio_order:
                    sortCodes.setSortDestination(SortCodes.SortDestination.ORDER);
                    break;
                case R.id.radio_realisation:
                    sortCodes.setSortDestination(SortCodes.SortDestination.SELLING);
                    break;
            }
        });

        moreOrLess.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_from_less:
                    sortCodes.setSortType(SortCodes.SortType.ASC);
                    break;
                case R.id.radio_from_more:
                    sortCodes.setSortType(SortCodes.SortType.DESC);
                    break;
            }
        });
    }


    /**
     * Stores the object as a JSON string under the given key; apply writes asynchronously.
     */
    private void savePreferences(String key, Object order) {
        Gson gson = new Gson();
        String json = gson.toJson(order);
        sPrefEdit.putString(key, json);
        sPrefEdit.apply();
    }

    private void loadPreferences() {
        Gson gson = new Gson();
        String json = sPref.getString("sorting_codes", "");
        // An empty string means nothing was saved, so the fresh default SortCodes is kept.
        if (!json.isEmpty()) {
            sortCodes = gson.fromJson(json, SortCodes.class);
        }

        // If the destination is neither ORDER nor SELLING, for example null, both buttons end up
        // unchecked.
        radioOrder.setChecked(sortCodes.getSortDestination() == SortCodes.SortDestination.ORDER);
        radioRealisation.setChecked(sortCodes.getSortDestination() == SortCodes.SortDestination.SELLING);

        // Any type other than DESC, including null, checks "from less", so ascending is the
        // displayed default.
        radioFromLess.setChecked(sortCodes.getSortType() != SortCodes.SortType.DESC);
        radioFromMore.setChecked(sortCodes.getSortType() == SortCodes.SortType.DESC);


    }

}
