/*
 * Stores and retrieves a single VersionInfo through the inherited writeValue and readValue
 * helpers, always under one fixed preference key.
 */
package kz.bravevan.agent.service.settings;

import kz.bravevan.common.response.settings.VersionInfo;

import org.androidannotations.annotations.EBean;

@EBean
public class VersionSettingsService extends AbstractSettingsService<VersionInfo> {
    private static final String KEY_FOR_VERSION_SETTINGS = "KEY_FOR_VERSION_SETTINGS";

    @Override
    public void writeSettings(VersionInfo o) {
        writeValue(KEY_FOR_VERSION_SETTINGS, o);
    }

    @Override
    public VersionInfo readSettings() {
        return readValue(KEY_FOR_VERSION_SETTINGS, VersionInfo.class);
    }
}
