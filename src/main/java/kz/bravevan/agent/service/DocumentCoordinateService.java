/*
 * Stores a GPS point for each document or route event and lets callers read and delete recent
 * points. Route events arrive with GPS settings already supplied; document events read the
 * settings from the settings service. Both paths meet in the private registerEvent, which saves
 * nothing when there is no location or the online-control license access is missing. Storage
 * errors are logged, not thrown.
 */
package kz.bravevan.agent.service;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import kz.bravevan.agent.db.dao.DocumentCoordinateDAO;
import kz.bravevan.agent.db.models.DocumentCoordinateModel;
import kz.bravevan.agent.service.settings.GPSSettingsService;
import kz.bravevan.agent.service.settings.PermissionsService;
import kz.bravevan.agent.utils.CrashesUtils;
import kz.bravevan.agent.utils.Formats;
import kz.bravevan.common.enums.LicenseAccess;
import kz.bravevan.common.enums.OrderType;
import kz.bravevan.common.response.settings.GPSSettings;

public class DocumentCoordinateService {

    /**
     * Upper bound passed to the DAO when fetching recent coordinates.
     */
    private static final long LAST_COUNT = 20L;

    DocumentCoordinateDAO documentCoordinateDAO;

    GPSSettingsService gpsSettingsService;

    PermissionsService permissionsService;

    public void registerRouteEvent(android.location.Location location, GPSSettings gpsSettings) {
        // Route events carry no client name.
        registerEvent(OrderType.ROUTE, null, location, gpsSettings);
    }

    List<DocumentCoordinateModel> getLastCoordinates() {
        return documentCoordinateDAO.getLastCoordinates(LAST_COUNT);
    }

    void deleteDocumentCoordinates(List<DocumentCoordinateModel> coordinates) {
        try {
            // A failed delete only logs, so the caller cannot tell whether the points were
            // removed.
            documentCoordinateDAO.delete(coordinates);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
    }

    void registerEvent(OrderType orderType, String clientName, android.location.Location location) {
        GPSSettings settings = gpsSettingsService.readSettings();
        registerEvent(orderType, clientName, location, settings);
    }

    private void registerEvent(OrderType orderType, String clientName, android.location.Location location, GPSSettings settings) {
        if (location == null) {
            return;
        }
        if (!permissionsService.has(LicenseAccess.ONLINE_CONTROL)) {
            return;
        }
        DocumentCoordinateModel e = new DocumentCoordinateModel();
        // Each record gets a random UUID and a GMT creation time. settings must be non-null here,
        // because its version is read without a check.
        e.setUuid(UUID.randomUUID());
        e.setOrderType(orderType);
        e.setClientName(clientName);
        e.setCreateDate(Formats.getGMTDate());
        e.setProvider(location.getProvider());
        e.setLatitude(location.getLatitude());
        e.setLongitude(location.getLongitude());
        e.setGpsSettingsVersion(settings.getVersion());

        try {
            documentCoordinateDAO.create(e);
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
    }

}
