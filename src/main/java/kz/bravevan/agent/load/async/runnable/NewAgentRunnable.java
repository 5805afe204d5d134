/*
 * Asks the user, through a yes/no dialog, whether to accept a new agent and passes the answer to a
 * ChangeAgent. getInstance keeps one shared instance but overwrites the static context and changer
 * on every call, so the latest call decides where the dialog opens and who receives the answer.
 * Both yes and no call changeAgent and then notify on the changer, waking a thread waiting on that
 * object.
 */
package kz.bravevan.agent.load.async.runnable;

import android.content.Context;

import kz.bravevan.agent.R;
import kz.bravevan.agent.callbacks.YesNoCallback;
import kz.bravevan.agent.dialogs.YesNoExchangeDialog_;
import kz.bravevan.agent.load.xml.ChangeAgent;

public class NewAgentRunnable implements Runnable, YesNoCallback {

    private static Context mContext;
    private static ChangeAgent mChanger;
    private static NewAgentRunnable instance;

    public static NewAgentRunnable getInstance(Context context, ChangeAgent changer) {
        mContext = context;
        mChanger = changer;

        if (instance == null) {
            instance = new NewAgentRunnable();
        }
        return instance;
    }

    private NewAgentRunnable() { }

    public void run() {
        YesNoExchangeDialog_.intent(mContext).mTitle(R.string.valid_new_agent)
                .mYesNoCallback(this).startForResult(1);
    }

    @Override
    public void yes() {
        mChanger.changeAgent(true);

        // notify has to hold the changer's monitor, otherwise Java throws
        // IllegalMonitorStateException; changeAgent runs first so the choice is passed on before
        // the waiting thread is woken.
        synchronized (mChanger) {
            mChanger.notify();
        }
    }

    @Override
    public void no() {
        mChanger.changeAgent(false);

        synchronized (mChanger) {
            mChanger.notify();
        }
    }
}
