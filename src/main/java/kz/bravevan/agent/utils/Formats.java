/*
 * Shared date and number formatting in the Russian locale, plus day arithmetic on the default
 * calendar. Each date format is one static instance reused by all callers. clearDate underlies
 * getToday and getTomorrow, and formatForToday compares against getToday to choose between two
 * formats.
 */
package kz.bravevan.agent.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class Formats {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", getRuLocale());
    public static final SimpleDateFormat DATE_FORMAT_WITH_MONTH = new SimpleDateFormat("dd MMM yyyy", getRuLocale());
    public static final SimpleDateFormat DATE_FORMAT_WITH_TIME = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", getRuLocale());
    public static final SimpleDateFormat DATE_FORMAT_TIME = new SimpleDateFormat("dd MMMM yyyy, HH:mm", getRuLocale());
    public static final SimpleDateFormat DATE_FORMAT_TODAY = new SimpleDateFormat("HH:mm", getRuLocale());
    public static final SimpleDateFormat DATE_FORMAT_NOT_TODAY = new SimpleDateFormat("dd MMM HH:mm", getRuLocale());
    public static final SimpleDateFormat DATE_FORMAT_HMDMY = new SimpleDateFormat("HH:mm | dd MMMM yyyy", getRuLocale());

    /**
     * Always uses '.' as the decimal separator, whatever the device locale, with at most two
     * fraction digits, no trailing zeros and no grouping: 3.10 prints "3.1", 3.0 prints "3", and
     * 1234.5 prints "1234.5".
     */
    public static DecimalFormat BALANCE_FORMAT;
    static {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        BALANCE_FORMAT = new DecimalFormat("#.##",symbols);
    }

    public static Date getToday(){
        return clearDate(Calendar.getInstance().getTime());
    }
    public static Date getTomorrow(){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        return clearDate(calendar.getTime());
    }
    /**
     * Subtracts each time field in turn to reach local midnight of the same day. For 14:35:20.500,
     * minutes take it to 14:00:20.500, hours to 00:00:20.500, seconds to 00:00:00.500, and
     * milliseconds to 00:00:00.000.
     */
    public static Date clearDate(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MINUTE, -cal.get(Calendar.MINUTE));
        cal.add(Calendar.HOUR,-cal.get(Calendar.HOUR_OF_DAY));
        cal.add(Calendar.SECOND,-cal.get(Calendar.SECOND));
        cal.add(Calendar.MILLISECOND,-cal.get(Calendar.MILLISECOND));
        return cal.getTime();
    }

    public static Date getGMTDate() {
        return new Date(System.currentTimeMillis());
    }

    public static String currentYear() {
        Calendar cal = Calendar.getInstance();
        return String.valueOf(cal.get(Calendar.YEAR));
    }

    /**
     * Anything before today's midnight gets day, month and time; everything else, including future
     * dates, shows only the time.
     */
    public static String formatForToday(Date date){
        if(date.before(getToday())){
            return DATE_FORMAT_NOT_TODAY.format(date);
        }else{
            return DATE_FORMAT_TODAY.format(date);
        }
    }


    public static Locale getRuLocale() {
        return new Locale("ru", "RU");
    }
    /**
     * Adds one calendar day and keeps the time of day, unlike getTomorrow, which also resets it to
     * midnight.
     */
    public static Date getOneDayMore(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime();
    }
}
