/*
 * Base activity for the player screens. It wires the play, stop, next, previous and shuffle
 * buttons and a banner ad to PlayerServ. It binds to the service in onResume and unbinds in
 * onPause. Subclasses must set their layout before calling super.onCreate, because the buttons are
 * looked up there. playerService, isPlaying and isBinded are shared by the connection callbacks
 * and the button handlers.
 */
package my.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torsatro.musicplayer.FolderInfo;
import com.torsatro.musicplayer.PlayerServ;
import com.torsatro.musicplayer.R;
import com.torsatro.musicplayer.RewindButton;

import my.adapters.SongAdapter;

public abstract class MusicAct extends Activity {
	/**
	 * The current folder, passed to PlayerServ whenever playback is started from here.
	 */
	public FolderInfo folder;
	ImageButton btPlay;
	RewindButton btPrev;
	RewindButton btNext;
	ImageButton btDice;
	ImageButton btStop;
	PlayerServ playerService;
	/**
	 * Local copy of the playback state that decides whether the play button plays or pauses. It is
	 * refreshed from the service on connect.
	 */
	boolean isPlaying;
	protected boolean isBinded;

	/**
	 * On connect, the play and shuffle icons are set from the service's own state.
	 */
	ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			playerService = null;
			isBinded = false;
			Log.i("folder", "connection unbinded");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			PlayerServ.PlayerBinder binder = (PlayerServ.PlayerBinder) service;
			playerService = binder.getPlayerInstance();
			isPlaying = playerService.isPlaying();
			isBinded = true;
			if (isPlaying) {
				btPlay.setBackgroundResource(R.drawable.pause);
			} else {
				btPlay.setBackgroundResource(R.drawable.buttons3);
			}
			if (playerService.isRandom) {
				btDice.setBackgroundResource(R.drawable.dice_on);
			} else {
				btDice.setBackgroundResource(R.drawable.dice_off);
			}
			Log.i("folder", "connection binded");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		btPlay = (ImageButton) findViewById(R.id.play);
		btPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Binding is asynchronous, so playerService may still be null on this press. In
				// that case play() starts the service itself.
				if (!isBinded) {
					bind();
				}
				if (!isPlaying) {
					play();
				} else {
					pause();
				}
			}

		});
		btStop = (ImageButton) findViewById(R.id.stop);
		btStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				unbind();
				Intent i = new Intent(MusicAct.this, PlayerServ.class);
				i.putExtra("folder", folder);
				i.putExtra("tack_num", 0);
				stopService(i);
				playerService = null;
				btPlay.setBackgroundResource(R.drawable.buttons3);
				// Clears the shared playing-song marker and redraws FolderAct's list, if one
				// exists, so no row stays marked.
				SongAdapter.playing_data = " ";
				if (FolderAct.listView != null) {
					FolderAct.listView.invalidateViews();
				}
			}

		});
		btNext = (RewindButton) findViewById(R.id.next);
		btNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (playerService != null) {
					playerService.next();
				}
			}

		});
		// A long press on next calls rewind(10), and a long press on prev calls rewind(-10).
		btNext.setOnLong(new Runnable() {

			@Override
			public void run() {
				Log.i("folder", "run");
				if (playerService != null) {
					playerService.rewind(10);
				}
			}
		});
		btPrev = (RewindButton) findViewById(R.id.prev);

		btPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (playerService != null) {
					playerService.prev();
				}
			}

		});
		btPrev.setOnLong(new Runnable() {
			@Override
			public void run() {
				Log.i("folder", "run");
				if (playerService != null) {
					playerService.rewind(-10);
				}
			}
		});
		btDice = (ImageButton) findViewById(R.id.dice);
		btDice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (playerService == null) {
					return;
				}
				// The shuffle flag is toggled directly on the service, and the icon follows it.
				if (playerService.isRandom == true) {
					playerService.isRandom = false;
					btDice.setBackgroundResource(R.drawable.dice_off);
				} else {
					playerService.isRandom = true;
					btDice.setBackgroundResource(R.drawable.dice_on);
				}
			}

		});
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.e("onReceive", "AD");
				LinearLayout mainLayout = (LinearLayout) findViewById(R.id.view_control_buttons);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Once an ad has loaded, the control buttons are placed above the ad view.
				lp.addRule(RelativeLayout.ABOVE, R.id.adView);
				mainLayout.setLayoutParams(lp);
			}

		});
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Paired with unbind in onPause, so the activity is bound only while it is in the
		// foreground.
		bind();
		super.onResume();
	}

	@Override
	protected void onPause() {
		unbind();
		// unbindService does not trigger onServiceDisconnected, so the reference is cleared here
		// by hand.
		playerService = null;
		super.onPause();
	}

	public void bind() {
		Log.i("mp3", "binding");
		Intent intent = new Intent(this, PlayerServ.class);
		bindService(intent, connection, BIND_AUTO_CREATE);
		// bindService is asynchronous, so this only syncs the state when a connection already
		// exists.
		if (playerService != null) {
			isPlaying = playerService.isPlaying();
		}
	}

	private void unbind() {
		// The flag guards against unbindService on a connection that is not bound, which would
		// throw IllegalArgumentException.
		if (isBinded) {
			isBinded = false;
			isPlaying = false;
			unbindService(connection);
		}
	}

	protected void pause() {
		Log.i("folder", "pause");
		if (playerService != null) {
			Log.i("folder", "pause not null");
			isPlaying = false;
			playerService.pause();
			btPlay.setBackgroundResource(R.drawable.buttons3);
		}
	}

	protected void play() {
		Log.i("folder", "play");
		// With no service or no player inside it, the service is started at track 0 of the current
		// folder and bound. If the service is already connected, the block below also calls
		// play().
		if (playerService == null || playerService.mp == null) {
			Intent intent = new Intent(this, PlayerServ.class);
			intent.putExtra("folder", folder);
			intent.putExtra("tack_num", 0);
			btPlay.setBackgroundResource(R.drawable.pause);
			isPlaying = true;
			startService(intent);
			bindService(intent, connection, BIND_AUTO_CREATE);
		}
		if (playerService != null) {
			Log.i("folder", "play not null");
			isPlaying = true;
			playerService.play();
			btPlay.setBackgroundResource(R.drawable.pause);
		}
	}
}
