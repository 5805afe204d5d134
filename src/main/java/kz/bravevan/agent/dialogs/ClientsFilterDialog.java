/*
 * Bottom sheet that passes a less-than, equal or greater-than client filter choice to its host
 * ClientsActivity, then closes itself.
 */
package kz.bravevan.agent.dialogs;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import kz.bravevan.agent.activity.client.ClientsActivity;

public class ClientsFilterDialog extends BottomSheetDialogFragment {

    private ClientsActivity activity;

    public void afterViews() {
        // Must run before any filter method, since all three dereference this field; a host that
        // isn't a ClientsActivity throws ClassCastException here.
        activity = (ClientsActivity) getActivity();
    }

    public void clientLtFilter() {
        activity.clientsLtFilter();
        dismiss();
    }

    public void clientEqFilter() {
        activity.clientsEqFilter();
        dismiss();
    }

    public void clientGtFilter() {
        activity.clientsGtFilter();
        dismiss();
    }

}
