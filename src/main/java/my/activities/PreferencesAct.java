package my.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.torsatro.musicplayer.R;

/**
 * Settings: "auto_refreshing" makes MainAct rescan the songs at every start.
 */
public class PreferencesAct extends PreferenceActivity {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The resource-based call is deprecated but still builds the screen from
		// R.xml.preferences.
		addPreferencesFromResource(R.xml.preferences);
	}
}
