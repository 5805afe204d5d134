/*
 * A single located record sent inside CheckLicenseRequest: a UUID, its OrderType, latitude and
 * longitude, creation time, client name, a provider string and a GPS settings version. Setters
 * return this for chaining. Equality and hashing cover the first six of these and ignore provider
 * and gpsSettingsVersion. Records that differ only in those two fields compare equal inside a
 * request's list and collapse to one in hash-based sets.
 */
package kz.bravevan.common.request;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;

import kz.bravevan.common.enums.OrderType;

public class Coordinates {
    private UUID uuid;
    private OrderType orderType;
    private Double latitude;
    private Double longitude;
    private Date createdDate;
    private String clientName;
    private String provider;
    /**
     * Starts at 0 when no value is set, the same default that GPSSettings.version uses.
     */
    private Integer gpsSettingsVersion = 0;

    public UUID getUuid() {
        return uuid;
    }

    public Coordinates setUuid(UUID uuid) {
        this.uuid = uuid;
        return this;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public Coordinates setOrderType(OrderType orderType) {
        this.orderType = orderType;
        return this;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Coordinates setLatitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Coordinates setLongitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public Coordinates setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
        return this;
    }

    public String getClientName() {
        return clientName;
    }

    public Coordinates setClientName(String clientName) {
        this.clientName = clientName;
        return this;
    }

    public String getProvider() {
        return provider;
    }

    public Coordinates setProvider(String provider) {
        this.provider = provider;
        return this;
    }

    public Integer getGpsSettingsVersion() {
        return gpsSettingsVersion;
    }

    public Coordinates setGpsSettingsVersion(Integer gpsSettingsVersion) {
        this.gpsSettingsVersion = gpsSettingsVersion;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Coordinates that = (Coordinates) o;
        // The enum field is compared by identity. Double fields use Double.equals, so NaN matches
        // NaN but 0.0 and -0.0 differ. Dates match on their millisecond value.
        return  !(!Objects.equals(uuid, that.uuid) ||
                orderType != that.orderType ||
                !Objects.equals(latitude, that.latitude) ||
                !Objects.equals(longitude, that.longitude) ||
                !Objects.equals(createdDate, that.createdDate) ||
                !Objects.equals(clientName, that.clientName));
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals checks, so equal records always produce the same
        // hash.
        return Objects.hash(uuid, orderType, latitude, longitude, createdDate, clientName);
    }
}
