/*
 * Builds FtpUploaderService instances tied to an Android Context and gives the inherited
 * ftpPreferences field a value. Each constructor stores the context and then calls init_, so the
 * preferences object exists as soon as getInstance_ returns. rebind swaps the context and re-runs
 * init_, which replaces the preferences object with one built on the new context.
 */
package kz.bravevan.agent.load;

import android.content.Context;

import kz.bravevan.agent.prefs.FtpPreferences_;

public final class FtpUploaderService_
    extends FtpUploaderService
{

    /**
     * Context that init_ uses to build the preferences object; rebind replaces it.
     */
    private Context context_;
    /**
     * Only the two-argument factory sets this, and the class never reads it afterwards.
     */
    private Object rootFragment_;

    private FtpUploaderService_(Context context) {
        context_ = context;
        init_();
    }

    private FtpUploaderService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static FtpUploaderService_ getInstance_(Context context) {
        return new FtpUploaderService_(context);
    }

    public static FtpUploaderService_ getInstance_(Context context, Object rootFragment) {
        return new FtpUploaderService_(context, rootFragment);
    }

    /**
     * Must run after context_ is set, because the preferences object is built from it.
     */
    private void init_() {
        ftpPreferences = new FtpPreferences_(context_);
    }

    /**
     * A new FtpPreferences_ is created, so any earlier instance is no longer referenced by this
     * service.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
