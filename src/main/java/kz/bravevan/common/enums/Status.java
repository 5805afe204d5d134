/*
 * Two-valued result code carried by LicenseStatusResponse: OK or NOT_FOUND.
 */
package kz.bravevan.common.enums;

public enum Status {
    OK, NOT_FOUND
}
