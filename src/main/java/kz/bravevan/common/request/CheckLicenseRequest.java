/*
 * Payload a device sends for a license check: its code, a license UUID, two version numbers and a
 * list of Coordinates records. Setters return this, so a request can be built in one chain.
 * Equality and hashing use only license, device code and coordinates. Two requests that differ
 * only in version or sdkVersion therefore count as equal.
 */
package kz.bravevan.common.request;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class CheckLicenseRequest {
    private String deviceCode;
    private UUID license;
    private Integer sdkVersion;
    private Integer version;
    /**
     * Starts as an immutable empty list, so add() through getCoordinates() throws until
     * setCoordinates supplies a mutable list.
     */
    private List<Coordinates> coordinates = Collections.emptyList();

    public Integer getVersion() {
        return version;
    }

    public CheckLicenseRequest setVersion(Integer version) {
        this.version = version;
        return this;
    }

    public Integer getSdkVersion() {
        return sdkVersion;
    }

    public CheckLicenseRequest setSdkVersion(Integer sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public UUID getLicense() {
        return license;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public List<Coordinates> getCoordinates() {
        return coordinates;
    }

    public CheckLicenseRequest setLicense(UUID license) {
        this.license = license;
        return this;
    }

    public CheckLicenseRequest setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
        return this;
    }

    public CheckLicenseRequest setCoordinates(List<Coordinates> coordinates) {
        this.coordinates = coordinates;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CheckLicenseRequest that = (CheckLicenseRequest) o;
        // True when license, deviceCode and coordinates are all equal; list equality calls
        // Coordinates.equals element by element, in order.
        return  !(!Objects.equals(license, that.license) ||
                !Objects.equals(deviceCode, that.deviceCode) ||
                !Objects.equals(coordinates, that.coordinates));
    }

    @Override
    public int hashCode() {
        return Objects.hash(license, deviceCode, coordinates);
    }
}
