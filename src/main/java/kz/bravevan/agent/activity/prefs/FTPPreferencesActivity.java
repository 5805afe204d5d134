/*
 * Preference screen that shows the FTPPreferencesEdit_ fragment in the shared container, with
 * pref_ftp_settings as its title.
 */
package kz.bravevan.agent.activity.prefs;

import androidx.preference.PreferenceFragmentCompat;

import kz.bravevan.agent.R;
import kz.bravevan.agent.prefs.FTPPreferencesEdit_;

public class FTPPreferencesActivity extends AbstractPreferencesActivity {
	@Override
	protected PreferenceFragmentCompat fragment() {
		return FTPPreferencesEdit_.builder().build();
	}

    @Override
    protected int title(){
    	return R.string.pref_ftp_settings;
    }
}
