/*
 * Builds the list of music folders and opens one in FolderAct when it is tapped. Songs come from a
 * MediaStore query, are sorted, and are grouped into FolderInfo objects by their parent directory.
 * The folders are then saved through FileOperations; on start they are loaded from there unless
 * the "auto_refreshing" preference forces a rescan. The menus trigger a rescan, open settings or
 * the store page, or toggle the cover size. Cover actions on a long-pressed folder are offered
 * through the context menu.
 */
package my.activities;

import album.extra.features.CoverDownloader;
import album.extra.features.FindOnWikipedia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.torsatro.musicplayer.FileOperations;
import com.torsatro.musicplayer.FolderInfo;
import com.torsatro.musicplayer.R;
import com.torsatro.musicplayer.SongInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import my.adapters.FolderAdapter;

import server.ServerDialog;

public class MainAct extends MusicAct implements AdapterView.OnItemClickListener {
	/**
	 * Static and shared by every instance. bindFolders rebuilds it, and it stays null when nothing
	 * was loaded or scanned.
	 */
	public static ArrayList<FolderInfo> folders = null;
	FolderInfo contextSelectedFolder;
	ListView listView;
	private ArrayList<SongInfo> songs = null;
	/**
	 * The screen width is divided by this value to get the cover size, and getCoverRatio
	 * overwrites it from preferences.
	 */
	int coverRatio = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.mainListView);
		songs = new ArrayList<SongInfo>();
		// With auto refresh on, the songs are always rescanned. Otherwise the saved list is
		// loaded, and a rescan happens only if none was saved.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("auto_refreshing", false)) {
			refreshSongs();
		} else {
			folders = FileOperations.loadFolders(this);
			if (folders == null) {
				refreshSongs();
			}
		}
		if (folders != null && folders.size() > 0) {
			// The first folder becomes the default, so MusicAct's play button has something to
			// play before any folder is chosen.
			folder = folders.get(0);
		} else {
			Toast.makeText(this, getString(R.string.no_songs_found), Toast.LENGTH_LONG).show();
		}
		registerForContextMenu(listView);
		new ServerDialog(this);
		// super.onCreate comes after setContentView, because MusicAct.onCreate looks up the
		// control buttons in that layout.
		super.onCreate(savedInstanceState);
	}

	private void refreshSongs() {
		Log.i("folder", "refreshing folders");
		// This order is required, because bindFolders groups the songs list that bindAllSongs
		// fills. An empty result is not saved.
		bindAllSongs();
		bindFolders();
		if (folders != null && folders.size() > 0) {
			FileOperations.saveFolders(this, folders);
		}
	}

	@Override
	protected void onResume() {
		// The adapter is rebuilt on every resume, and folders may still be null here.
		listView.setAdapter(new FolderAdapter(this, folders));
		listView.setOnItemClickListener(this);
		super.onResume();
	}

	@SuppressLint("NewApi")
	public void bindFolders() {
		WindowManager w = getWindowManager();
		int measuredWidth;
		// Display.getSize needs API 13, so older devices use the deprecated getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			w.getDefaultDisplay().getSize(size);
			measuredWidth = size.x;
		} else {
			Display d = w.getDefaultDisplay();
			measuredWidth = d.getWidth();
		}
		// Returning here leaves the folders list from the previous scan or load in place.
		if (songs == null || songs.isEmpty()) {
			Toast.makeText(this, getString(R.string.no_songs_found), Toast.LENGTH_LONG).show();
			return;
		}

		int ratio = getCoverRatio();
		folders = new ArrayList<FolderInfo>();
		FolderInfo folder = null;
		// The placeholder never equals a real parent path, so the first song always opens a new
		// folder.
		String prevParent = " ";
		for (SongInfo song : songs) {
			File file = new File(song.songData);
			// Only consecutive songs with the same parent are grouped. The order from the sort in
			// bindAllSongs therefore decides whether a directory yields one folder or several.
			if (!prevParent.equals(file.getParent())) {
				// A folder is finished, with its type and bitmap, only when the next folder
				// starts. The last one is finished after the loop.
				if (folder != null) {
					folder.defineType();
					folder.generateBitmap(this);
				}
				// folders.size() before the add equals the new folder's index. The cover size is
				// the width over the ratio, so a 1080-wide screen with ratio 3 gives 360.
				folder = new FolderInfo(file.getParent(), folders.size(), measuredWidth / ratio);
				folders.add(folder);
				// The title comes from the first song of the folder.
				folder.title = song.songArtist + " - " + song.songAlbum;
			}
			folder.songs.add(song);
			prevParent = file.getParent();
		}
		if (folder != null) {
			folder.defineType();
			folder.generateBitmap(this);
		}
	}

	private int getCoverRatio() {
		// Falls back to 3 when no ratio has been stored yet.
		coverRatio = getSharedPreferences("ratio", MODE_PRIVATE).getInt("cover", 3);
		return coverRatio;
	}

	public void bindAllSongs() {
		Cursor cursor = null; // the media Cursor
		final String[] columns = { MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.YEAR,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TRACK };
		final String where = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		try {
			final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			// Results are sorted by title. The getString indexes below follow the order of the
			// columns array.
			cursor =
					getBaseContext().getContentResolver().query(uri, columns, where, null,
							MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
			if (cursor != null) {
				// songs is replaced only when the query returns a cursor. A null cursor keeps the
				// previous list.
				songs = new ArrayList<SongInfo>(cursor.getCount());
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					final SongInfo s = new SongInfo();
					s.songDisplayName = cursor.getString(0);
					s.songArtist = cursor.getString(1);
					s.songData = cursor.getString(2);
					s.songTitle = cursor.getString(3);
					s.songYear = cursor.getString(4);
					s.songAlbum = cursor.getString(5);
					s.songNumber = cursor.getString(6);
					songs.add(s);
					Log.i("mp3", s.songTitle + " " + s.songNumber);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				Log.i("mp3", Integer.toString(songs.size()) + " songs");
			}
		}
		if (songs != null) {
			// The sort uses SongInfo's natural order, which decides the grouping in bindFolders.
			Collections.sort(songs);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		startActivity(new Intent(this, RateActivity.class));
		showInter();
	}

	private void showInter() {
		// loadAd works asynchronously, so the ad is shown from the listener once it has loaded.
		final InterstitialAd inter = new InterstitialAd(this);
		inter.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		inter.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (inter.isLoaded()) {
					inter.show();
				}
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		inter.loadAd(adRequest);
		System.out.println("rekl");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Below API 10 no items are added, and contextSelectedFolder stays as it was.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			ListView lv = (ListView) v;
			AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			contextSelectedFolder = (FolderInfo) lv.getItemAtPosition(acmi.position);
			menu.setHeaderTitle("Album features (experimental)");
			// Item ids 0 and 1 are matched by the switch in onContextItemSelected.
			menu.add(0, 0, 0, "Download cover");
			menu.add(0, 1, 0, "Find on Wikipedia");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int menuItemIndex = item.getItemId();
		switch (menuItemIndex) {
			case 0:
				CoverDownloader.downloadCover(this, contextSelectedFolder.title, contextSelectedFolder.name);
				// A rescan rebuilds every FolderInfo and its bitmap, and a new adapter shows the
				// result.
				refreshSongs();
				listView.setAdapter(new FolderAdapter(this, folders));
				break;
			case 1:
				FindOnWikipedia.findAlbum(this, contextSelectedFolder.title);
				break;
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == R.id.menu_refresh_songs) {
			refreshSongs();
			listView.setAdapter(new FolderAdapter(this, folders));
		}
		if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, PreferencesAct.class));
		}
		if (item.getItemId() == R.id.menu_rate) {
			// A market URI for this package opens the store page for the app.
			String url = "market://details?id=" + getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
		if (item.getItemId() == R.id.menu_change_cover_size) {
			// Toggles the stored ratio between 7 and 3; any other stored value becomes 7.
			if (getCoverRatio() == 7) {
				coverRatio = 3;
			} else {
				coverRatio = 7;
			}
			SharedPreferences prefs = getSharedPreferences("ratio", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("cover", coverRatio);
			editor.commit();
			// The cover size is fixed when each FolderInfo is built, so a new ratio takes effect
			// only after a rescan rebuilds the folders.
			refreshSongs();
			listView.setAdapter(new FolderAdapter(this, folders));
			registerForContextMenu(listView);
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Log.i("mp3", "onClick");
		Intent intent = new Intent(this, FolderAct.class);
		// The adapter wraps the same folders list, so the position indexes it directly.
		intent.putExtra("folder", folders.get(position));
		startActivity(intent);
	}
}
