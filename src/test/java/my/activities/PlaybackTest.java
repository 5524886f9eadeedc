/*
 * Robolectric tests of playback as a user drives it through FolderAct, MainAct, PlayerServ and the
 * media-button receiver: opening a folder, play and pause, next and prev, seeking by holding a
 * button, shuffle, stop, the foreground notification and moving past unplayable files. Steps that
 * may reach the service are followed by Phone.runSystem, and time-driven behaviour is advanced
 * with the main looper's idleFor instead of real waiting. The playing song is identified by file
 * name through SongAdapter.playing_data.
 */
package my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torsatro.musicplayer.PlayerServ;
import com.torsatro.musicplayer.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import my.adapters.SongAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;

import phone.Phone;

public class PlaybackTest extends StartedApp {
	/**
	 * Expected background colours of the play button and the dice button in each of their two
	 * states.
	 */
	private static final int PLAY = 0x2E9E3E, PAUSE = 0xE66A00, DICE_ON = 0xD81B80, DICE_OFF = 0x8A8A8A;

	/** Taps a folder on the main screen and opens the screen that it asked for. */
	private ActivityController<FolderAct> openFolder(int position) throws Exception {
		MainAct main = launch();
		// The tap only records the intent MainAct starts; that intent is read back and used to
		// build FolderAct by hand.
		shadowOf(list(main)).performItemClick(position);
		Intent open = shadowOf(main).getNextStartedActivity();
		ActivityController<FolderAct> folder = Robolectric.buildActivity(FolderAct.class, open).setup();
		Phone.runSystem();
		return folder;
	}

	private static void tapSong(FolderAct folder, int position) {
		shadowOf(list(folder)).performItemClick(position);
		Phone.runSystem();
	}

	private static String playing() {
		// playing_data holds a full path and only the file name is compared; after a stop it is a
		// single space.
		return new File(SongAdapter.playing_data).getName();
	}

	@Test
	public void folderListsItsSongsAndBackReturnsToMain() throws Exception {
		FolderAct folder = openFolder(0).get();
		assertEquals(3, list(folder).getCount());
		assertEquals("Low Tide", song(folder, 0));
		assertEquals("Lighthouse", song(folder, 1));
		assertEquals("Sea Fog", song(folder, 2));
		// Back starts MainAct explicitly and finishes the folder screen.
		folder.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainAct.class.getName(), shadowOf(folder).getNextStartedActivity().getComponent().getClassName());
		assertTrue(folder.isFinishing());
	}

	private static String song(FolderAct folder, int position) {
		return ((com.torsatro.musicplayer.SongInfo) list(folder).getItemAtPosition(position)).songTitle;
	}

	@Test
	public void tappingASongPlaysItWithNotificationAndHighlight() throws Exception {
		FolderAct folder = openFolder(0).get();
		tapSong(folder, 1);
		PlayerServ service = Phone.service();
		assertTrue(service.isPlaying());
		assertEquals("02-lighthouse.mp3", playing());
		Notification shown = shadowOf(service).getLastForegroundNotification();
		// The notification title is the song title, a dash, then the artist.
		assertEquals("Lighthouse - The Tides", shown.extras.getString(Notification.EXTRA_TITLE));
		View row = list(folder).getAdapter().getView(1, null, list(folder));
		// The playing row gets a non-zero colour; the stop test below shows row 0 at 0 once
		// nothing plays.
		assertTrue(((ColorDrawable) row.getBackground()).getColor() != 0);
		assertColour(PAUSE, folder.findViewById(R.id.play));
	}

	@Test
	public void playButtonPausesResumesAndStartsTheFirstSong() throws Exception {
		MainAct main = launch();
		// With nothing playing, play starts the first song of the first folder; later clicks pause
		// and resume.
		main.findViewById(R.id.play).performClick();
		Phone.runSystem();
		assertEquals("01-low-tide.mp3", playing());
		assertTrue(Phone.service().isPlaying());
		main.findViewById(R.id.play).performClick();
		// The pause is checked without runSystem, so it must take effect during the click itself.
		assertFalse(Phone.service().isPlaying());
		assertColour(PLAY, main.findViewById(R.id.play));
		main.findViewById(R.id.play).performClick();
		assertTrue(Phone.service().isPlaying());
	}

	@Test
	public void nextAndPrevMoveOneSongAndHoldingSeeks() throws Exception {
		FolderAct folder = openFolder(0).get();
		tapSong(folder, 0);
		View next = folder.findViewById(R.id.next), prev = folder.findViewById(R.id.prev);
		tap(next);
		assertEquals("02-lighthouse.mp3", playing());
		tap(prev);
		tap(prev);
		assertEquals("01-low-tide.mp3", playing());
		// From near the start, one held repeat is expected to put the position between 10000 and
		// 11000 ms.
		hold(next);
		int position = Phone.service().mp.getCurrentPosition();
		assertTrue("at " + position, position >= 10000 && position < 11000);
		hold(prev);
		// Holding prev seeks back, to under 1500 ms.
		assertTrue(Phone.service().mp.getCurrentPosition() < 1500);
		hold(next);
		// Two more forward seeks run past the end of the first song, so the second one plays.
		hold(next);
		assertEquals("02-lighthouse.mp3", playing());
		// After a cancelled hold, playback keeps running: one more second of idle leaves the
		// position at 900 ms or more.
		touch(prev, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		touch(prev, MotionEvent.ACTION_CANCEL);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Phone.service().mp.getCurrentPosition() >= 900);
	}

	private static void tap(View button) {
		touch(button, MotionEvent.ACTION_DOWN);
		touch(button, MotionEvent.ACTION_UP);
		idle();
	}

	/** Holds a button long enough for one repeat (500 ms), then lets go. */
	private static void hold(View button) {
		touch(button, MotionEvent.ACTION_DOWN);
		// Advances the main looper's clock by 500 ms and runs whatever falls due in that time,
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		touch(button, MotionEvent.ACTION_UP);
		idle();
	}

	private static void touch(View button, int action) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, at coordinates 0,0 with no meta state.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
	}

	@Test
	public void diceTogglesShuffleAndStopEndsPlayback() throws Exception {
		FolderAct folder = openFolder(0).get();
		tapSong(folder, 0);
		folder.findViewById(R.id.dice).performClick();
		assertTrue(Phone.service().isRandom);
		assertColour(DICE_ON, folder.findViewById(R.id.dice));
		folder.findViewById(R.id.dice).performClick();
		assertFalse(Phone.service().isRandom);
		assertColour(DICE_OFF, folder.findViewById(R.id.dice));
		ShadowAudioManager audio = shadowOf((AudioManager) folder.getSystemService(FolderAct.AUDIO_SERVICE));
		// Focus was requested when playback began and has not been abandoned yet; stop is what
		// abandons it.
		assertNotNull(audio.getLastAudioFocusRequest());
		assertNull(audio.getLastAbandonedAudioFocusListener());
		folder.findViewById(R.id.stop).performClick();
		Phone.runSystem();
		assertNotNull(audio.getLastAbandonedAudioFocusListener());
		assertColour(PLAY, folder.findViewById(R.id.play));
		// With playing_data back to a single space no row matches, so row 0's background is
		// transparent (0).
		assertEquals(" ", SongAdapter.playing_data);
		View row = list(folder).getAdapter().getView(0, null, list(folder));
		assertEquals(0, ((ColorDrawable) row.getBackground()).getColor());
	}

	@Test
	public void songEndsPlayTheNextAcrossFoldersSkippingUnplayableFiles() throws Exception {
		// A text file named to sort between the two mixtape songs, which playback has to skip.
		Files.write(new File(music, "mixtape/a2-broken.mp3").toPath(), "not an mp3".getBytes());
		FolderAct folder = openFolder(0).get();
		tapSong(folder, 1);
		// Each 12 seconds of idle lets one song end: Lighthouse, then Sea Fog, then across into
		// mixtape, then past the broken file.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals("03-sea-fog.mp3", playing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals("a-summer-rain.mp3", playing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals("b-paper-kites.mp3", playing());
		folder.findViewById(R.id.prev).performClick();
		// Prev does not fall back onto the broken file; b-paper-kites is still the one playing.
		assertEquals("b-paper-kites.mp3", playing());
	}

	@Test
	public void nothingPlayableStopsTheService() throws Exception {
		for (File dir : music.listFiles()) {
			// Every mp3 in every folder is overwritten with text, so nothing can be played.
			for (File song : dir.listFiles((d, name) -> name.endsWith(".mp3"))) {
				Files.write(song.toPath(), "not an mp3".getBytes());
			}
		}
		FolderAct folder = openFolder(0).get();
		PlayerServ service = Phone.service();
		tapSong(folder, 0);
		// With no playable file anywhere, the service stops itself.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void tappingTheNotificationOpensThePlayingFolder() throws Exception {
		ActivityController<FolderAct> folder = openFolder(0);
		tapSong(folder.get(), 2);
		// Next from the last song of the first folder moves into mixtape, so the notification then
		// points at that folder.
		folder.get().findViewById(R.id.next).performClick();
		Phone.runSystem();
		// The notification's content intent starts an activity, which newIntent hands to the open
		// FolderAct; it then lists mixtape's two songs.
		shadowOf(Phone.service()).getLastForegroundNotification().contentIntent.send();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		folder.newIntent(open);
		assertEquals(2, list(folder.get()).getCount());
		assertEquals("Summer Rain", song(folder.get(), 0));
	}

	@Test
	public void mediaButtonsDriveTheService() throws Exception {
		FolderAct folder = openFolder(0).get();
		tapSong(folder, 0);
		press(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_DOWN);
		assertEquals("02-lighthouse.mp3", playing());
		press(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_DOWN);
		assertFalse(Phone.service().isPlaying());
		// The headset hook toggles, so from paused it resumes.
		press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN);
		assertTrue(Phone.service().isPlaying());
		press(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_UP);
		// A key-up and an unmapped key are both ignored, so the second song is still playing.
		press(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN);
		assertEquals("02-lighthouse.mp3", playing());
		press(KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.ACTION_DOWN);
		// Stop leaves the service without a player.
		assertNull(Phone.service().mp);
	}

	private static void press(int key, int action) {
		// The broadcast is expected to reach MusicIntentReceiver; idle delivers it and runSystem
		// lets the service start it asked for run.
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key));
		RuntimeEnvironment.getApplication().sendBroadcast(button);
		idle();
		Phone.runSystem();
	}
}
