/*
 * Requests and abandons the music stream's audio focus for one MusicFocusable, and turns
 * AudioManager's focus-change callbacks into that interface's two calls. The helper passes itself
 * as the listener, so focus must be abandoned through the same instance that requested it.
 */
package com.torsatro.musicplayer;

import android.content.Context;
import android.media.AudioManager;

import remote.control.stuff.MusicFocusable;

/**
 * Asks AudioManager for the music stream's focus and passes focus changes on to the player.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	AudioManager mAudioManager;
	MusicFocusable mFocusable;

	public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
		mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mFocusable = focusable;
	}

	@SuppressWarnings("deprecation")
	public boolean requestFocus() {
		// Any answer other than AUDIOFOCUS_REQUEST_GRANTED yields false, so callers can treat a
		// refused request as no focus.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
				mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	@SuppressWarnings("deprecation")
	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				mFocusable.onGainedAudioFocus();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			// A transient loss is handled like a permanent one: the player is told it may not duck
			// and must go quiet.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				mFocusable.onLostAudioFocus(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				mFocusable.onLostAudioFocus(true);
				break;
			// Other focus codes are ignored, so the player is not told anything for them.
			default:
				break;
		}
	}
}
