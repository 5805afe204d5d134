/*
 * Shows a message on a BaseActivity when run, taken either from a string resource or from plain
 * text. The resource id wins when both are set, and when both are null nothing is shown.
 */
package kz.bravevan.agent.load.async.runnable;

import kz.bravevan.agent.activity.BaseActivity;

public class ShowInfoRunnable implements Runnable {

    private BaseActivity mContext;
    private Integer mResId;
    private String mInfo;

    public static ShowInfoRunnable getInstance(BaseActivity context, Integer resId, String info) {
        return new ShowInfoRunnable(context, resId, info);
    }

    private ShowInfoRunnable(BaseActivity context, Integer resId, String info) {
        mContext = context;
        mResId = resId;
        mInfo = info;
    }

    @Override
    public void run() {
        if (mResId != null) {
            mContext.showInfo(mResId);
        } else if (mInfo != null) {
            mContext.showInfo(mInfo);
        }
    }
}
