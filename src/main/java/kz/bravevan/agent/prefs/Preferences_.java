/*
 * Wraps the private SharedPreferences file named "Preferences" in typed accessors, each tying one
 * key to a default so a read never finds the value missing. Reads go through the outer class's
 * field methods. Writes go through edit(), whose editor works on the same file. The editor's key
 * strings must match the reader's exactly, or a write is stored under a key that no reader looks
 * at.
 */
package kz.bravevan.agent.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Preferences_ extends SharedPreferencesHelper {

    public Preferences_(Context context_) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can open the file.
        super(context_.getSharedPreferences("Preferences", 0));
    }

    public PreferencesEditor_ edit() {
        // Each call wraps a new editor over the same underlying preferences file the readers use.
        return new PreferencesEditor_(getSharedPreferences());
    }

    public BooleanPrefField licensed() {
        return booleanField("licensed", false);
    }

    public BooleanPrefField licenseError() {
        return booleanField("licenseError", false);
    }

    public StringPrefField deviceCode() {
        // String keys fall back to markers such as "NO_DEVICE_CODE", so an unset key reads as that
        // marker rather than null.
        return stringField("deviceCode", "NO_DEVICE_CODE");
    }

    public StringPrefField license() {
        return stringField("license", "NO_LICENSE");
    }

    public StringPrefField settings() {
        return stringField("settings", "NO_SETTINGS");
    }

    public StringPrefField newVersion() {
        return stringField("newVersion", "NO_UPDATE");
    }

    public static final class PreferencesEditor_
            extends EditorHelper<PreferencesEditor_> {

        PreferencesEditor_(SharedPreferences sharedPreferences_) {
            super(sharedPreferences_);
        }

        public BooleanPrefEditorField<PreferencesEditor_> licensed() {
            return booleanField("licensed");
        }

        public BooleanPrefEditorField<PreferencesEditor_> licenseError() {
            return booleanField("licenseError");
        }

        public StringPrefEditorField<PreferencesEditor_> deviceCode() {
            return stringField("deviceCode");
        }

        public StringPrefEditorField<PreferencesEditor_> license() {
            return stringField("license");
        }

        public StringPrefEditorField<PreferencesEditor_> settings() {
            return stringField("settings");
        }

        public StringPrefEditorField<PreferencesEditor_> newVersion() {
            return stringField("newVersion");
        }
    }
}
