/*
 * Process-wide singleton of LicenseService. The first getInstance_ call creates it on the
 * application context and runs init_ to fill in its collaborators; later calls return that same
 * instance.
 */
package kz.bravevan.agent.service;

import android.content.Context;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.location.LocationService_;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.rest.LicenseRestService_;
import kz.bravevan.agent.service.settings.CheckLicenseSettingsService_;
import kz.bravevan.agent.service.settings.FTPSettingsService_;
import kz.bravevan.agent.service.settings.GPSSettingsService_;
import kz.bravevan.agent.service.settings.InfoSettingsService_;
import kz.bravevan.agent.service.settings.PermissionsService_;
import kz.bravevan.agent.service.settings.VersionSettingsService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LicenseService_ extends LicenseService {

    private Context context_;

    private Object rootFragment_;

    private static LicenseService_ instance_;

    private LicenseService_(Context context) {
        context_ = context;
    }

    private LicenseService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static LicenseService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is set aside while the instance is built and put back
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LicenseService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * All eleven dependencies are set here before the instance is returned. The settings,
     * permissions, coordinate and location services come from their own singletons and share state
     * with the rest of the app. Preferences_ and LicenseRestService_ are new objects held only by
     * this instance.
     */
    private void init_() {
        preferences = new Preferences_(context_);
        application = AdvanceAgentApplication_.getInstance();
        checkLicenseSettingsService = CheckLicenseSettingsService_.getInstance_(context_);
        infoSettingsService = InfoSettingsService_.getInstance_(context_);
        ftpSettingsService = FTPSettingsService_.getInstance_(context_);
        gpsSettingsService = GPSSettingsService_.getInstance_(context_);
        versionSettingsService = VersionSettingsService_.getInstance_(context_);
        permissionsService = PermissionsService_.getInstance_(context_);
        documentCoordinateService = DocumentCoordinateService_.getInstance_(context_);
        locationListener = LocationService_.getInstance_(context_);
        licenseRestService = new LicenseRestService_(context_);
    }

}
