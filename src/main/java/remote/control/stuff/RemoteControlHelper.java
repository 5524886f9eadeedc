package remote.control.stuff;

import android.media.AudioManager;

/**
 * Registers the remote control client with the system.
 */
public class RemoteControlHelper {
	@SuppressWarnings("deprecation")
	public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat client) {
		// A deprecated call; the client takes effect only once registered here.
		audioManager.registerRemoteControlClient(client);
	}
}
