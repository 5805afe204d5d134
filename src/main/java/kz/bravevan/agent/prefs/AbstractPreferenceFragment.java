/*
 * Base preference fragment that adds progress and intent-extras helpers. Progress is shown by
 * starting the ProgressBarDialog_ activity and closed by starting it again with a close extra. The
 * AndroidAnnotations subclass moves the two @UiThread methods to the main thread, while
 * hideProgressNoUIThread runs on whatever thread calls it. The preference tree is left empty for
 * subclasses to fill.
 */
package kz.bravevan.agent.prefs;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.PreferenceFragmentCompat;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

import kz.bravevan.agent.dialogs.ProgressBarDialog_;

@EFragment
public class AbstractPreferenceFragment extends PreferenceFragmentCompat {
    /**
     * Left empty so that subclasses can load their own preferences, for example from onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    /**
     * Show progress dialog with message
     * @param textMessageRes message resource id
     */
    @UiThread
    public void showProgress(int textMessageRes) {
        // The message resource id goes to the dialog as its mTitle extra.
        ProgressBarDialog_.intent(this).mTitle(textMessageRes).start();
    }

    /**
     * Close progress dialog and show a toast
     */
    @UiThread
    public void hideProgress(int messageRes) {
        // The close request is sent before the toast is shown.
        hideProgressNoUIThread();
        Toast.makeText(
            getActivity(),
            messageRes,
            Toast.LENGTH_SHORT
        ).show();
    }

    public void hideProgressNoUIThread(){
        // With CLEAR_TOP and SINGLE_TOP, an existing dialog instance in the task is brought back
        // with this intent instead of a new one being stacked. BOOLEAN_TO_CLOSE=true travels with
        // the intent for that instance to read.
        Intent progressBar=new Intent(getActivity(),ProgressBarDialog_.class);
        progressBar.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        progressBar.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        progressBar.putExtra("BOOLEAN_TO_CLOSE",true);
        startActivity(progressBar);
    }

    @SuppressWarnings("unchecked")
    protected  <T> T getDataFromExtras(Intent currentIntent,
                                                                              String key, Class<T> c) {

        // The cast is unchecked and the Class argument takes no part in it, so a stored value of
        // another type fails with ClassCastException where the caller uses it.
        return (T) currentIntent.getExtras().getSerializable(key);
    }

    protected  Boolean getBooleanFromExtras(Intent currentIntent, String key, boolean defValue) {

        // Returns defValue when the key is missing from the extras.
        return currentIntent.getExtras().getBoolean(key, defValue);
    }
}
