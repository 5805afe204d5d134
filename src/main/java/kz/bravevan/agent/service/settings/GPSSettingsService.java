/*
 * Stores GPSSettings as JSON and answers tracking checks from them. These cover whether the
 * current time is inside the tracking window, whether enough time or distance has passed since a
 * last point, and whether GPS is required. Every check reads the settings afresh from preferences
 * and dereferences them without a null check. The settings must therefore have been written in a
 * parseable form first.
 */
package kz.bravevan.agent.service.settings;

import android.location.Location;

import androidx.preference.PreferenceManager;

import java.util.Date;

import kz.bravevan.agent.service.DateTimeService;
import kz.bravevan.common.response.settings.GPSSettings;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class GPSSettingsService extends AbstractSettingsService<GPSSettings> {

    @Bean
    DateTimeService dateTimeService;

    @Bean
    PermissionsService ps;

    private static final String KEY_FOR_GPS_SETTINGS = "KEY_FOR_GPS_SETTINGS";

    @Override
    public void writeSettings(GPSSettings gpsSettings) {
        writeValue(KEY_FOR_GPS_SETTINGS, gpsSettings);
    }

    @Override
    public GPSSettings readSettings() {
        return readValue(KEY_FOR_GPS_SETTINGS, GPSSettings.class);
    }

    public boolean isTimeInWorkTimeInterval() {
        GPSSettings gpsSettings = readSettings();
        // Delegates the window test to DateTimeService with the configured start and end times.
        return dateTimeService.isNowBetween(gpsSettings.getStartTimeTracking(), gpsSettings.getEndTimeTracking());
    }

    public boolean isLastOutsideOfInterval(Date date) {
        GPSSettings gpsSettings = readSettings();
        // A null date counts as outside; otherwise DateTimeService compares the date with the
        // route interval.
        return date == null || dateTimeService.isDateBeforeSeconds(date, gpsSettings.getRouteInterval());
    }

    public boolean isOutsideOfMinDistance(Location lastPosition, Location currentPosition) {
        GPSSettings gpsSettings = readSettings();
        // distanceTo returns metres, and intValue() drops any fraction of the minimum. If the
        // minimum holds 10.9, the threshold is 10, so 10.5 m already counts as outside. A null
        // last position always counts as outside.
        return lastPosition == null || currentPosition.distanceTo(lastPosition) > gpsSettings.getMinDistance().intValue();
    }

    public boolean isOutsideOfInterval(Date date) {
        GPSSettings gpsSettings = readSettings();
        // Same test as isLastOutsideOfInterval, but against the legal timeout.
        return date == null || dateTimeService.isDateBeforeSeconds(date, gpsSettings.getLegalTimeout());
    }

    public boolean isGPSRequired() {
        // Evaluated before the && chain, so the settings are read even when the other conditions
        // are false.
        boolean isTimeInTrackingInterval = isTimeInWorkTimeInterval();
        boolean isEnabledGPSCheckInPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("check_gps", false);
        // All three conditions must hold. check_gps defaults to false, so GPS is not required
        // until that preference is set.
        return ps.hasControl() && isEnabledGPSCheckInPreferences && isTimeInTrackingInterval;
    }
}
