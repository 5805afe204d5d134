/*
 * Reads a license key from a text field, parses it as a UUID and asks LicenseService for its
 * status, closing the screen only when the status is OK.
 */
package kz.bravevan.agent.dialogs;

import android.widget.EditText;

import java.util.UUID;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.service.LicenseService;
import kz.bravevan.common.enums.Status;
import kz.bravevan.common.response.LicenseStatusResponse;

public class InputLicenseDialog extends BaseActivity {
    LicenseService licenseService;

    EditText mLicenseTextView;

    public void save() {
        // Empty input shows a prompt; any other text, even spaces, goes on to parsing with
        // progress shown.
        if (!"".equalsIgnoreCase(mLicenseTextView.getText().toString())) {
            showProgress(R.string.pref_license_checking);
            checkLicense(mLicenseTextView.getText().toString());
        } else
            showInfo(R.string.license_please_enter);
    }

    private void checkLicense(String license) {
        try {
            // Malformed text such as "abc" throws IllegalArgumentException and ends in the error
            // message.
            UUID uuid = UUID.fromString(license);
            checkLicense(uuid);
        } catch (IllegalArgumentException e) {
            hideProgress(R.string.pref_license_checking_error);
        }
    }

    public void checkLicense(UUID license) {
        LicenseStatusResponse licenseStatusResponse = licenseService.checkLicense(license);
        // Comparing from Status.OK means a null status counts as failure.
        if (Status.OK.equals(licenseStatusResponse.getStatus())) {
            hideProgress(R.string.pref_license_checking_ok);
            finishLicenseChecking();
        } else
            hideProgress(R.string.pref_license_checking_error);
    }

    public void finishLicenseChecking() {
        finish();
    }
}
