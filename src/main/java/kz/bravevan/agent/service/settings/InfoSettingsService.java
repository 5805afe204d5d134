/*
 * Keeps one InfoSettings object in preferences and decides whether it should still be shown.
 * Besides the JSON, it tracks the time the object was first read for showing, stored as epoch
 * milliseconds with 0 meaning unset. It also tracks whether the object was already visited.
 * Writing a different version resets both, so a new message is shown again with a fresh lifetime,
 * while infoSettingsVisited() hides the current one.
 */
package kz.bravevan.agent.service.settings;

import android.content.SharedPreferences;

import java.util.Date;

import kz.bravevan.agent.service.DateTimeService;
import kz.bravevan.common.response.settings.InfoSettings;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class InfoSettingsService extends AbstractSettingsService<InfoSettings> {

    @Bean
    DateTimeService dateTimeService;

    private static final String KEY_FOR_INFO_SETTINGS = "KEY_FOR_INFO_SETTINGS";
    private static final String KEY_FOR_FIRST_SHOW_INFO_SETTINGS = "KEY_FOR_FIRST_SHOW_INFO_SETTINGS";
    private static final String KEY_FOR_INFO_SETTINGS_VISITED = "KEY_FOR_INFO_SETTINGS_VISITED";

    @Override
    public InfoSettings readSettings() {
        InfoSettings infoSettings = readInfoSettings();
        // Short-circuit order matters here. The first-show time is recorded only when the settings
        // are enabled and not yet visited, because isTimeNotExpired stamps it on first use.
        // Returns null in every other case.
        if (!infoSettings.isDisabled() && !isInfoSettingsVisited() && isTimeNotExpired(infoSettings)) {
            return infoSettings;
        }
        return null;
    }

    @Override
    public void writeSettings(InfoSettings settings) {
        InfoSettings infoSettings = readInfoSettings();
        // Compares against the stored copy. An unchanged version keeps the first-show time and the
        // visited flag, so rewriting the same message does not show it again.
        if (!infoSettings.getVersion().equals(settings.getVersion())) {
            resetFirstShowInfoSettings();
            infoSettingsVisited(false);
        }
        writeValue(KEY_FOR_INFO_SETTINGS, settings);
    }

    public void infoSettingsVisited() {
        infoSettingsVisited(true);
    }

    private boolean isTimeNotExpired(InfoSettings info) {
        Date firstShowDate = firstShowInfoSettings();
        // The lifetime counts from the first-show time, which this call sets to now if it was
        // unset.
        return dateTimeService.isDateAfterDays(firstShowDate, info.getLiveTimeInDays());
    }

    private boolean isInfoSettingsVisited() {
        return preferences().getBoolean(KEY_FOR_INFO_SETTINGS_VISITED, false);
    }

    private void infoSettingsVisited(boolean value) {
        preferences().edit().putBoolean(KEY_FOR_INFO_SETTINGS_VISITED, value).apply();
    }

    private InfoSettings readInfoSettings() {
        return readValue(KEY_FOR_INFO_SETTINGS, InfoSettings.class);
    }

    private void resetFirstShowInfoSettings() {
        // Zero is the unset marker that firstShowInfoSettings checks.
        preferences().edit().putLong(KEY_FOR_FIRST_SHOW_INFO_SETTINGS, 0).apply();
    }

    private Date firstShowInfoSettings() {
        SharedPreferences sPref = preferences();
        if (sPref.getLong(KEY_FOR_FIRST_SHOW_INFO_SETTINGS, 0) == 0) {
            long currentToLong = new Date().getTime();
            // apply() updates the in-memory map immediately, so the read below already sees the
            // new time.
            sPref.edit().putLong(KEY_FOR_FIRST_SHOW_INFO_SETTINGS, currentToLong).apply();
        }
        return new Date(sPref.getLong(KEY_FOR_FIRST_SHOW_INFO_SETTINGS, 0));
    }
}
