/*
 * Opens an info dialog titled with the error string resource and showing the stored message when
 * run, so the error can be reported later by whatever executes this Runnable.
 */
package kz.bravevan.agent.load.async.runnable;

import android.content.Context;

import kz.bravevan.agent.R;
import kz.bravevan.agent.dialogs.InfoDialog_;

public class ErrorRunnable implements Runnable {

    private Context mContext;
    private String mMessage;

    public static ErrorRunnable getInstance(Context context, String message) {
        return new ErrorRunnable(context, message);
    }

    private ErrorRunnable(Context context, String message) {
        this.mContext = context;
        this.mMessage = message;
    }

    @Override
    public void run() {
        InfoDialog_.intent(mContext).mTitle(R.string.error).mText(mMessage).start();
    }
}
