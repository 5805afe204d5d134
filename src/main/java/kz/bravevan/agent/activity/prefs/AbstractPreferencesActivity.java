/*
 * Base screen for preference pages: onCreate puts the fragment from fragment() into container(),
 * and afterViews, once views are bound, writes title() into mTitle unless title() returns 0.
 */
package kz.bravevan.agent.activity.prefs;

import android.os.Bundle;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;

public abstract class AbstractPreferencesActivity extends BaseActivity {
	TextView mTitle;

	/**
	 * A title of 0 skips setText, so the title text from the layout stays.
	 */
	public void afterViews(){
    	final int title = title();
    	if(title != 0)
    		mTitle.setText(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportFragmentManager().beginTransaction()
                .replace(container(), fragment())
                .commit();
	}

	protected int container(){
    	return R.id.pref_container;
    }

	protected abstract PreferenceFragmentCompat fragment();

	protected abstract int title();
}
