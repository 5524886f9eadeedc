package remote.control.stuff;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Lets the media buttons (headset, lock screen) reach MusicIntentReceiver.
 */
public class MediaButtonHelper {
	@SuppressWarnings("deprecation")
	public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
		// A deprecated call that sends media-button broadcasts to the given component.
		audioManager.registerMediaButtonEventReceiver(receiver);
	}
}
