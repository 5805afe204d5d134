/*
 * Implements the license client with a Spring RestTemplate that reads and writes JSON through
 * Jackson only. Both check methods POST the request to the same path under rootUrl and return the
 * decoded body. They differ only in the URL scheme they use.
 */
package kz.bravevan.agent.rest;

import android.content.Context;

import kz.bravevan.common.request.CheckLicenseRequest;
import kz.bravevan.common.response.LicenseStatusResponse;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class LicenseRestService_
        implements LicenseRestService {

    private String rootUrl;
    private RestTemplate restTemplate;

    public LicenseRestService_(Context context) {
        super();
        rootUrl = "https://api.vendor.example";
        restTemplate = new RestTemplate();
        // Clearing the default converters leaves Jackson as the only one. Request and response
        // bodies are therefore always JSON, and a response of any other content type cannot be
        // converted.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
    }

    @Override
    public LicenseStatusResponse check(CheckLicenseRequest request) {
        HttpEntity<CheckLicenseRequest> httpRequest = new HttpEntity<CheckLicenseRequest>(request);
        // With the default error handler, exchange throws on 4xx and 5xx statuses, so only a
        // successful call reaches the body.
        HttpEntity<LicenseStatusResponse> responseEntity = restTemplate.exchange(rootUrl.concat("/api/check/license/v6/4024"), HttpMethod.POST, httpRequest, LicenseStatusResponse.class);
        LicenseStatusResponse body = responseEntity.getBody();
        return body;
    }

    @Override
    public LicenseStatusResponse checkUnsecure(CheckLicenseRequest request) {
        HttpEntity<CheckLicenseRequest> httpRequest = new HttpEntity<CheckLicenseRequest>(request);
        HttpEntity<LicenseStatusResponse> responseEntity = restTemplate.exchange(rootUrl.replaceFirst("^https:", "http:").concat("/api/check/license/v6/4024"), HttpMethod.POST, httpRequest, LicenseStatusResponse.class);
        LicenseStatusResponse body = responseEntity.getBody();
        return body;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

}
