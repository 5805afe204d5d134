package kz.bravevan.agent.filters;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// in this class we make decimal input masks
public class DecimalDigitsInputFilter implements InputFilter {

    private Pattern mPattern;

    /**
     * Quantifier bounds are each argument minus one. For example, (5, 2) gives up to 4 digits
     * before the point and up to 1 after.
     */
    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," +
                (digitsAfterZero - 1) + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {

        // Only the text already in the field (dest) is matched, and source is not inspected.
        // Returning "" rejects the edit, and null keeps it unchanged.
        Matcher matcher = mPattern.matcher(dest);
        if (!matcher.matches()) {
            return "";
        }

        return null;
    }
}
