/*
 * Result of a license check: a Status, a map of per-feature LicensePermission entries keyed by
 * LicenseAccess, and optional FTP, GPS, info, license-check and latest-version settings.
 * Permissions are filled one at a time through addPermission or replaced wholesale with
 * setPermissions. The other parts are plain properties. Equality and hashing include every field.
 */
package kz.bravevan.common.response;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kz.bravevan.common.enums.LicenseAccess;
import kz.bravevan.common.enums.Status;
import kz.bravevan.common.response.settings.CheckLicenseSettings;
import kz.bravevan.common.response.settings.FTPSettings;
import kz.bravevan.common.response.settings.GPSSettings;
import kz.bravevan.common.response.settings.InfoSettings;
import kz.bravevan.common.response.settings.VersionInfo;

public class LicenseStatusResponse {
    private Status status;
    /**
     * HashMap keyed by enum: at most one entry per LicenseAccess, with no guaranteed iteration
     * order.
     */
    private Map<LicenseAccess, LicensePermission> permissions = new HashMap<>();
    private FTPSettings ftpSettings;
    private GPSSettings gpsSettings;
    private InfoSettings infoSettings;
    private CheckLicenseSettings checkLicenseSettings;
    private VersionInfo latestVersion;
    /**
     * The no-arg constructor leaves status and all settings null; the permissions map still starts
     * empty.
     */
    public LicenseStatusResponse() {}

    public LicenseStatusResponse(Status status) {
        this.status = status;
    }

    /**
     * Builds a LicensePermission from the three values and stores it under access, replacing any
     * earlier entry for that key; adding ROUTE twice keeps only the second.
     */
    public void addPermission(LicenseAccess access, Date expireDate, boolean forever, boolean isActive) {
        this.permissions.put(access, new LicensePermission(expireDate, forever, isActive));
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Returns the live map, so a caller's changes alter this response and its equality.
     */
    public Map<LicenseAccess, LicensePermission> getPermissions() {
        return permissions;
    }

    /**
     * Replaces the map reference; a null argument makes later addPermission calls throw
     * NullPointerException.
     */
    public void setPermissions(Map<LicenseAccess, LicensePermission> permissions) {
        this.permissions = permissions;
    }

    public FTPSettings getFtpSettings() {
        return ftpSettings;
    }

    public void setFtpSettings(FTPSettings ftpSettings) {
        this.ftpSettings = ftpSettings;
    }

    public GPSSettings getGpsSettings() {
        return gpsSettings;
    }

    public void setGpsSettings(GPSSettings gpsSettings) {
        this.gpsSettings = gpsSettings;
    }

    public InfoSettings getInfoSettings() {
        return infoSettings;
    }

    public void setInfoSettings(InfoSettings infoSettings) {
        this.infoSettings = infoSettings;
    }

    public CheckLicenseSettings getCheckLicenseSettings() {
        return checkLicenseSettings;
    }

    public void setCheckLicenseSettings(CheckLicenseSettings checkLicenseSettings) {
        this.checkLicenseSettings = checkLicenseSettings;
    }

    public VersionInfo getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(VersionInfo latestVersion) {
        this.latestVersion = latestVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LicenseStatusResponse that = (LicenseStatusResponse) o;
        // True only when status matches by identity and every other field matches via
        // Objects.equals. GPSSettings does not override equals, so gpsSettings match only when
        // both refer to the same instance or both are null.
        return  !(status != that.status ||
                !Objects.equals(permissions, that.permissions) ||
                !Objects.equals(ftpSettings, that.ftpSettings) ||
                !Objects.equals(gpsSettings, that.gpsSettings) ||
                !Objects.equals(infoSettings, that.infoSettings) ||
                !Objects.equals(checkLicenseSettings, that.checkLicenseSettings) ||
                !Objects.equals(latestVersion, that.latestVersion));
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, permissions, ftpSettings, gpsSettings, infoSettings, checkLicenseSettings, latestVersion);
    }
}
