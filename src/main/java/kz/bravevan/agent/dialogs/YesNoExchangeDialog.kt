/*
 * YesNoDialog variant that hides the close icon once views are bound, ignores the back button, and
 * returns false from onTouchEvent, so the activity itself consumes no touches.
 */
package kz.bravevan.agent.dialogs

import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.ImageView
import kz.bravevan.agent.R
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.ViewById
import org.androidannotations.annotations.WindowFeature

@EActivity(R.layout.dialog_yes_no)
@WindowFeature(Window.FEATURE_NO_TITLE)
open class YesNoExchangeDialog : YesNoDialog() {


    @ViewById(R.id.close)
    lateinit var closeBtn: ImageView

    @AfterViews
    fun afterParentViews() {
        closeBtn.visibility = View.GONE
    }

    /**
     * Because super is not called, a back press does not finish this activity.
     */
    override fun onBackPressed() {
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }
}
