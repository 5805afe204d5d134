package kz.bravevan.agent.filters;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// in this class we make decimal input masks
public class DecimalDigitsInputFilter implements InputFilter {

    private Pattern mPattern;

    /**
     * Quantifier bounds are the arguments. For example, (5, 2) gives up to 5 digits before the
     * point and up to 2 after.
     */
    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        mPattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," +
                digitsAfterZero + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {

        // The text the field would hold after the edit (dest with source spliced in) is matched.
        // Returning "" rejects the edit, and null keeps it unchanged.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        Matcher matcher = mPattern.matcher(result);
        if (!matcher.matches()) {
            return "";
        }

        return null;
    }
}
