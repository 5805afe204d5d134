package kz.bravevan.agent.dialogs;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * Base for the dialog activities shown as a sheet at the bottom of the screen. The close button
 * finishes the dialog without a result unless a subclass overrides close().
 */
@EActivity
public class AbstractBottomSheetDialog extends BaseActivity {

    /**
     * Makes the window full width and pins it to the bottom of the screen.
     */
    protected void setAttrOfDialogToBottom(Window window) {
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setGravity(Gravity.BOTTOM);
    }

    @Click(R.id.close)
    public void close() {
        finish();
    }
}
