/*
 * Shows a bottom-sheet message whose title, text and button block are set in afterViews from
 * fields filled before views bind; ok returns RESULT_OK with the launching intent.
 */
package kz.bravevan.agent.dialogs;

import android.view.View;
import android.view.Window;
import android.widget.TextView;

import kz.bravevan.agent.R;

public class InfoDialog extends AbstractBottomSheetDialog {
    Integer mTitle;
    Integer mTextRes;
    String mText;
    boolean hideSubmitButtons = false;
    TextView mDialogTitle;
    TextView mDialogText;

    public void afterViews() {
        Window window = getWindow();
        setAttrOfDialogToBottom(window);
        if (mTitle != null)
            mDialogTitle.setText(mTitle);
        // Literal text wins over the text resource; with neither, the view is made INVISIBLE and
        // still keeps its space.
        if (mText != null)
            mDialogText.setText(mText);
        else if (mTextRes != null) {
            mDialogText.setText(mTextRes);
        } else
            mDialogText.setVisibility(View.INVISIBLE);

        if(hideSubmitButtons){
            findViewById(R.id.submit_buttons_block).setVisibility(View.GONE);
        }
    }

    public void ok() {
        setResult(RESULT_OK, getIntent());
        finish();
    }

}
