/*
 * Shows a layout with two buttons that share one click handler; a tap on the rate button first
 * opens the store page for this app's own package name.
 */
package my.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.torsatro.musicplayer.R;

/**
 * Asks to rate the app when MainAct is left; either button closes the screen.
 */
public class RateActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate);
		findViewById(R.id.rate).setOnClickListener(this);
		findViewById(R.id.not_now).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the rate button starts the store intent; finish runs after any click, so not-now
		// just closes.
		if (v.getId() == R.id.rate) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		}
		finish();
	}
}
