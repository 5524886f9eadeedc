/*
 * Robolectric tests of the main screen, each starting from StartedApp's fresh copy of the music
 * folder. They check how songs become folder rows and when the saved list is reused, the options
 * and context menus, the rate screen shown on leaving, the server message dialog and where the
 * control bar sits. Tests that need the network start the HTTP server from Phone.serve and stop it
 * in finally, so later tests find no server.
 */
package my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;
import com.torsatro.musicplayer.FolderInfo;
import com.torsatro.musicplayer.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import phone.MediaStoreProvider;
import phone.Phone;

public class MainActTest extends StartedApp {
	/**
	 * Expected centre colours: the first album's own cover, the icon an artist-and-album folder
	 * without an image gets, the icon the mixtape folder gets, and the cover the server returns.
	 */
	private static final int RED_COVER = 0xD02030, ALBUM_ICON = 0x1E63C8, FOLDER_ICON = 0xE0A020, SERVER_COVER = 0x20B0A0;

	@Test
	public void firstStartGroupsSongsByFolder() throws Exception {
		MainAct main = launch();
		// Each song folder in the copied music becomes one row, in the order asserted below.
		assertEquals(3, list(main).getAdapter().getCount());
		FolderInfo album = (FolderInfo) list(main).getItemAtPosition(0);
		assertEquals("The Tides - Blue Harbor", album.title);
		assertEquals(3, album.songs.size());
		// Only the first folder has its own image; the other two show different icons, as the next
		// checks show.
		assertColour(RED_COVER, album.bitmap);
		FolderInfo medley = (FolderInfo) list(main).getItemAtPosition(1);
		assertEquals("mixtape", medley.title);
		assertColour(FOLDER_ICON, medley.bitmap);
		FolderInfo noImage = (FolderInfo) list(main).getItemAtPosition(2);
		assertEquals("Mara Lin - Night Roads", noImage.title);
		assertColour(ALBUM_ICON, noImage.bitmap);
		// A first start that finds songs shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noSongsGiveAToastAndAnEmptyList() throws Exception {
		// Points the media store at an empty folder, so this start finds no songs.
		MediaStoreProvider.register(tmp.newFolder("empty"));
		MainAct main = launch();
		assertEquals(main.getString(R.string.no_songs_found), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(main).getAdapter().getCount());
		// Pressing play with no songs has no assertion after it: the test passes as long as
		// nothing throws.
		main.findViewById(R.id.play).performClick();
		Phone.runSystem();
	}

	@Test
	public void nextStartReadsTheSavedListUnlessAutoRefreshing() throws Exception {
		// A full start and teardown first, so the next launch can read a saved list; the folder
		// added afterwards shows up only once auto_refreshing forces a rescan, taking the count
		// from 3 to 4.
		Phone.launch().pause().stop().destroy();
		addSongFolder();
		MainAct main = launch();
		assertEquals(3, list(main).getAdapter().getCount());
		assertColour(RED_COVER, ((FolderInfo) list(main).getItemAtPosition(0)).bitmap);
		// commit writes the preference synchronously, so the launch below already sees it.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("auto_refreshing", true).commit();
		assertEquals(4, list(launch()).getAdapter().getCount());
	}

	private void addSongFolder() throws Exception {
		new File(music, "zz-late").mkdir();
		// The new folder holds a copy of a playable song, so a rescan finds four folders.
		Files.copy(new File(music, "mixtape/a-summer-rain.mp3").toPath(), new File(music, "zz-late/late.mp3").toPath());
	}

	@Test
	public void menuRefreshesOpensSettingsAndRates() throws Exception {
		MainAct main = launch();
		// The folder is added after launch, so only the refresh menu item can raise the count from
		// 3 to 4.
		addSongFolder();
		shadowOf(main).clickMenuItem(R.id.menu_refresh_songs);
		assertEquals(4, list(main).getAdapter().getCount());
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(PreferencesAct.class.getName(), settings.getComponent().getClassName());
		PreferencesAct preferences = Robolectric.buildActivity(PreferencesAct.class, settings).setup().get();
		// A fresh install has auto_refreshing unchecked.
		assertFalse(((CheckBoxPreference) preferences.findPreference("auto_refreshing")).isChecked());
		shadowOf(main).clickMenuItem(R.id.menu_rate);
		assertEquals("market://details?id=com.torsatro.musicplayer", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void coverSizeFlipsAlsoOnAStartWithSavedFolders() throws Exception {
		// Tearing down a first start makes this launch use the saved folders, which must flip size
		// too.
		Phone.launch().pause().stop().destroy();
		MainAct main = launch();
		int width = main.getWindow().getDecorView().getWidth();
		shadowOf(main).clickMenuItem(R.id.menu_change_cover_size);
		// Each click flips the cover width between a seventh and a third of the window width; in a
		// 480-pixel window that is 68 and then 160.
		assertEquals(width / 7, MainAct.folders.get(0).bitmap.getWidth());
		shadowOf(main).clickMenuItem(R.id.menu_change_cover_size);
		assertEquals(width / 3, MainAct.folders.get(0).bitmap.getWidth());
	}

	@Test
	public void contextMenuDownloadsACoverOrSaysThereIsNone() throws Exception {
		HttpServer server = Phone.serve();
		try {
			MainAct main = launch();
			// Row 2, item 0 asks the server for the Night Roads cover; the file is written into
			// that folder and replaces the row's icon.
			chooseFromContextMenu(main, 2, 0);
			assertTrue(new File(music, "night-roads/cover.jpg").exists());
			assertColour(SERVER_COVER, MainAct.folders.get(2).bitmap);
			// The server has no mixtape cover, so the no_cover toast names the folder and its icon
			// stays.
			chooseFromContextMenu(main, 1, 0);
			assertEquals(main.getString(R.string.no_cover) + ": mixtape", ShadowToast.getTextOfLatestToast());
			assertColour(FOLDER_ICON, MainAct.folders.get(1).bitmap);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void contextMenuFindsTheAlbumOnWikipedia() throws Exception {
		MainAct main = launch();
		chooseFromContextMenu(main, 0, 1);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Uri.encode turns each space of the title into %20, while the hyphens stay as they are.
		assertEquals("https://en.wikipedia.org/w/index.php?search=The%20Tides%20-%20Blue%20Harbor", browser.getDataString());
	}

	private static void chooseFromContextMenu(MainAct main, int row, int item) {
		// The row's context menu is opened before the item is chosen, then the main looper is
		// idled so posted UI work such as toasts runs.
		list(main).showContextMenuForChild(list(main).getChildAt(row));
		main.onContextItemSelected(new RoboMenuItem(item));
		idle();
	}

	@Test
	public void leavingOpensTheRateScreen() throws Exception {
		Phone.launch().pause().stop().destroy();
		// Leaving MainAct starts RateActivity, whose intent is read from the application's shadow.
		Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());
		RateActivity screen = Robolectric.buildActivity(RateActivity.class, rate).setup().get();
		screen.findViewById(R.id.rate).performClick();
		assertEquals("market://details?id=com.torsatro.musicplayer", shadowOf(screen).getNextStartedActivity().getDataString());
		// One click on rate both starts the store intent and finishes the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void serverMessageShowsInADialogOnlyWhenThereIsOne() throws Exception {
		launch();
		// With no server the worker's request fails and no dialog appears; the sleep gives that
		// thread time before idle runs anything it posted.
		Thread.sleep(500);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		HttpServer server = Phone.serve();
		try {
			launch();
			// Polls up to 40 times at 50 ms, about two seconds, for the worker thread to post the
			// dialog.
			for (int i = 0; i < 40 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
				Thread.sleep(50);
				idle();
			}
			// The file's text is trimmed, matching the trim ServerDialog applies to the reply.
			String message = new String(Files.readAllBytes(new File("stubs/server/message.txt").toPath())).trim();
			assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void loadedBannerMovesTheControlBarAboveIt() throws Exception {
		View bar = launch().findViewById(R.id.view_control_buttons);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bar.getLayoutParams();
		// A rule value of 0 means unset, so once the banner loads the bar sits above the ad view
		// and no longer sticks to the parent's bottom.
		assertEquals(R.id.adView, params.getRules()[RelativeLayout.ABOVE]);
		assertEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
	}
}
