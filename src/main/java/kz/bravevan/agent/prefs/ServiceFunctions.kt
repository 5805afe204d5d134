/*
 * A preference screen that offers three service actions: wiping stored data, loading a backup and
 * unloading a backup. Each click opens a yes/no dialog under its own request code. The matching
 * result handler reads the dialog's boolean extra and acts only when the result is RESULT_OK and
 * the answer is yes: it either clears the database or starts the load or unload screen. The backup
 * entries are hidden while the saved agent name equals the default name.
 */
package kz.bravevan.agent.prefs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.Preference.OnPreferenceClickListener
import androidx.preference.PreferenceManager
import kz.bravevan.agent.R
import kz.bravevan.agent.activity.BaseActivity
import kz.bravevan.agent.activity.exchange.LoadBackUpActivity_
import kz.bravevan.agent.activity.exchange.UnLoadBackUpActivity_
import kz.bravevan.agent.db.DBHelper
import kz.bravevan.agent.dialogs.YesNoDialog_
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.OnActivityResult
import org.androidannotations.annotations.res.StringRes

open class ServiceFunctions: AbstractPreferenceFragment(), OnPreferenceClickListener {

    companion object {
        const val KEY_CLEAR_ALL = "clear_all"
        const val KEY_LOAD_BACK_UP = "load_back_up"
        const val KEY_UNLOAD_BACK_UP = "unload_back_up"
        const val CLEAR_ALL_RESULT = 106
        const val LOAD_BACKUP_RESULT = 107
        const val UNLOAD_BACKUP_RESULT = 108
    }

    private lateinit var mCurrentAgentName: String

    @Bean
    lateinit var dbHelper: DBHelper

    @StringRes(R.string.main_logo_text)
    lateinit var mDefaultAgentName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.service_functions)
        // Each !! makes onCreate throw if the XML resource lacks that key.
        preferenceScreen.findPreference<Preference>(KEY_CLEAR_ALL)!!.onPreferenceClickListener = this
        val unloadBackupPreference = preferenceScreen.findPreference<Preference>(KEY_UNLOAD_BACK_UP)
        val loadBackupPreference = preferenceScreen.findPreference<Preference>(KEY_LOAD_BACK_UP)
        unloadBackupPreference!!.onPreferenceClickListener = this
        loadBackupPreference!!.onPreferenceClickListener = this
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity().baseContext)
        // When no "agent_name" is stored, the default name is returned, so the backup entries
        // start out hidden.
        mCurrentAgentName = sharedPreferences.getString("agent_name", mDefaultAgentName)!!
        // Backup functions are hidden while the default agent is selected
        if (mCurrentAgentName == mDefaultAgentName) {
            unloadBackupPreference.isVisible = false
            loadBackupPreference.isVisible = false
        }
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference.key) {
            KEY_CLEAR_ALL -> {
                YesNoDialog_
                    .intent(this)
                    .mTitle(R.string.cleaning_word)
                    .mText(R.string.documents_deleting_warning)
                    .startForResult(CLEAR_ALL_RESULT)
            }
            KEY_LOAD_BACK_UP -> {
                YesNoDialog_
                    .intent(this)
                    .mTitle(R.string.loading_db)
                    .mText(R.string.load_backup_warning)
                    .startForResult(LOAD_BACKUP_RESULT)
            }
            KEY_UNLOAD_BACK_UP -> {
                YesNoDialog_
                    .intent(this)
                    .mTitle(R.string.unloading_db)
                    .mText(R.string.unload_backup_warning)
                    .startForResult(UNLOAD_BACKUP_RESULT)
            }
        }
        // Returning false leaves the click unconsumed, so the preference's default click handling
        // still runs.
        return false
    }

    @OnActivityResult(CLEAR_ALL_RESULT)
    fun resultClearAllQuestion(resultCode: Int, data: Intent?) {
        // A cancelled dialog, a missing intent or a missing extra all lead to no action, because
        // the extra defaults to false.
        if (resultCode == Activity.RESULT_OK) {
            data?.let {
                val result = getBooleanFromExtras(data, "YES_NO_DIALOG_RESULT", false)
                if (result) {
                    // clearData is called synchronously between the two progress calls, so the
                    // progress stays shown for the whole wipe.
                    showProgress(R.string.cleaning_word)
                    dbHelper.clearData()
                    (activity as BaseActivity).logEvent("service_functions_clear_all")
                    hideProgress(R.string.cleaning_complete)
                }
            }
        }
    }

    @OnActivityResult(LOAD_BACKUP_RESULT)
    fun loadBackUpQuestion(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            data?.let {
                val result = getBooleanFromExtras(data, "YES_NO_DIALOG_RESULT", false)
                if (result) {
                    // The screen is started without a request code, so no result comes back to
                    // this fragment.
                    LoadBackUpActivity_.intent(this).start()
                }
            }
        }
    }

    @OnActivityResult(UNLOAD_BACKUP_RESULT)
    fun unloadBackUpQuestion(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            data?.let {
                val result = getBooleanFromExtras(data, "YES_NO_DIALOG_RESULT", false)
                if (result) {
                    UnLoadBackUpActivity_.intent(this).start()
                }
            }
        }
    }

}
