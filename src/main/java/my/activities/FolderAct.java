/*
 * Shows the songs of one folder and starts playback of a tapped song. The folder comes in as the
 * serializable "folder" extra and is reread in onNewIntent and onResume. A tap passes that folder
 * and the tapped position, as "tack_num", to PlayerServ, which is then started and bound.
 */
package my.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torsatro.musicplayer.FolderInfo;
import com.torsatro.musicplayer.PlayerServ;
import com.torsatro.musicplayer.R;

import my.adapters.SongAdapter;

public class FolderAct extends MusicAct implements AdapterView.OnItemClickListener {
	/**
	 * Static so that MusicAct's stop handler can redraw these rows after it clears the playing
	 * marker.
	 */
	public static ListView listView;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens MainAct and finishes this activity, and the key event still goes on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, MainAct.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, because MusicAct.onCreate looks up the
		// control buttons in it.
		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.mainListView);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("folder", "onNewIntent");
		// setIntent keeps getIntent current, so onResume, which reads the extra again, shows the
		// same folder.
		setIntent(intent);
		folder = (FolderInfo) intent.getExtras().getSerializable("folder");
		listView.setAdapter(new SongAdapter(this, folder.songs));
		listView.setOnItemClickListener(this);
		listView.invalidateViews();
		Log.i("folder", folder.name);
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		folder = (FolderInfo) getIntent().getExtras().getSerializable("folder");
		listView.setAdapter(new SongAdapter(this, folder.songs));
		listView.setOnItemClickListener(this);
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
		Intent i = new Intent(this, PlayerServ.class);
		i.putExtra("folder", folder);
		// The adapter is built from folder.songs, so the row position is also the track index in
		// that list.
		i.putExtra("tack_num", position);
		// The pause icon is set before the service connects, and onServiceConnected later resets
		// it from the service's real state.
		btPlay.setBackgroundResource(R.drawable.pause);
		isPlaying = true;
		startService(i);
		bindService(i, connection, BIND_AUTO_CREATE);
	}
}
