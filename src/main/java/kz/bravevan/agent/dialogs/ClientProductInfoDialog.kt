/*
 * Reuses InfoDialog's behaviour unchanged, binding it only to the client products info layout and
 * hiding the window title.
 */
package kz.bravevan.agent.dialogs

import android.view.Window
import kz.bravevan.agent.R
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.WindowFeature

@EActivity(R.layout.dialog_client_products_info)
@WindowFeature(Window.FEATURE_NO_TITLE)
open class ClientProductInfoDialog : InfoDialog()
