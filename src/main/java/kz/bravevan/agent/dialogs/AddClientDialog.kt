/*
 * Collects a new client's details in a bottom-sheet activity. afterViews adds one radio button per
 * price type and records each button's price type code in idForPriceTypes. addClient requires a
 * name, creates the client through the client service with the checked type's code, and returns it
 * under NEW_CLIENT_KEY. If creation fails, the error is logged and shown in the error view, and
 * the dialog stays open.
 */
package kz.bravevan.agent.dialogs

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import java.sql.SQLException
import kz.bravevan.agent.R
import kz.bravevan.agent.db.dao.PriceTypeDAO
import kz.bravevan.agent.service.ClientService
import kz.bravevan.agent.utils.CrashesUtils
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.Click
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.InstanceState
import org.androidannotations.annotations.ViewById
import org.androidannotations.annotations.WindowFeature

@EActivity
@WindowFeature(Window.FEATURE_NO_TITLE)
open class AddClientDialog : AbstractBottomSheetDialog() {

    @ViewById(R.id.dialog_title)
    lateinit var mDialogTitle: TextView

    @ViewById(R.id.client_name)
    lateinit var clientNameEdit: EditText

    @ViewById(R.id.client_address)
    lateinit var clientAddressEdit: EditText

    @ViewById(R.id.client_phone_number)
    lateinit var clientPhoneNumberEdit: EditText

    @ViewById(R.id.contact_person)
    lateinit var contactPersonEdit: EditText

    @ViewById(R.id.price_type)
    lateinit var radioPriceType: RadioGroup

    @ViewById(R.id.add_client_error_message)
    lateinit var addClientErrorMessage: TextView

    @Bean
    lateinit var clientService: ClientService
    @InstanceState
    lateinit var validationError: String

    /**
     * The key is a radio button id, which equals the price type's index in the list; the value is
     * that type's code.
     */
    private val idForPriceTypes: MutableMap<Int, String> = HashMap()

    @Bean
    lateinit var mPriceTypeDAO: PriceTypeDAO

    @AfterViews
    fun afterViews() {
        setAttrOfDialogToBottom(window)
        mDialogTitle.setText(R.string.new_client)

        val priceTypes = mPriceTypeDAO.priceTypes

        for (i in priceTypes.indices) {
            val priceType = priceTypes[i]
            val priceTypeCode = priceType.code

            idForPriceTypes[i] = priceTypeCode

            val button = RadioButton(this)
            button.text = priceType.name
            // Using the index as the view id is what lets addClient find the code from
            // checkedRadioButtonId. For example, checking the third button gives id 2, which maps
            // to the third price type's code.
            button.id = i

            button.textSize = 18f
            button.setTextColor(getResColor(R.color.title_text_color))

            radioPriceType.addView(button)

            // Checking the first button means a type is selected by default. With no price types,
            // nothing is checked, checkedRadioButtonId is -1, and the code passed on is null.
            if (i == 0)
                button.isChecked = true
        }

        radioPriceType.isActivated = true
    }

    @Click(R.id.cancel_button)
    fun cancel() {
        finish()
    }

    @Click(R.id.add_client_button)
    fun addClient() {
        try {
            if (TextUtils.isEmpty(clientNameEdit.text.toString()))
                // The name is the only required field, and its error text comes from the
                // instance-state field validationError.
                clientNameEdit.error = validationError
            else {
                val address = clientAddressEdit.text.toString()
                val checkId = radioPriceType.checkedRadioButtonId

                val newClient = clientService.createClient(
                        clientNameEdit.text.toString(),
                        if (address.isEmpty()) getString(R.string.without_naming) else address,
                        clientPhoneNumberEdit.text.toString(),
                        contactPersonEdit.text.toString(),
                        idForPriceTypes[checkId])

                logEvent("clients_add_button")
                // The launching intent is reused as the result, so its existing extras go back to
                // the caller along with the new client.
                intent.putExtra(NEW_CLIENT_KEY, newClient)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } catch (e: RuntimeException) {
            // Both exception types are handled the same way, so after either failure the user can
            // retry or cancel.
            CrashesUtils.logException(e)
            addClientErrorMessage.visibility = View.VISIBLE
        } catch (e: SQLException) {
            CrashesUtils.logException(e)
            addClientErrorMessage.visibility = View.VISIBLE
        }
    }

    companion object {
        const val NEW_CLIENT_KEY = "NEW_CLIENT_KEY"
    }
}
