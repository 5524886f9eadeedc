package remote.control.stuff;

/**
 * Told by AudioFocusHelper when the audio focus is gained or lost.
 */
public interface MusicFocusable {
	/**
	 * Called when AudioManager gives focus back after a loss.
	 */
	void onGainedAudioFocus();

	/**
	 * canDuck is true when playing on at a lower volume is allowed.
	 */
	void onLostAudioFocus(boolean canDuck);
}
