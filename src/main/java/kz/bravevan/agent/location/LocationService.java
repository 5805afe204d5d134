/*
 * Starts location tracking from the stored GPS settings. registerOrUpdate reads those settings,
 * initialises the location service that the factory returns, and then attaches the document and
 * route listeners to it.
 */
package kz.bravevan.agent.location;

import kz.bravevan.agent.location.listeners.DocumentLocationListener;
import kz.bravevan.agent.location.listeners.RouteLocationListener;
import kz.bravevan.agent.location.types.LocationServiceFactory;
import kz.bravevan.agent.service.settings.GPSSettingsService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class LocationService {

    @Bean
    GPSSettingsService gpsSettingsService;

    @Bean
    LocationServiceFactory locationServiceFactory;

    @Bean
    DocumentLocationListener documentLocationListener;

    @Bean
    RouteLocationListener routeLocationListener;

    /**
     * init has to run before the register calls, because the chain registers the listeners on
     * whatever init returns. Each call reads the settings again, so calling it after the settings
     * change reapplies them.
     */
    public void registerOrUpdate() {
        locationServiceFactory
                .getLocationService()
                .init(gpsSettingsService.readSettings())
                .register(documentLocationListener)
                .register(routeLocationListener);
    }
}
