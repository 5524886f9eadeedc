package remote.control.stuff;

import android.app.PendingIntent;
import android.media.RemoteControlClient;

/**
 * The lock screen's remote control client, which sends its buttons to the given media-button
 * intent; PlayerServ sets its state and metadata.
 */
@SuppressWarnings("deprecation")
public class RemoteControlClientCompat extends RemoteControlClient {
	public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
		// Presses on the lock-screen controls are sent through this PendingIntent.
		super(mediaButtonIntent);
	}
}
