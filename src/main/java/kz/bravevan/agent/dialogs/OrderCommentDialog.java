package kz.bravevan.agent.dialogs;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import kz.bravevan.agent.R;

/**
 * Bottom-sheet activity for editing an order comment. It shows the comment it was given, and on
 * save returns the trimmed text under ADD_COMMENT_DIALOG_RESULT with RESULT_OK.
 */
public class OrderCommentDialog extends AbstractBottomSheetDialog {

  public static final String ADD_COMMENT_DIALOG_RESULT = "ADD_COMMENT_DIALOG_RESULT";

  TextView mOrderComment;

  TextView mDialogTitle;

  String mComment;

  public void afterViews() {
    setAttrOfDialogToBottom(getWindow());
    mDialogTitle.setText(R.string.order_comment);
    mOrderComment.setText(mComment);
    mOrderComment.requestFocus();
  }

  /**
   * Any touch the views don't consume, such as a tap outside the field, saves and closes, so
   * touching outside keeps the edit instead of discarding it.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    save();
    return true;
  }

  public void save() {
    Intent intent = getIntent();
    // Trims the text, so "  late  " comes back as "late". The result is attached to the launching
    // Intent itself.
    intent.putExtra(ADD_COMMENT_DIALOG_RESULT, mOrderComment.getText().toString().trim());
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Finishes without setResult, so the caller receives RESULT_CANCELED and no comment.
   */
  public void cancel() {
    finish();
  }

}
