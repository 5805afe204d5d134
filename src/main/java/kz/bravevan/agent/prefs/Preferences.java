/*
 * Declares the stored values: new version, license flags and text, settings and device code.
 */
package kz.bravevan.agent.prefs;

/**
 * Сохраненные предпочтения
 *
 */
public interface Preferences {

    String newVersion();

    boolean licenseError();

    boolean licensed();

    String settings();

    String license();

    String deviceCode();

}
