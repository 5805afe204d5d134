package kz.bravevan.common.response;

import java.util.Date;
import java.util.Objects;

/**
 * One granted access: valid for ever, or until its expiry date. A permission read from "{}" is
 * neither forever nor active and has no expiry date.
 */
public class LicensePermission {
    private Date expireDate;
    private boolean forever;
    private boolean active;

    public LicensePermission() {}

    public LicensePermission(Date expireDate, boolean forever, boolean isActive) {
        this.expireDate = expireDate;
        this.forever = forever;
        this.active = isActive;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public boolean isForever() {
        return forever;
    }

    public void setForever(boolean forever) {
        this.forever = forever;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * LicenseStatusResponse compares its permission maps through this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LicensePermission that = (LicensePermission) o;
        return forever == that.forever &&
                active == that.active &&
                Objects.equals(expireDate, that.expireDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(expireDate, forever, active);
    }
}
