/*
 * Screen that lists the device code, the license state and one entry per licensed feature, and
 * refreshes all three each time it resumes. The string fields, preferences, application and
 * permissions service are not set here; a subclass fills them before onCreate runs. One listener
 * handles every click: the device code is shared as plain text, the license entry opens the
 * license input dialog, and any other key is taken as a feature name and opens that feature's
 * description.
 */
package kz.bravevan.agent.prefs;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kz.bravevan.agent.AdvanceAgentApplication;
import kz.bravevan.agent.R;
import kz.bravevan.agent.dialogs.InfoDialog_;
import kz.bravevan.agent.dialogs.InputLicenseDialog_;
import kz.bravevan.agent.service.settings.PermissionsService;
import kz.bravevan.agent.utils.Formats;
import kz.bravevan.common.enums.LicenseAccess;
import kz.bravevan.common.response.LicensePermission;

/**
 * Описание лицензий
 *
 */
public class LicenseDescriptions extends AbstractPreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Keys of preferences declared in the license_descriptions XML. They are also the case labels
     * in onPreferenceClick, so both places must keep the same text.
     */
    public static final String LICENSE_DEVICE_CODE = "license_device_code";
    public static final String LICENSE_LICENSE_CODE = "license_license_code";
    public static final String LICENSE_LIST_FEATURES = "license_list_features";

    Preferences_ preferences;
    /**
     * Summary text pieces read from resources and joined around the expiry date in showFeatures.
     */
    String activeBefore;
    String left;
    String notActive;

    PermissionsService permissionsService;

    AdvanceAgentApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.license_descriptions);
    }

    @Override
    public void onResume() {
        // Refreshing here rather than in onCreate means the summaries reflect any change made
        // while another screen was shown, such as the license dialog.
        super.onResume();
        showDeviceCode();
        showLicenseCode();
        showFeatures();
    }

    /**
     * Вывод суток
     */
    private String dayTitle(long days) {
        // Picks the word form from the last two digits first, then from the last digit. b from 10
        // to 20 takes days_2; a last digit of 1 takes day; 2 to 4 take days_1; the rest take
        // days_2. Examples: 21 gives b=21 and then 1, so day; 112 gives b=12, so days_2; 3 gives
        // days_1.
        long b = days % 100;
        String daysText;
        if (10 <= b && b <= 20) {
            daysText = app.getString(R.string.days_2);
        } else {
            b = days % 10;
            if (in(b, 1)) {
                daysText = app.getString(R.string.day);
            } else if (in(b, 2, 3, 4)) {
                daysText = app.getString(R.string.days_1);
            } else {
                daysText = app.getString(R.string.days_2);
            }
        }
        return days + " " + daysText;
    }

    /**
     * Linear check of whether param equals any listed value. An empty list gives false.
     */
    private boolean in(final long param, long... list) {
        for (long item : list) {
            if (param == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * Получить кол-во суток между двумя датами
     */
    private static long getDateDiff(Date d1, Date d2) {
        // Gives the difference in whole days, truncated toward zero. For example, 36 hours gives
        // 1, and a d2 earlier than d1 gives a negative count.
        long diff = d2.getTime() - d1.getTime();
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * Показ лицензии
     */
    private void showLicenseCode() {
        Preference pref = getPreferenceScreen().findPreference(LICENSE_LICENSE_CODE);
        pref.setOnPreferenceClickListener(this);
        // Only the exact stored value NO_LICENSE counts as unlicensed. Any other value, including
        // null, shows the applied text.
        if ("NO_LICENSE".equals(preferences.license().get())) {
            pref.setSummary(R.string.pref_license_no_license_code);
        } else {
            pref.setSummary(R.string.pref_license_license_applied);
        }
    }

    /**
     * Показ кода устройства
     */
    private void showDeviceCode() {
        Preference pref = getPreferenceScreen().findPreference(LICENSE_DEVICE_CODE);
        pref.setOnPreferenceClickListener(this);
        pref.setSummary(app.getUUID());
    }

    /**
     * Показ функций
     */
    private void showFeatures() {
        PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference(LICENSE_LIST_FEATURES);
        // Cleared first because this runs on every resume. Without it, each return to the screen
        // would add the features again.
        category.removeAll();

        Map<LicenseAccess, LicensePermission> map = permissionsService.readSettings();
        for (LicenseAccess access : LicenseAccess.values()) {
            // UNKNOWN and any feature the permissions service does not report as existing are left
            // out.
            if (!access.equals(LicenseAccess.UNKNOWN) && permissionsService.isExists(access)) {
                LicensePermission permission = map.get(access);
                Preference preference = new Preference(getActivity());
                // The key is the enum's text, so onPreferenceClick can turn it back with
                // LicenseAccess.valueOf.
                preference.setKey(access.toString());
                preference.setTitle(permissionsService.getTitle(access));
                // No permission record means not active, and a forever permission ignores any
                // expiry date. Otherwise the summary needs an expiry date; without one, the
                // summary is left unset.
                if (permission == null) {
                    preference.setSummary(R.string.license_not_active);
                } else if (permission.isForever()) {
                    preference.setSummary(R.string.license_forever);
                } else if (permission.getExpireDate() != null) {
                    if (permission.isActive()) {
                        // Days left run from today's value to the expiry date. For example, an
                        // expiry exactly 3 days later gives 3 with the days_1 form.
                        String leftDays = dayTitle(getDateDiff(Formats.getToday(), permission.getExpireDate()));
                        preference.setSummary(activeBefore + " " + Formats.DATE_FORMAT.format(permission.getExpireDate()) + left + " " + leftDays);
                    } else {
                        preference.setSummary(notActive + ". " + activeBefore + " " + Formats.DATE_FORMAT.format(permission.getExpireDate()));
                    }
                }

                preference.setOnPreferenceClickListener(this);
                category.addItemFromInflater(preference);
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The two fixed keys are checked first. Every other key reaches default, where valueOf
        // throws IllegalArgumentException if the key is not a LicenseAccess name.
        switch (preference.getKey()) {
            case LICENSE_DEVICE_CODE:
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, app.getUUID());
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);
                break;
            case LICENSE_LICENSE_CODE:
                InputLicenseDialog_.intent(this).start();
                break;
            default:
                LicenseAccess access = LicenseAccess.valueOf(preference.getKey());
                InfoDialog_.intent(getActivity()).mTitle(permissionsService.getTitle(access)).mTextRes(permissionsService.getDescription(access)).start();
                break;
        }
        // Returning true marks every click as handled.
        return true;
    }
}
