/*
 * Builds the site address by filling the resource template's "{}" with the caller's utm source and
 * appending the app version name, either as text or as a parsed Uri.
 */
package kz.bravevan.agent.service

import android.net.Uri
import kz.bravevan.agent.AdvanceAgentApplication
import kz.bravevan.agent.R
import org.androidannotations.annotations.App
import org.androidannotations.annotations.EBean
import org.androidannotations.annotations.res.StringRes

@EBean
open class SiteURLService {

    companion object {
        const val APP_REQUEST = "app_request"
        const val APP = "app"
    }

    @App
    lateinit var application: AdvanceAgentApplication

    @StringRes(R.string.site_uri)
    lateinit var mSiteUrl: String

    // Substitutes the utm source into the "{}" placeholder and appends the app version
    fun getSiteUriString(utmSource: String): String {
        // Every "{}" is replaced, and the version name is appended with no separator.
        return mSiteUrl.replace("{}", utmSource) + application.getVersionName()
    }

    fun getSiteUri(utmSource: String): Uri {
        return Uri.parse(getSiteUriString(utmSource))
    }

}
