/*
 * One row of a progress log: a title with a spinner, which a later setStatus call replaces with a
 * check mark, a red title, or nothing. The title passed to the constructor is applied only after
 * the layout's views are bound.
 */
package kz.bravevan.agent.views;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kz.bravevan.agent.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.log_item)
public class LogItemView extends RelativeLayout {

    public enum LogStatus {ERROR, OK, WARNING}

    @ViewById(R.id.load_item_title)
    TextView mTitleView;

    @ViewById(R.id.load_item_img)
    ImageView mCheck;

    @ViewById(R.id.load_item_progress)
    ProgressBar mProgress;

    /**
     * Held until afterViews because the bound views do not exist yet while the constructor runs.
     */
    private String mTitle;

    public LogItemView(Context context, String title) {
        super(context);
        this.mTitle = title;
    }

    @AfterViews
    public void afterViews() {
        mTitleView.setText(mTitle);
    }

    /**
     * Every status hides the spinner; WARNING changes nothing else.
     */
    public void setStatus(LogStatus status) {

        switch (status) {

            case ERROR:
                // The theme-aware getColor exists only from API 23; older releases use the
                // single-argument form.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mTitleView.setTextColor(getResources().getColor(R.color.red_color, null));
                } else {
                    mTitleView.setTextColor(getResources().getColor(R.color.red_color));
                }
                break;
            case OK:
                mCheck.setVisibility(View.VISIBLE);
                break;

        }

        hideProgress();

    }

    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }

}
