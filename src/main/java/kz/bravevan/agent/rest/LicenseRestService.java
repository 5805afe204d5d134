/*
 * License-status contract: two POST variants that take the same request, plus a setter for the
 * server root URL.
 */
package kz.bravevan.agent.rest;

import kz.bravevan.common.request.CheckLicenseRequest;
import kz.bravevan.common.response.LicenseStatusResponse;

public interface LicenseRestService {

    LicenseStatusResponse check(CheckLicenseRequest request);

    LicenseStatusResponse checkUnsecure(CheckLicenseRequest request);

    void setRootUrl(String rootUrl);

}
