package kz.bravevan.agent.location.types;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import kz.bravevan.common.response.settings.GPSSettings;

/**
 * Location updates from Android's LocationManager and its GPS provider, at the interval and
 * distance that GPSSettings gives.
 */
public class AndroidLocationService {

    private final Context context;
    private final LocationManager locationManager;
    private GPSSettings settings;

    AndroidLocationService(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Takes the settings for the registrations that follow.
     */
    public AndroidLocationService init(GPSSettings settings) {
        this.settings = settings;
        return this;
    }

    /**
     * A listener registered before is registered again with the current settings. Without the
     * location permission nothing is registered; the screens ask for it when the licence grants
     * control.
     */
    public AndroidLocationService register(LocationListener listener) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return this;
        }
        // Callbacks come on the main thread, since registerOrUpdate also runs from background
        // threads that have no looper.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                settings.getMinInterval(), settings.getMinDistance(), listener, Looper.getMainLooper());
        return this;
    }
}
