package kz.bravevan.agent.load.async.runnable;

import kz.bravevan.agent.activity.BaseActivity;

public class ShowInfoRunnable implements Runnable {

    private static ShowInfoRunnable instance = null;

    private BaseActivity mContext;
    private Integer mResId;
    private String mInfo;

    public static ShowInfoRunnable getInstance(BaseActivity context, Integer resId, String info) {
        if (instance == null) {
            instance = new ShowInfoRunnable(context, resId, info);
        } else {
            instance.mContext = context;
            instance.mResId = resId;
            instance.mInfo = info;
        }

        return instance;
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
