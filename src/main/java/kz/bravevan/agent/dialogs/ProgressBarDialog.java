/*
 * Activity that shows a progress dialog with an optional title from an extra, and finishes when a
 * new intent delivered to it carries BOOLEAN_TO_CLOSE set to true.
 */
package kz.bravevan.agent.dialogs;

import android.content.Intent;
import android.widget.TextView;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

public class ProgressBarDialog extends BaseActivity {

    public static final String BOOLEAN_TO_CLOSE = "BOOLEAN_TO_CLOSE";

    /**
     * String resource id for the title; 0 means none was passed.
     */
    @Extra
    int mTitle;
    @ViewById(R.id.dialog_title)
    TextView mDialogTitle;

    @AfterViews
    public void afterViews() {
        // With mTitle at 0 the layout's own title text stays.
        if (mTitle != 0)
            mDialogTitle.setText(mTitle);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses false as the default, so a new intent without the flag leaves the dialog open.
        if (getBooleanFromExtras(intent, BOOLEAN_TO_CLOSE, false))
            finish();
    }
}
