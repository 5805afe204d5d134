/*
 * Computes the default delivery date as today plus a day count taken from the app's default shared
 * preferences.
 */
package kz.bravevan.agent.service;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;

import kz.bravevan.agent.utils.Formats;

public class DefaultDeliveryDayService {

    public Date getDeliveryDay(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 1 when the key is absent, giving tomorrow. Adding to DAY_OF_MONTH carries
        // across month ends, so the 31st plus 1 gives the 1st of the next month.
        Integer deliveryDays = preferences.getInt("default_delivery_date", 1);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Formats.getToday());
        calendar.add(Calendar.DAY_OF_MONTH, deliveryDays);
        return calendar.getTime();
    }

}
