/*
 * Polls the license server on a fixed schedule while the device is marked licensed, and stops
 * polling for good once a check reports that the license was not found.
 */
package kz.bravevan.agent.service;

import java.util.Timer;
import java.util.TimerTask;

import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.rest.LicenseRestService;
import kz.bravevan.agent.service.settings.CheckLicenseSettingsService;
import kz.bravevan.agent.service.settings.PermissionsService;
import kz.bravevan.common.enums.Status;
import kz.bravevan.common.response.LicenseStatusResponse;
import kz.bravevan.common.response.settings.CheckLicenseSettings;

public class LicenseBackgroundService {

    Preferences_ preferences;

    LicenseService licenseService;

    PermissionsService permissionsService;

    LicenseRestService licenseRestService;

    CheckLicenseSettingsService preferencesService;

    private Timer mTimer = new Timer();

    public void start() {
        CheckLicenseSettings settings = preferencesService.readSettings();
        // The first check runs immediately, then again every getInterval() milliseconds counted
        // from the scheduled start. A non-positive interval makes Timer throw, and calling start
        // after the timer was cancelled throws IllegalStateException.
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, settings.getInterval());
    }

    private class TimeDisplayTimerTask extends TimerTask {

        @Override
        public void run() {
            if (preferences.licensed().get()) {
                LicenseStatusResponse licenseResponse = licenseService.checkLicense();
                if (Status.NOT_FOUND.equals(licenseResponse.getStatus())) {
                    // Cancelling the shared Timer ends every later run, and nothing here creates a
                    // new timer.
                    mTimer.cancel();
                }
            }
        }

    }

}
