/*
 * Bottom-sheet activity asking the user to leave a review. Every button ends it with RESULT_OK and
 * a boolean extra under REVIEW_RESULT: true for the review button, false for close or remind
 * later.
 */
package kz.bravevan.agent.dialogs

import android.app.Activity
import android.view.Window
import kz.bravevan.agent.R
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.WindowFeature

@EActivity(R.layout.dialog_review)
@WindowFeature(Window.FEATURE_NO_TITLE)
open class ReviewDialog : AbstractBottomSheetDialog() {

    @AfterViews
    fun afterViews() {
        setAttrOfDialogToBottom(window)
    }

    @Click(R.id.close, R.id.remind_later_btn)
    fun later() {
        finishWithBoolean(false)
    }

    @Click(R.id.make_review_btn)
    fun makeReview() {
        finishWithBoolean(true)
    }

    /**
     * Both answers use RESULT_OK, so callers must read the REVIEW_RESULT extra to tell them apart.
     */
    private fun finishWithBoolean(make: Boolean){
        intent.putExtra(REVIEW_RESULT, make)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        const val REVIEW_RESULT = "REVIEW_RESULT"
    }
}
