/*
 * Base for settings beans that persist values as JSON strings in the default SharedPreferences,
 * using a Jackson ObjectMapper in both directions. Subclasses choose a key and call writeValue and
 * readValue from writeSettings and readSettings. context must be injected before any of these run,
 * since preferences() reads it on every call.
 */
package kz.bravevan.agent.service.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.util.HashMap;

import kz.bravevan.agent.utils.CrashesUtils;
import kz.bravevan.common.enums.LicenseAccess;
import kz.bravevan.common.response.LicensePermission;

import org.androidannotations.annotations.RootContext;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.MapType;

public abstract class AbstractSettingsService<E> {

    @RootContext
    Context context;

    ObjectMapper mapper = new ObjectMapper();

    void writeValue(String key, Object val) {
        try {
            SharedPreferences.Editor sPrefEditor = preferences().edit();
            // Null is stored as the empty JSON object, the same text readValue substitutes for a
            // missing key.
            if (val == null) {
                sPrefEditor.putString(key, "{}");
            } else {
                sPrefEditor.putString(key, mapper.writeValueAsString(val));
            }
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background.
            sPrefEditor.apply();
        } catch (IOException e) {
            CrashesUtils.logException(e);
        }
    }

    <T> T readValue(String key, Class<T> clazz) {
        try {
            // A parse or mapping error is logged and yields null, so callers must handle a null
            // result.
            return mapper.readValue(preferences().getString(key, "{}"), clazz);
        } catch (IOException e) {
            CrashesUtils.logException(e);
            return null;
        }
    }

    /**
     * Builds the Jackson type for a HashMap keyed by LicenseAccess with LicensePermission values,
     * so mapper can read such a map.
     */
    MapType constructMapType() {
        return mapper.getTypeFactory()
                .constructMapType(HashMap.class, LicenseAccess.class, LicensePermission.class);
    }

    SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public abstract void writeSettings(E settings);

    public abstract E readSettings();
}
