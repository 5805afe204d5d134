/*
 * Turns numbers and dates into display strings and back. Prices and balances are rounded half-up
 * to two decimals through BigDecimal, then printed with a dot as decimal separator and, for
 * prices, space-grouped thousands, optionally followed by the application's currency symbol. Date
 * helpers parse and format through three shared static patterns (short day-first, date-only for
 * queries, SQL timestamp) and build day and month boundaries in the default time zone. The double
 * and String overloads delegate to the BigDecimal ones, so the rounding rule lives in one place.
 */
package kz.bravevan.agent.service;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kz.bravevan.agent.AdvanceAgentApplication;
import kz.bravevan.agent.db.models.UnitModel;
import kz.bravevan.agent.utils.CrashesUtils;
import kz.bravevan.agent.utils.Formats;

public class FormatterService {

    AdvanceAgentApplication application;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");

    private static SimpleDateFormat formatForQuery = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Parses 24-hour timestamps; getDateFromSqlFormat is its only user.
     */
    private static SimpleDateFormat formatFromSql = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static DecimalFormat PRICE_FORMAT;
    private static DecimalFormat BALANCE_FORMAT;

    private static DecimalFormat COEFFICIENT_FORMAT;

    static {
        // The separators are fixed instead of taken from the device locale, so the output is the
        // same everywhere: a dot for decimals and a plain space for thousands.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(' ');

        // Shows at most two fraction digits and none when they are zero, so 1234567.5 prints as 1
        // 234 567.5 and 10.00 prints as 10.
        FormatterService.PRICE_FORMAT = new DecimalFormat("#.##", symbols);
        FormatterService.PRICE_FORMAT.setGroupingSize(3);
        FormatterService.PRICE_FORMAT.setGroupingUsed(true);

        FormatterService.BALANCE_FORMAT = new DecimalFormat("#.##", symbols);

        // There is no grouping here, so a coefficient of 1234.5 stays 1234.5.
        FormatterService.COEFFICIENT_FORMAT = new DecimalFormat("#.##", symbols);
    }

    /**
     * Throws NumberFormatException for text that is not a number. The value then goes through the
     * double overload, so it is rounded like any other price.
     */
    public String getPriceFormatWithCurrency(String price) {
        return this.getPriceFormat(Double.parseDouble(price)) + " " + this.getCurrency();
    }

    public String getPriceFormatWithCurrency(BigDecimal price) {
        return this.getPriceFormat(price) + " " + this.getCurrency();
    }

    public String getPriceFormatWithCurrency(double price) {
        return this.getPriceFormat(price) + " " + this.getCurrency();
    }

    public String getPriceFormat(BigDecimal price) {
        // Rounding to two places half-up happens here, before the double conversion, so a price of
        // 2.005 becomes 2.01.
        BigDecimal priceFloat = price.setScale(2, BigDecimal.ROUND_HALF_UP);
        return FormatterService.PRICE_FORMAT.format(priceFloat.doubleValue());
    }

    public String getCoefficientFormat(BigDecimal balance) {
        BigDecimal balanceFloat = balance.setScale(2, BigDecimal.ROUND_HALF_UP);
        return FormatterService.COEFFICIENT_FORMAT.format(balanceFloat.doubleValue());
    }

    /**
     * Uses the grouped price pattern, not a balance pattern, and appends the unit name after a
     * space. With a null unit the text still ends in that space: 1500 with no unit gives "1 500 ".
     */
    public String getBalanceFormat(BigDecimal balance, UnitModel unitModel) {
        BigDecimal balanceFloat = balance.setScale(2, BigDecimal.ROUND_HALF_UP);
        return String.format("%s %s",
                FormatterService.PRICE_FORMAT.format(balanceFloat.doubleValue()),
                unitModel != null ? unitModel.getName() : ""
        );
    }

    public String getBalanceFormat(double balance, UnitModel unitModel) {
        // BigDecimal.valueOf takes the double's shortest decimal text, so 0.1 stays 0.1 instead of
        // its long binary expansion.
        return this.getBalanceFormat(BigDecimal.valueOf(balance), unitModel);
    }

    public String getPriceFormat(double price) {
        return this.getPriceFormat(BigDecimal.valueOf(price));
    }

    /**
     * Drops the grouping spaces, so 1234567.5 comes back as 1234567.5.
     */
    public String getPriceFormatWOSpaces(double price) {
        return this.getPriceFormat(price).replace(" ", "");
    }

    public String getPriceFormatWOSpaces(BigDecimal price) {
        return this.getPriceFormat(price).replace(" ", "");
    }

    /**
     * Returns ₸ for the one literal name checked first. Otherwise the configured value is treated
     * as an ISO 4217 code and Currency supplies its symbol for the default locale. Any failure,
     * such as a value that is not a known code, falls back to the raw configured string.
     */
    public String getCurrency() {
        try {
            if ("тенге".equals(application.getCurrency())) {
                return "₸";
            }
            Currency currency = Currency.getInstance(application.getCurrency());
            return currency.getSymbol();
        } catch (Exception e) {
            return application.getCurrency();
        }
    }

    // Picks the plural form (one / few / many) by the last digits of the count
    public String fixNumerical(int count, String... labels) {
        // Any count whose last two digits are 10 to 19 takes the third form, so 12 gives labels[2]
        // even though it ends in 2.
        if ((count % 100) / 10 == 1) {
            return String.format(Locale.getDefault(), "%d %s", count, labels[2]);
        }

        // Otherwise the last digit decides: 21 gives labels[0], 23 gives labels[1], and 25 or 0
        // gives labels[2]. labels must hold the three forms in that order. A negative count has a
        // negative remainder, so it always falls to labels[2].
        switch (count % 10) {
            case 1:
                return String.format(Locale.getDefault(), "%d %s", count, labels[0]);
            case 2:
            case 3:
            case 4:
                return String.format(Locale.getDefault(), "%d %s", count, labels[1]);
            default:
                return String.format(Locale.getDefault(), "%d %s", count, labels[2]);
        }
    }

    /**
     * Same rule for long counts. The cast is lossless because the remainder lies between -9 and 9.
     */
    public String fixNumerical(long count, String... labels) {
        if ((count % 100) / 10 == 1) {
            return String.format(Locale.getDefault(), "%d %s", count, labels[2]);
        }

        switch ((int) (count % 10)) {
            case 1:
                return String.format(Locale.getDefault(), "%d %s", count, labels[0]);
            case 2:
            case 3:
            case 4:
                return String.format(Locale.getDefault(), "%d %s", count, labels[1]);
            default:
                return String.format(Locale.getDefault(), "%d %s", count, labels[2]);
        }
    }

    /**
     * Reads the day-first pattern with a two-digit year and throws ParseException when the text
     * does not match.
     */
    public Date getDateFormat(String date) throws ParseException {
        return dateFormat.parse(date);
    }

    public String getDateFormat(Date date) {
        return dateFormat.format(date);
    }

    /**
     * Gives a date-only yyyy-MM-dd string in the default time zone and drops the time of day. A
     * null date yields null.
     */
    public String getDateFormatForQuery(Date date) throws ParseException {
        if (date == null) return null;
        return formatForQuery.format(date);
    }

    /**
     * Text that cannot be parsed is logged and replaced by the current time, so a ParseException
     * never reaches the caller.
     */
    public Date getDateFromSqlFormat(String date) {
        try {
            return formatFromSql.parse(date);
        } catch (ParseException e) {
            CrashesUtils.logException(e);
            return new Date();
        }
    }

    /**
     * Uses the shared date-with-time pattern from Formats. A null date yields null.
     */
    public String getDateFormatForXml(Date date) {
        if (date == null) return null;
        return Formats.DATE_FORMAT_WITH_TIME.format(date);
    }

    /**
     * Subtracts whole calendar days from now and keeps the current time of day. A negative
     * argument moves forward in time.
     */
    public Date getCoupleDaysAgoDate(int days) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTime();
    }

    /**
     * Each field is subtracted by its own current value, which leaves local midnight of the same
     * day. For 14:35:20.500 that means minus 35 minutes, 14 hours, 20 seconds and 500 ms.
     * clearDate repeats the same steps.
     */
    public Date getClearedDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, -calendar.get(Calendar.MINUTE));
        calendar.add(Calendar.HOUR, -calendar.get(Calendar.HOUR_OF_DAY));
        calendar.add(Calendar.SECOND, -calendar.get(Calendar.SECOND));
        calendar.add(Calendar.MILLISECOND, -calendar.get(Calendar.MILLISECOND));
        return calendar.getTime();
    }

    public long getDateDifference(Date date1, Date date2) {
        // Counts whole days from date1 to date2, truncated toward zero, then takes the result
        // modulo 365. So 400 days gives 35, and the result is negative when date2 is the earlier
        // date.
        long diff = date2.getTime() - date1.getTime();
        return TimeUnit.MILLISECONDS.toDays(diff) % 365;
    }

    public Date getStartCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return this.clearDate(calendar.getTime());
    }

    public Date getStartPreviousMonth() {
        Calendar calendar = Calendar.getInstance();
        // Adding a month clamps the day into the previous month's length, and setting day 1
        // afterwards gives its first day at midnight. In January this lands on the first of
        // December of the year before.
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return this.clearDate(calendar.getTime());
    }

    public Date clearDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, -calendar.get(Calendar.MINUTE));
        calendar.add(Calendar.HOUR, -calendar.get(Calendar.HOUR_OF_DAY));
        calendar.add(Calendar.SECOND, -calendar.get(Calendar.SECOND));
        calendar.add(Calendar.MILLISECOND, -calendar.get(Calendar.MILLISECOND));
        return calendar.getTime();
    }
}
