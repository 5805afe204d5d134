/*
 * Process-wide singleton that wires DocumentCoordinateService with the permissions singleton, the
 * GPS settings singleton and the coordinate DAO, all from the application context. Dependencies
 * are fetched in init_ on the first getInstance_ call, so those services are created then if they
 * do not exist yet.
 */
package kz.bravevan.agent.service;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.models.DocumentCoordinateModel;
import kz.bravevan.agent.service.settings.GPSSettingsService_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DocumentCoordinateService_
        extends DocumentCoordinateService {

    private Context context_;
    private Object rootFragment_;
    private static DocumentCoordinateService_ instance_;
    private DBHelper dBHelper_;

    private DocumentCoordinateService_(Context context) {
        context_ = context;
    }

    private DocumentCoordinateService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static DocumentCoordinateService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DocumentCoordinateService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        permissionsService = PermissionsService_.getInstance_(context_);
        gpsSettingsService = GPSSettingsService_.getInstance_(context_);
        dBHelper_ = OpenHelperManager.getHelper(context_, DBHelper.class);
        try {
            // On SQLException the DAO stays null, so later reads, deletes and saves would throw a
            // NullPointerException. registerEvent reaches the DAO only after its location and
            // permission checks pass. The log tag is cut to 23 characters, the length limit for
            // Android log tags.
            this.documentCoordinateDAO = dBHelper_.getDao(DocumentCoordinateModel.class);
        } catch (SQLException e) {
            Log.e("DocumentCoordinateServi", "Could not create DAO documentCoordinateDAO", e);
        }
    }

}
