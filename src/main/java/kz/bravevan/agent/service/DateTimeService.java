package kz.bravevan.agent.service;

import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.EBean;

/**
 * Time checks for the settings services. Times of day are given in seconds from midnight, for
 * example 28800 for 08:00, and are compared with the device's local time.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DateTimeService {

    /**
     * True when the current time of day lies between start and end, both included.
     */
    public boolean isNowBetween(Integer startSeconds, Integer endSeconds) {
        Calendar now = Calendar.getInstance();
        int nowSeconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        return nowSeconds >= startSeconds && nowSeconds <= endSeconds;
    }

    /**
     * True when the date lies more than the given number of seconds in the past.
     */
    public boolean isDateBeforeSeconds(Date date, Integer seconds) {
        return date.getTime() < System.currentTimeMillis() - seconds * 1000L;
    }

    /**
     * True while the given number of days since the date has not yet passed.
     */
    public boolean isDateAfterDays(Date date, Integer days) {
        Calendar limit = Calendar.getInstance();
        limit.setTime(date);
        limit.add(Calendar.DAY_OF_YEAR, days);
        return limit.getTime().after(new Date());
    }
}
