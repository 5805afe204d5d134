/*
 * Bottom-sheet activity for choosing the printer text encoding from three charset names.
 * afterViews reads the stored choice from sPref, defaulting to Cp866, checks the matching radio
 * button, and tracks later selections in a field. saveEncoding writes that field back under
 * ENCODING_KEY and returns RESULT_OK, while cancel closes without saving anything.
 */
package kz.bravevan.agent.dialogs

import android.app.Activity
import android.view.Window
import android.widget.RadioButton
import android.widget.RadioGroup
import kz.bravevan.agent.R
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.ViewById
import org.androidannotations.annotations.WindowFeature

@EActivity(R.layout.dialog_printer_encoding)
@WindowFeature(Window.FEATURE_NO_TITLE)
open class PrinterEncodingDialog : AbstractBottomSheetDialog() {
    @ViewById(R.id.encoding_group)
    lateinit var mEncodingGroup: RadioGroup

    @ViewById(R.id.radio_cp866)
    lateinit var mRadioCp866: RadioButton

    @ViewById(R.id.radio_cp1251)
    lateinit var mRadioCp1251: RadioButton

    @ViewById(R.id.radio_koi8_r)
    lateinit var mRadioKoi8r: RadioButton

    /**
     * Holds the charset name that saveEncoding will store. afterViews first sets it from sPref,
     * and the group listener then updates it on each change.
     */
    private lateinit var encoding: String


    @AfterViews
    fun afterViews() {
        setAttrOfDialogToBottom(window)

        sPref.getString(ENCODING_KEY, CP866_KEY)?.let { encoding = it }

        // If the stored value matches none of the three names, no button is checked. That same
        // value is then saved again unless the user picks a button first.
        mRadioCp866.isChecked = encoding == CP866_KEY
        mRadioCp1251.isChecked = encoding == CP1251_KEY
        mRadioKoi8r.isChecked = encoding == KOI8_R_KEY

        mEncodingGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radio_cp866 -> encoding = CP866_KEY
                R.id.radio_cp1251 -> encoding = CP1251_KEY
                R.id.radio_koi8_r -> encoding = KOI8_R_KEY
            }
        }
    }

    @Click(R.id.save_encoding)
    fun saveEncoding() {
        sPref.edit().putString(ENCODING_KEY, encoding).apply()
        setResult(Activity.RESULT_OK)
        finish()
    }

    @Click(R.id.cancel_button)
    fun cancel(){
        finish()
    }

    companion object {
        const val ENCODING_KEY = "ENCODING_KEY"
        const val CP866_KEY = "Cp866"
        const val CP1251_KEY = "Cp1251"
        const val KOI8_R_KEY = "KOI8_R"
    }
}
