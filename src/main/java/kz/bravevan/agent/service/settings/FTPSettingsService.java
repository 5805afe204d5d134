/*
 * Writes FTP connection settings to separate preference keys rather than to one JSON string.
 * readSettings always returns null; the values sit under the public key constants.
 */
package kz.bravevan.agent.service.settings;

import android.content.SharedPreferences;

import kz.bravevan.common.response.settings.FTPSettings;

import org.androidannotations.annotations.EBean;

@EBean
public class FTPSettingsService extends AbstractSettingsService<FTPSettings> {

    public static final String KEY_FOR_FTP_SERVER = "ftp_server";
    public static final String KEY_FOR_FTP_PORT = "ftp_port";
    public static final String KEY_FOR_FTP_USER = "ftp_user";
    public static final String KEY_FOR_FTP_PASSWORD = "ftp_password";
    public static final String KEY_FOR_FTP_PATH = "ftp_path";

    @Override
    public FTPSettings readSettings(){
        return null;
    }

    @Override
    public void writeSettings(FTPSettings settings) {
        // A null argument writes nothing and leaves the earlier values in place.
        if (settings != null) {
            // The port is stored as an int and the other values as strings, all committed together
            // by the single apply().
            SharedPreferences.Editor editor = preferences().edit().putString(KEY_FOR_FTP_SERVER, settings.getFtpHost())
                    .putInt(KEY_FOR_FTP_PORT, settings.getFtpPort())
                    .putString(KEY_FOR_FTP_USER, settings.getFtpUser())
                    .putString(KEY_FOR_FTP_PATH, settings.getFtpPath());
            // A null password is skipped, so the previously stored password survives an update
            // that omits it.
            if (settings.getFtpPassword() != null){
                editor.putString(KEY_FOR_FTP_PASSWORD, settings.getFtpPassword());
            }
            editor.apply();
        }
    }
}
