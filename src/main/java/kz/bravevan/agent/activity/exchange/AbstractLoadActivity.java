/*
 * Builds a scrolling log of exchange steps as LogItemView rows, and closes with RESULT_OK only if
 * no step failed. startParser pushes a row onto mLogs. endParser, errorParser and warnParser each
 * pop the latest row and mark its status, so every start needs exactly one of these. An error or
 * warning sets mHasError and shows mLoadLog. While mLogStorage is logging, back, finish and
 * sending the log are refused, and abstractAfterViews must run first to create mLogStorage.
 */
package kz.bravevan.agent.activity.exchange;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.EmptyStackException;
import java.util.Stack;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.load.xml.logs.LogStorage;
import kz.bravevan.agent.utils.CrashesUtils;
import kz.bravevan.agent.views.LogItemView;
import kz.bravevan.agent.views.LogItemView_;

public abstract class AbstractLoadActivity extends BaseActivity implements LogViewUpdater {

    LinearLayout mContainerView;

    ImageButton mLoadLog;

    ScrollView mScrollView;

    protected LogStorage mLogStorage;

    String mTitleDialog;

    String mBugEmail;

    /**
     * Open rows, newest on top, so an end, error or warning always closes the most recently
     * started step.
     */
    private Stack<LogItemView> mLogs = new Stack<LogItemView>();

    private boolean mHasError;

    public void abstractAfterViews() {
        mLogStorage = new LogStorage(this);
    }

    public void loadLog() {
        if (!mLogStorage.isLogging()) {
            // Sends the full log text as plain text through the system share intent.
            startActivity(new Intent().setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, mLogStorage.toString()).setType("text/plain"));
        } else {
            showInfo(R.string.exchange_do_not_finish);
        }
    }

    @Override
    public void startParser(String text) {
        // Every push and pop locks on the activity, so the stack is never changed by two callers
        // at once.
        synchronized (this) {
            LogItemView logItem = LogItemView_.build(this, text);
            mContainerView.addView(logItem);
            mScrollView.fullScroll(View.FOCUS_DOWN);
            mLogs.push(logItem);
        }
    }

    @Override
    public void end() {
        logEvent("exchange_" + getEventName() + "_finished");
        // Only rows still on the stack are visited here: steps that never got an end, error or
        // warning.
        for (LogItemView logItemView : mLogs) {
            logItemView.hideProgress();
        }
        if (!mHasError) {
            showInfo(R.string.exchange_success);
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    abstract String getEventName();

    @Override
    public void endParser() {
        synchronized (this) {
            try {
                mLogs.pop().setStatus(LogItemView.LogStatus.OK);
            } catch (EmptyStackException e) {
                CrashesUtils.logException(e);
            }
        }
    }

    @Override
    public void errorParser(String text) {
        synchronized (this) {
            try {
                mLoadLog.setVisibility(View.VISIBLE);
                mLogs.pop().setStatus(LogItemView.LogStatus.ERROR);
                mHasError = true;
            } catch (EmptyStackException e) {
                CrashesUtils.logException(e);
            }
        }
    }

    @Override
    public void warnParser(String text) {
        synchronized (this) {
            try {
                mLoadLog.setVisibility(View.VISIBLE);
                mLogs.pop().setStatus(LogItemView.LogStatus.WARNING);
                // Warnings also set mHasError, so end() keeps the screen open just as it does for
                // errors.
                mHasError = true;
            } catch (EmptyStackException e) {
                CrashesUtils.logException(e);
            }
        }
    }

    @Override
    public void finishActivity(View view) {
        if (!mLogStorage.isLogging()) {
            super.finishActivity(view);
        } else {
            showInfo(R.string.exchange_do_not_finish);
        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public void onBackPressed() {
        if (!mLogStorage.isLogging()) {
            super.onBackPressed();
        } else {
            showInfo(R.string.exchange_do_not_finish);
        }
    }
}
