/*
 * Keeps licensed feature permissions as a map from access type to permission, serialized to a
 * string in shared preferences under one key, and answers whether a feature is currently granted.
 * writeSettings and readSettings do the storage. has re-reads and parses the stored map on every
 * call, so hasControl parses it twice. initFirstPermissions seeds the store with a fixed set, and
 * the title and description tables supply string resources for the six accesses this service
 * knows.
 */
package kz.bravevan.agent.service.settings;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.R;
import kz.bravevan.agent.utils.CrashesUtils;
import kz.bravevan.common.enums.LicenseAccess;
import kz.bravevan.common.response.LicensePermission;

import org.androidannotations.annotations.EBean;

@EBean
public class PermissionsService extends AbstractSettingsService<Map<LicenseAccess, LicensePermission>> {

    private static final String KEY_FOR_PERMISSIONS = "KEY_FOR_PERMISSIONS";
    /**
     * Seed written by initFirstPermissions. It holds only four accesses, each built with the same
     * (null, true, true) arguments; ONEC_INTEGRATION and both control accesses are absent, so has
     * returns false for them until other data is written.
     */
    private static final Map<LicenseAccess, LicensePermission> FIRST_START_PERMISSIONS = new HashMap<LicenseAccess, LicensePermission>() {{
        put(LicenseAccess.REFUND, new LicensePermission(null, true, true));
        put(LicenseAccess.ROUTE, new LicensePermission(null, true, true));
        put(LicenseAccess.VISIT, new LicensePermission(null, true, true));
        put(LicenseAccess.PAYMENT, new LicensePermission(null, true, true));
    }};

    /**
     * Membership here decides what isExists reports; DESCRIPTIONS holds the same six keys.
     */
    private static final Map<LicenseAccess, Integer> TITLES = new HashMap<LicenseAccess, Integer>() {{
        this.put(LicenseAccess.REFUND, R.string.license_title_refund);
        this.put(LicenseAccess.ROUTE, R.string.license_title_route);
        this.put(LicenseAccess.VISIT, R.string.license_title_visit);
        this.put(LicenseAccess.PAYMENT, R.string.license_title_payment);
        this.put(LicenseAccess.ONEC_INTEGRATION, R.string.license_title_onec_integration);
        this.put(LicenseAccess.OFFLINE_CONTROL, R.string.license_title_offline_control);
    }};

    private static final Map<LicenseAccess, Integer> DESCRIPTIONS = new HashMap<LicenseAccess, Integer>(){{
        this.put(LicenseAccess.REFUND, R.string.license_description_refund);
        this.put(LicenseAccess.ROUTE, R.string.license_description_route);
        this.put(LicenseAccess.VISIT, R.string.license_description_visit);
        this.put(LicenseAccess.PAYMENT, R.string.license_title_payment);
        this.put(LicenseAccess.ONEC_INTEGRATION, R.string.license_description_onec_integration);
        this.put(LicenseAccess.OFFLINE_CONTROL, R.string.license_description_offline_control);
    }};



    @Override
    public void writeSettings(Map<LicenseAccess, LicensePermission> o) {
        try {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background; a serialization failure is only logged and leaves the previous value
            // stored.
            preferences().edit().putString(KEY_FOR_PERMISSIONS, mapper.writeValueAsString(o)).apply();
        } catch (IOException e) {
            CrashesUtils.logException(e);
        }
    }

    @Override
    public Map<LicenseAccess, LicensePermission> readSettings() {
        try {
            // A missing key yields "{}", which reads as an empty map; unreadable content is logged
            // and also becomes an empty map, so callers never receive null.
            return mapper.readValue(preferences().getString(KEY_FOR_PERMISSIONS,"{}"), constructMapType());
        } catch (IOException e) {
            CrashesUtils.logException(e);
            return Collections.emptyMap();
        }
    }

    public void initFirstPermissions(){
        writeSettings(FIRST_START_PERMISSIONS);
    }

    public boolean isExists(LicenseAccess licenseAccess) {
        return TITLES.containsKey(licenseAccess);
    }

    /**
     * Unboxing throws NullPointerException for an access with no entry, so check isExists first.
     */
    public int getTitle(LicenseAccess licenseAccess) {
        return TITLES.get(licenseAccess);
    }
    public int getDescription(LicenseAccess licenseAccess) {
        return DESCRIPTIONS.get(licenseAccess);
    }

    public boolean has(LicenseAccess licenseAccess) {
        LicensePermission permission = readSettings().get(licenseAccess);
        // Granted when stored and either forever or expiring after now; an expiry one hour ahead
        // gives true, one that passed a second ago gives false.
        return permission != null && (permission.isForever() || new Date().before(permission.getExpireDate()));
    }

    public boolean hasControl() {
        return has(LicenseAccess.ONLINE_CONTROL) || has(LicenseAccess.OFFLINE_CONTROL);
    }

}
