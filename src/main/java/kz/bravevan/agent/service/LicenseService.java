/*
 * Checks a given or stored license with the server and applies the answer to local state.
 * checkLicense(UUID) bundles the pending GPS points with app and device identifiers, sends them,
 * and deletes the points once the call returns. It then either saves the license and the settings
 * sent back, or marks the device unlicensed and resets permissions. The no-argument overload reads
 * the license from preferences first, and both paths end by re-registering location updates.
 */
package kz.bravevan.agent.service;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kz.bravevan.agent.AdvanceAgentApplication;
import kz.bravevan.agent.db.models.DocumentCoordinateModel;
import kz.bravevan.agent.location.LocationService;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.rest.LicenseRestService;
import kz.bravevan.agent.service.settings.CheckLicenseSettingsService;
import kz.bravevan.agent.service.settings.FTPSettingsService;
import kz.bravevan.agent.service.settings.GPSSettingsService;
import kz.bravevan.agent.service.settings.InfoSettingsService;
import kz.bravevan.agent.service.settings.PermissionsService;
import kz.bravevan.agent.service.settings.VersionSettingsService;
import kz.bravevan.agent.utils.CrashesUtils;
import kz.bravevan.common.enums.LicenseAccess;
import kz.bravevan.common.enums.Status;
import kz.bravevan.common.request.CheckLicenseRequest;
import kz.bravevan.common.request.Coordinates;
import kz.bravevan.common.response.LicensePermission;
import kz.bravevan.common.response.LicenseStatusResponse;
import kz.bravevan.common.response.settings.CheckLicenseSettings;

import org.springframework.web.client.ResourceAccessException;

public class LicenseService {

    Preferences_ preferences;

    AdvanceAgentApplication application;

    CheckLicenseSettingsService checkLicenseSettingsService;

    InfoSettingsService infoSettingsService;

    FTPSettingsService ftpSettingsService;

    GPSSettingsService gpsSettingsService;

    VersionSettingsService versionSettingsService;

    PermissionsService permissionsService;

    DocumentCoordinateService documentCoordinateService;

    LicenseRestService licenseRestService;

    LocationService locationListener;

    public LicenseStatusResponse checkLicense(UUID uuid) {
        // Points are read before the call and deleted only after the server has answered. On a
        // network error they stay queued and go out with the next check.
        List<DocumentCoordinateModel> coordinateModels = documentCoordinateService.getLastCoordinates();

        CheckLicenseSettings licenseSettings = checkLicenseSettingsService.readSettings();

        CheckLicenseRequest request = new CheckLicenseRequest()
                .setVersion(licenseSettings.getVersion())
                .setSdkVersion(Build.VERSION.SDK_INT)
                .setLicense(uuid)
                .setDeviceCode(application.getUUID())
                .setCoordinates(convertCoordinates(coordinateModels))
                ;

        // This is a placeholder result. If the request throws, this OK status is returned and the
        // preferences are left as they were.
        LicenseStatusResponse licenseResponse = new LicenseStatusResponse(Status.OK);

        try {
            licenseResponse = licenseRestService.check(request);
            documentCoordinateService.deleteDocumentCoordinates(coordinateModels);

            // On OK the license flag and code are stored, and each settings block in the response
            // overwrites its local copy.
            if (Status.OK.equals(licenseResponse.getStatus())) {
                preferences.licensed().put(true);
                preferences.license().put(uuid.toString());
                updatePermissionsIfExists(licenseResponse.getPermissions());
                ftpSettingsService.writeSettings(licenseResponse.getFtpSettings());
                gpsSettingsService.writeSettings(licenseResponse.getGpsSettings());
                infoSettingsService.writeSettings(licenseResponse.getInfoSettings());
                checkLicenseSettingsService.writeSettings(licenseResponse.getCheckLicenseSettings());
                versionSettingsService.writeSettings(licenseResponse.getLatestVersion());
            } else {
                // Any other status flags an error and stores the NO_LICENSE marker.
                // UUID.fromString rejects that marker, so a later checkLicense() call without
                // arguments answers NOT_FOUND without contacting the server.
                preferences.licenseError().put(true);
                preferences.licensed().put(false);
                preferences.license().put("NO_LICENSE");
                permissionsService.initFirstPermissions();
            }
        } catch (ResourceAccessException e) {
            CrashesUtils.logException(e);
        } catch (Exception e) {
            CrashesUtils.logException(e);
        }

        // Runs whether the request succeeded, failed or threw.
        locationListener.registerOrUpdate();

        return licenseResponse;
    }

    private void updatePermissionsIfExists(Map<LicenseAccess, LicensePermission> permissions) {
        permissionsService.writeSettings(permissions);
    }

    /**
     * Builds one Coordinates per model, in list order; an empty list gives an empty result.
     */
    private List<Coordinates> convertCoordinates(List<DocumentCoordinateModel> coordinateModels) {
        List<Coordinates> result = new ArrayList<>();
        for (DocumentCoordinateModel coordinateModel : coordinateModels) {
            Coordinates coordinates = new Coordinates();
            coordinates.setUuid(coordinateModel.getUuid());
            coordinates.setOrderType(coordinateModel.getOrderType());
            coordinates.setProvider(coordinateModel.getProvider());
            coordinates.setLongitude(coordinateModel.getLongitude());
            coordinates.setLatitude(coordinateModel.getLatitude());
            coordinates.setCreatedDate(coordinateModel.getCreateDate());
            coordinates.setClientName(coordinateModel.getClientName());
            coordinates.setGpsSettingsVersion(coordinateModel.getGpsSettingsVersion());
            result.add(coordinates);
        }
        return result;
    }

    /**
     * A stored value that is not UUID text, such as the NO_LICENSE marker, gives NOT_FOUND. That
     * status also makes the background poller cancel its timer.
     */
    public LicenseStatusResponse checkLicense() {
        String licenseCode = preferences.license().get();
        try {
            return checkLicense(UUID.fromString(licenseCode));
        } catch (IllegalArgumentException e) {
            return new LicenseStatusResponse(Status.NOT_FOUND);
        }
    }
}
