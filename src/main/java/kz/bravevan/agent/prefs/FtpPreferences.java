/*
 * Typed shared-preference schema for FTP settings; AndroidAnnotations backs each method with a
 * stored value of that name. The defaults are passive mode off, port 21 (the standard FTP control
 * port) and empty strings for the text settings.
 */
package kz.bravevan.agent.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * FTP settings preferences.
 */
@SharedPref
public interface FtpPreferences {
    @DefaultBoolean(value = false)
    boolean isPassiveMode();

    @DefaultString(value = "")
    String ftpServer();

    @DefaultInt(21)
    int ftpPort();

    @DefaultString(value = "")
    String user();

    @DefaultString(value = "")
    String password();

    @DefaultString(value = "")
    String path();
}
