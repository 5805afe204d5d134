package kz.bravevan.agent.load.async.runnable;

import android.content.Context;

import kz.bravevan.agent.R;
import kz.bravevan.agent.dialogs.InfoDialog_;

public class ErrorRunnable implements Runnable {

    private static ErrorRunnable instance = null;

    private Context mContext;
    private String mMessage;

    public static ErrorRunnable getInstance(Context context, String message) {
        if (instance == null) {
            instance = new ErrorRunnable(context, message);
        } else {
            instance.mContext = context;
            instance.mMessage = message;
        }

        return instance;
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
