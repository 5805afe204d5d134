/*
 * Preference screen that shows the ServiceFunctions_ fragment in the shared container, with
 * pref_setting_service as its title.
 */
package kz.bravevan.agent.activity.prefs;

import androidx.preference.PreferenceFragmentCompat;

import kz.bravevan.agent.R;
import kz.bravevan.agent.prefs.ServiceFunctions_;

public class ServiceFunctionsActivity extends AbstractPreferencesActivity {
	@Override
	protected PreferenceFragmentCompat fragment() {
		return ServiceFunctions_.builder().build();
	}

    @Override
    protected int title(){
    	return R.string.pref_setting_service;
    }
}
