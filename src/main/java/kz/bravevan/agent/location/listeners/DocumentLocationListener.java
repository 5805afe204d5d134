package kz.bravevan.agent.location.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import org.androidannotations.annotations.EBean;

/**
 * Keeps the latest location, which documents and visits take as their coordinates when saved.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DocumentLocationListener implements LocationListener {

    private Location latestLocation;

    /**
     * Null until the first location has come.
     */
    public Location getLatestLocation() {
        return latestLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        latestLocation = location;
    }

    /**
     * The three callbacks below are abstract on older Android versions, so they are given here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
