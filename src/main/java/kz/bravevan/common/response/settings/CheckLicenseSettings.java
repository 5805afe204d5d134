package kz.bravevan.common.response.settings;

/**
 * License recheck parameters with a default for every field, so an instance read from "{}" is
 * usable before the server has sent any.
 */
public class CheckLicenseSettings {
    /**
     * Sent back with every license check.
     */
    private Integer version = 0;
    /**
     * Milliseconds between background rechecks; must be positive. One hour by default.
     */
    private Integer interval = 3600000;

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }
}
