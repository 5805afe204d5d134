/*
 * Shows a yes/no prompt anchored to the bottom of the screen as an activity, and reports the
 * choice to whoever started it. Title and body are set once the views exist, from extras loaded
 * beforehand. Each button first notifies the optional callback, then writes the result into the
 * launching intent and finishes. Both answers return RESULT_OK, so callers must read the boolean
 * extra to tell them apart; close() finishes without setting any result.
 */
package kz.bravevan.agent.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;

import kz.bravevan.agent.R;
import kz.bravevan.agent.callbacks.YesNoCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.dialog_yes_no)
public class YesNoDialog extends AbstractBottomSheetDialog {
    public final static String YES_NO_DIALOG_RESULT = "YES_NO_DIALOG_RESULT";
    public final static String YES_NO_TRANSFER_DATA = "YES_NO_TRANSFER_DATA";

    @Extra
    Integer mTitle;
    @Extra
    String mTitleStr;
    @Extra
    Integer mText;
    @Extra
    Serializable mTransferData;
    @Extra
    YesNoCallback mYesNoCallback;

    @ViewById(R.id.dialog_title)
    TextView mDialogTitle;

    @ViewById(R.id.dialog_text_wrapper)
    LinearLayout mDialogTextWrapper;

    @ViewById(R.id.dialog_text)
    TextView mDialogText;


    @AfterViews
    public void afterViews() {
        setAttrOfDialogToBottom(getWindow());

        // A string title wins over a resource title; with neither, the title view keeps whatever
        // text the layout gives it.
        if (mTitleStr != null) {
            mDialogTitle.setText(mTitleStr);
        } else if (mTitle != null){
            mDialogTitle.setText(mTitle);
        }

        // With no body text the whole wrapper is hidden, leaving only the title and the buttons.
        if (mText == null) {
            mDialogTextWrapper.setVisibility(View.GONE);
        } else {
            mDialogText.setText(mText);
        }
    }

    @Click(R.id.dialog_yes)
    public void yes() {
        if (mYesNoCallback != null) mYesNoCallback.yes();

        // The launching intent is reused as the result data, so the caller also gets back every
        // extra it sent.
        Intent dataIntent = getIntent();
        dataIntent.putExtra(YES_NO_DIALOG_RESULT, Boolean.TRUE);
        dataIntent.putExtra(YES_NO_TRANSFER_DATA, mTransferData);
        setResult(Activity.RESULT_OK, dataIntent);

        finish();
    }

    @Click(R.id.dialog_no)
    public void no() {
        if (mYesNoCallback != null) mYesNoCallback.no();
        Intent dataIntent = getIntent();
        dataIntent.putExtra(YES_NO_DIALOG_RESULT, Boolean.FALSE);
        dataIntent.putExtra(YES_NO_TRANSFER_DATA, mTransferData);
        setResult(Activity.RESULT_OK, dataIntent);
        finish();
    }

    @Override
    public void close() {
        finish();
    }

}
