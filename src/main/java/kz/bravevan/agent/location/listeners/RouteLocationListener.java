package kz.bravevan.agent.location.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.Date;

import kz.bravevan.agent.service.DocumentCoordinateService;
import kz.bravevan.agent.service.settings.GPSSettingsService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Records route points: within the tracking hours of GPSSettings, at most one point per route
 * interval.
 */
@EBean(scope = EBean.Scope.Singleton)
public class RouteLocationListener implements LocationListener {

    @Bean
    GPSSettingsService gpsSettingsService;

    @Bean
    DocumentCoordinateService documentCoordinateService;

    /**
     * Null until the first point is recorded, so the first location in the tracking hours is.
     */
    private Date lastRouteDate;

    @Override
    public void onLocationChanged(Location location) {
        if (gpsSettingsService.isTimeInWorkTimeInterval() && gpsSettingsService.isLastOutsideOfInterval(lastRouteDate)) {
            documentCoordinateService.registerRouteEvent(location, gpsSettingsService.readSettings());
            lastRouteDate = new Date();
        }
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
