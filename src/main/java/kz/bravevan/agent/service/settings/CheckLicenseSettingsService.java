/*
 * Persists CheckLicenseSettings as JSON under one fixed key through the base-class helpers.
 * readSettings returns null when the stored text cannot be parsed.
 */
package kz.bravevan.agent.service.settings;

import kz.bravevan.common.response.settings.CheckLicenseSettings;

import org.androidannotations.annotations.EBean;

@EBean
public class CheckLicenseSettingsService extends AbstractSettingsService<CheckLicenseSettings> {

    private static final String KEY_FOR_CHECK_LICENSE_SETTINGS = "KEY_FOR_CHECK_LICENSE_SETTINGS";

    @Override
    public void writeSettings(CheckLicenseSettings checkLicenseSettings) {
        writeValue(KEY_FOR_CHECK_LICENSE_SETTINGS, checkLicenseSettings);
    }

    @Override
    public CheckLicenseSettings readSettings() {
        return readValue(KEY_FOR_CHECK_LICENSE_SETTINGS, CheckLicenseSettings.class);
    }
}
