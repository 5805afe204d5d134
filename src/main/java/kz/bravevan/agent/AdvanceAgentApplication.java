/*
 * Runs once per process start: it sets up Firebase, the file-system helper and the database
 * helper, then starts the license background service. It also gives other classes the device
 * identity, version and currency values. The device identity comes either from build-time
 * constants or from a random code that is made once and kept in preferences.
 */
package kz.bravevan.agent;

import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.files.FSHelper;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.LicenseBackgroundService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EApplication
public class AdvanceAgentApplication extends MultiDexApplication {
    public static final String NO_DEVICE_CODE = "NO_DEVICE_CODE";
    public static final String NO_LICENSE = "NO_LICENSE";
    public static final String NO_SETTINGS = "NO_SETTINGS";
    public static final String NO_UPDATE = "NO_UPDATE";
    @Bean
    LicenseBackgroundService licenseBackgroundService;
    @Pref
    Preferences_ preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        FSHelper.getInstance(this).init();
        DBHelper.getInstance(this);

        // Started only after Firebase, storage and database setup have run.
        licenseBackgroundService.start();
    }

    public String getUUID() {
        String deviceCode;

        // Build-time override: when the build carries a UUID, the device is marked licensed with
        // the build's license, and that UUID is returned without touching the stored device code.
        if (BuildConfig.UUID != null) {
            preferences.licensed().put(true);
            preferences.license().put(BuildConfig.LICENSE);
            return BuildConfig.UUID;
        }

        deviceCode = preferences.deviceCode().get();

        // A stored value other than the NO_DEVICE_CODE sentinel is returned as is, so the
        // identifier stays the same across launches.
        if (!deviceCode.equals(NO_DEVICE_CODE))
            return deviceCode;

        // First call with no stored code: a random UUID is upper-cased and saved, so every later
        // call returns this same value through the check above.
        deviceCode = UUID.randomUUID().toString().toUpperCase();
        preferences.deviceCode().put(deviceCode);

        return deviceCode;
    }

    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public Integer getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public String getCurrency() {
        // Falls back to "KZT" when the "currency" key is absent from the default shared
        // preferences.
        return PreferenceManager.getDefaultSharedPreferences(this).getString("currency", "KZT");
    }
}
