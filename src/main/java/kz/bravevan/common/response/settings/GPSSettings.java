/*
 * A mutable, serializable bundle of tracking parameters carried in LicenseStatusResponse. Each
 * parameter is an Integer with a built-in default that applies until a setter overrides it. The
 * class defines no equals or hashCode, so two instances holding identical values are still
 * unequal. Every setter accepts null, which replaces the default.
 */
package kz.bravevan.common.response.settings;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java serialization derives one from the class structure, and
 * adding or changing fields alters it.
 */
public class GPSSettings implements Serializable {
    private Integer version = 0;
    /**
     * The start default of 28800 is below the end default of 68400, but nothing here checks that
     * this order still holds after the setters run.
     */
    private Integer startTimeTracking = 28800;
    private Integer endTimeTracking = 68400;
    private Integer routeInterval = 600;
    private  Integer legalTimeout = 300;
    private Integer minDistance = 150;
    private Integer minInterval = 10000;
    private Integer priority = 102;

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getStartTimeTracking() {
        return startTimeTracking;
    }

    public void setStartTimeTracking(Integer startTimeTracking) {
        this.startTimeTracking = startTimeTracking;
    }

    public Integer getEndTimeTracking() {
        return endTimeTracking;
    }

    public void setEndTimeTracking(Integer endTimeTracking) {
        this.endTimeTracking = endTimeTracking;
    }

    public Integer getRouteInterval() {
        return routeInterval;
    }

    public void setRouteInterval(Integer routeInterval) {
        this.routeInterval = routeInterval;
    }

    public Integer getLegalTimeout() {
        return legalTimeout;
    }

    public void setLegalTimeout(Integer legalTimeout) {
        this.legalTimeout = legalTimeout;
    }

    public Integer getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(Integer minDistance) {
        this.minDistance = minDistance;
    }

    public Integer getMinInterval() {
        return minInterval;
    }

    public void setMinInterval(Integer minInterval) {
        this.minInterval = minInterval;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }
}
