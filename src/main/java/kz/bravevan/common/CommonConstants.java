/*
 * Interface constant holding the URL path for license-check requests.
 */
package kz.bravevan.common;

public interface CommonConstants {
    String CHECK_LICENSE = "/api/check/license/v6/";
}
