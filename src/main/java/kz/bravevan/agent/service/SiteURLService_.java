/*
 * Singleton wrapper for SiteURLService. The first getInstance_ call creates it on the application
 * context and fills in the inherited site URL and application fields; every later call returns
 * that instance.
 */
package kz.bravevan.agent.service;

import android.content.Context;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SiteURLService_ extends SiteURLService {

    private Context context_;

    private Object rootFragment_;

    private static SiteURLService_ instance_;

    private SiteURLService_(Context context) {
        context_ = context;
    }

    private SiteURLService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static SiteURLService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SiteURLService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The URL comes from the site_uri string resource and is read only once, when the
        // singleton is created.
        mSiteUrl = context_.getResources().getString(R.string.site_uri);
        application = AdvanceAgentApplication_.getInstance();
    }

}
