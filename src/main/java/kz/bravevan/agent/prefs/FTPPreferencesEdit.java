/*
 * Preference screen for FTP connection settings. onCreate loads ftp_preferences and looks up the
 * editable fields. While the screen is resumed, it listens to shared preferences and copies each
 * changed server, port or user value into that field's summary. The update item shows progress and
 * then starts a background task, which rechecks the license when the app is marked licensed. Back
 * on the main thread the activity is restarted so it shows the stored values, and the progress
 * closes with a toast.
 */
package kz.bravevan.agent.prefs;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.service.LicenseService;

@EFragment
public class FTPPreferencesEdit extends AbstractPreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Public so that other code can read the passive-mode flag under the same key the checkbox
     * stores it under.
     */
    public static final String KEY_FOR_FTP_PASSIVE_MODE = "ftp_is_passive_mode";
    /**
     * Key of the clickable item that starts the update. It names no stored value.
     */
    private final static String KEY_FOR_FTP_UPDATE = "ftp_update";

    // Editing controls
    private CheckBoxPreference mEditPassiveMode;
    private EditTextPreference mEditFtpServer;
    private IntEditTextPreference mEditFtpPort;
    private EditTextPreference mEditFtpUser;

    /**
     * Filled by the subclass's init_ before onCreate runs, so it is set by the time updateSettings
     * reads it.
     */
    @Pref
    Preferences_ preferences;

    @Bean
    LicenseService licenseService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The XML must be loaded before the lookups below. The casts assume it declares these keys
        // with these preference types; otherwise they throw ClassCastException or yield null.
        addPreferencesFromResource(R.xml.ftp_preferences);

        mEditPassiveMode = (CheckBoxPreference) getPreferenceScreen()
                .findPreference(KEY_FOR_FTP_PASSIVE_MODE);
        mEditFtpServer = (EditTextPreference) getPreferenceScreen()
                .findPreference("ftp_server");
        mEditFtpPort = (IntEditTextPreference) getPreferenceScreen()
                .findPreference("ftp_port");
        mEditFtpUser = (EditTextPreference) getPreferenceScreen()
                .findPreference("ftp_user");
        // Only the update item gets a click listener; edits to the other fields are reported
        // through onSharedPreferenceChanged.
        getPreferenceScreen().findPreference(KEY_FOR_FTP_UPDATE).setOnPreferenceClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Summaries are refreshed on every resume because changes made while the screen was paused
        // reach no listener.
        mEditFtpServer.setSummary(mEditFtpServer.getText());
        mEditFtpPort.setSummary(mEditFtpPort.getText());
        mEditFtpUser.setSummary(mEditFtpUser.getText());

        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Unregistering here balances the registration in onResume, so changes are heard only
        // while the screen is in the foreground.
        super.onPause();
        // Unregister the key change listener
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Any other key, such as the passive-mode flag, changes no summary.
        switch (key) {
            case "ftp_server":
                mEditFtpServer.setSummary(sharedPreferences
                        .getString(key, ""));
                break;

            case "ftp_port":
                // The port is stored as an int and shown as text, with 21 when it is missing; a
                // stored 2121 shows as "2121".
                mEditFtpPort.setSummary(
                                String.valueOf(sharedPreferences.getInt(key, 21))
                        );
                break;

            case "ftp_user":
                mEditFtpUser.setSummary(sharedPreferences
                        .getString(key, ""));
                break;

            default:
                break;
        }
    }

    /**
     * The AndroidAnnotations subclass runs this on a background thread, so callers return before
     * checkLicense finishes; the screen restarts once it has.
     */
    @Background
    public void updateSettings() {
        // When the licensed flag is false the check is skipped, but settingsUpdated still runs, so
        // the progress is closed in either case.
        if (preferences.licensed().get()) {
            licenseService.checkLicense();
        }
        settingsUpdated();
    }

    /**
     * Restarts the screen so that it shows the stored settings, then shows the "updated" toast.
     * Nothing is done when the user has left the screen meanwhile.
     */
    @UiThread
    void settingsUpdated() {
        if (!isAdded()) return;
        // finish only marks the activity to end, so getActivity() is still usable for reading its
        // intent and starting the new copy on the next line.
        getActivity().finish();
        startActivity(getActivity().getIntent());
        // The subclass posts hideProgress to the main thread as well, so the close request and
        // toast come after the restart has been requested.
        hideProgress(R.string.pref_ftp_updated);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case KEY_FOR_FTP_UPDATE:
                showProgress(R.string.pref_ftp_update_progress);
                // Returns at once, because the subclass runs this work on a background thread.
                updateSettings();
                ((BaseActivity)getActivity()).logEvent("update_ftp_settings_from_server");
        }
        // False leaves the click to the preference's default handling as well.
        return false;
    }
}
