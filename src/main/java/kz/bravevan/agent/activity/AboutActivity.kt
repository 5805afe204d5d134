package kz.bravevan.agent.activity

import android.content.Intent
import android.widget.TextView
import kz.bravevan.agent.service.SiteURLService
import kz.bravevan.agent.utils.Formats

open class AboutActivity : BaseActivity() {

    lateinit var mVersionTextView: TextView

    lateinit var mCopyrightTextView: TextView

    lateinit var siteURLService: SiteURLService;

    lateinit var mVersion: String

    lateinit var mCopyright: String

    /**
     * Every lateinit field must be set before this runs or Kotlin throws; each "{}" is replaced,
     * so "v{}" with version 1.2 reads "v1.2".
     */
    fun afterViews() {
        mVersionTextView.text = mVersion.replace("{}", application.versionName);
        mCopyrightTextView.text = mCopyright.replace("{}", Formats.currentYear())
    }

    fun goToSite() {
        startActivity(Intent(Intent.ACTION_VIEW).setData(siteURLService.getSiteUri("app")))
    }

}
