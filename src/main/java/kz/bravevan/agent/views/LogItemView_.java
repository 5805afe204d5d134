/*
 * Subclass that inflates the log_item layout into the view and binds its three child views. Build
 * it through build, which calls onFinishInflate directly. That inflates once and notifies the
 * private notifier, which calls onViewChanged; that method looks up the children and runs
 * afterViews to set the title.
 */
package kz.bravevan.agent.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import kz.bravevan.agent.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LogItemView_
    extends LogItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice when the framework also calls onFinishInflate after build has
     * already done so.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LogItemView_(Context context, String title) {
        super(context, title);
        init_();
    }

    public static LogItemView build(Context context, String title) {
        LogItemView_ instance = new LogItemView_(context, title);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.log_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so the private one is swapped in
        // briefly and the previous one restored; a later notifyViewChanged on it reaches this
        // view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong type for the id fails only where the result is used.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTitleView = hasViews.internalFindViewById(R.id.load_item_title);
        mCheck = hasViews.internalFindViewById(R.id.load_item_img);
        mProgress = hasViews.internalFindViewById(R.id.load_item_progress);
        afterViews();
    }

}
