/*
 * Maps the key code of a media-button broadcast to one of PlayerServ's action strings and starts
 * the service with an explicit intent carrying that action. A missing key event, a key-up and any
 * unmapped key all return before the service is started.
 */
package remote.control.stuff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.torsatro.musicplayer.PlayerServ;

/**
 * Turns a media-button press into the matching PlayerServ action.
 */
public class MusicIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Each press sends a down and an up event; only the down acts.
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		String action;
		switch (event.getKeyCode()) {
			// The headset hook and play/pause both toggle, so a one-button headset can pause and
			// resume.
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				action = PlayerServ.ACTION_TOGGLE_PLAYBACK;
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				action = PlayerServ.ACTION_PLAY;
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				action = PlayerServ.ACTION_PAUSE;
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				action = PlayerServ.ACTION_STOP;
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				action = PlayerServ.ACTION_NEXT;
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				action = PlayerServ.ACTION_PREVIOUS;
				break;
			// Keys with no mapping, such as volume keys, leave here without starting PlayerServ.
			default:
				return;
		}
		// The intent names PlayerServ directly and carries no data URI, only the action.
		context.startService(new Intent(action, null, context, PlayerServ.class));
	}
}
