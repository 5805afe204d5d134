/*
 * Edit-text preference that stores its value as an int in shared preferences while the dialog
 * works with text. Reads turn the stored int into a string, and writes parse the text back to an
 * int.
 */
package kz.bravevan.agent.prefs;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

import kz.bravevan.agent.R;

public class IntEditTextPreference extends EditTextPreference {

    public IntEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IntEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntEditTextPreference(Context context) {
        super(context);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // The caller's default is ignored. When nothing is stored, the port default from resources
        // is used, so an unset value shows as that integer's text.
        Resources resources = getContext().getResources();
        int defValue = resources.getInteger(R.integer.pref_ftp_port_default);
        return String.valueOf(getPersistedInt(defValue));
    }

    /**
     * Text that is not a whole number, such as "" or "21a", is not stored.
     */
    @Override
    protected boolean persistString(String value) {
        try {
            return persistInt(Integer.valueOf(value));
        } catch (NumberFormatException e) {
            return false;
        }
    }

}
