/*
 * Preference screen that shows the LicenseDescriptions_ fragment in the shared container, with
 * pref_licenses as its title.
 */
package kz.bravevan.agent.activity.prefs;

import androidx.preference.PreferenceFragmentCompat;

import kz.bravevan.agent.R;
import kz.bravevan.agent.prefs.LicenseDescriptions_;

public class LicenseDescriptionsActivity extends AbstractPreferencesActivity {
	@Override
	protected PreferenceFragmentCompat fragment() {
		return LicenseDescriptions_.builder().build();
	}

    @Override
    protected int title(){
    	return R.string.pref_licenses;
    }
}
