/*
 * Enumerates the feature keys used in LicenseStatusResponse permission maps; JSON strings match
 * regardless of case.
 */
package kz.bravevan.common.enums;

import org.codehaus.jackson.annotate.JsonCreator;

public enum LicenseAccess {
    REFUND, ROUTE, VISIT, ONEC_INTEGRATION, OFFLINE_CONTROL, ONLINE_CONTROL, LICENSE_CONTROL, FTP_ACCESS, EXCHANGE, PAYMENT, UNKNOWN;

    @JsonCreator
    public static LicenseAccess fromString(String key) {
        try {
            return LicenseAccess.valueOf(key.toUpperCase());
        } catch (Exception ex)  {
            return UNKNOWN;
        }
    }
}
