/*
 * Preference screen that shows the PreferencesEdit_ fragment in the shared container, with
 * pref_title as its title.
 */
package kz.bravevan.agent.activity.prefs;

import androidx.preference.PreferenceFragmentCompat;

import kz.bravevan.agent.R;
import kz.bravevan.agent.prefs.PreferencesEdit_;

public class PreferencesActivity extends AbstractPreferencesActivity {
	@Override
	protected PreferenceFragmentCompat fragment() {
		return PreferencesEdit_.builder().build();
	}

    @Override
    protected int title(){
    	return R.string.pref_title;
    }
}
