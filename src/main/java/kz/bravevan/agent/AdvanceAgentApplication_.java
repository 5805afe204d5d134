package kz.bravevan.agent;

import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.LicenseBackgroundService_;

/**
 * Subclass of AdvanceAgentApplication that the manifest names, so this class, not
 * AdvanceAgentApplication, is the one Android starts. It keeps the running instance for
 * getInstance() and fills the base fields before the base onCreate uses them.
 */
public final class AdvanceAgentApplication_
    extends AdvanceAgentApplication
{

    private static AdvanceAgentApplication INSTANCE_;

    /**
     * Returns null until Android has created the application and called onCreate.
     */
    public static AdvanceAgentApplication getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        // Set first, so beans created in init_ and in the base onCreate already reach this instance.
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        this.preferences = new Preferences_(this);
        this.licenseBackgroundService = LicenseBackgroundService_.getInstance_(this);
    }

}
