/*
 * Stand-in for the phone's media store, which Robolectric does not have: a ContentProvider under
 * the authority "media". Each query scans the music folder for .mp3 files, reads their ID3 tags
 * and length with mp3agic, keeps them in an in-memory SQLite table with the MediaStore.Audio.Media
 * columns that the app asks for, and answers with the app's own projection, selection and sort
 * order. It tells ShadowMediaPlayer the length of each file that it can read; one that it cannot
 * read is listed by its file name, as a phone lists it, and does not play.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MediaStoreProvider extends ContentProvider {
	private static File musicDir;
	private SQLiteDatabase db;

	/**
	 * Puts the media store on the phone, holding the songs below the given folder.
	 */
	public static void register(File dir) {
		musicDir = dir.getAbsoluteFile();
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (" + Media.DISPLAY_NAME + " TEXT, " + Media.ARTIST + " TEXT, " + Media.DATA
				+ " TEXT, " + Media.TITLE + " TEXT, " + Media.YEAR + " TEXT, " + Media.ALBUM + " TEXT, " + Media.TRACK
				+ " TEXT, " + Media.IS_MUSIC + " INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Ignores the uri and rescans the folder on each query; the phone's store answers each uri
		// from its own table.
		db.delete("audio", null, null);
		scan(musicDir, db);
		return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
	}

	private static void scan(File dir, SQLiteDatabase db) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				scan(file, db);
			}
			if (!name.endsWith(".mp3")) {
				continue;
			}
			ContentValues row = new ContentValues();
			row.put(Media.DISPLAY_NAME, name);
			row.put(Media.DATA, file.getPath());
			row.put(Media.TITLE, name.substring(0, name.length() - 4));
			row.put(Media.ARTIST, "<unknown>");
			row.put(Media.ALBUM, "<unknown>");
			row.put(Media.IS_MUSIC, 1);
			try {
				Mp3File mp3 = new Mp3File(file);
				ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
				if (tag != null) {
					putTag(row, Media.TITLE, tag.getTitle());
					putTag(row, Media.ARTIST, tag.getArtist());
					putTag(row, Media.ALBUM, tag.getAlbum());
					putTag(row, Media.YEAR, tag.getYear());
					putTag(row, Media.TRACK, tag.getTrack());
				}
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
						new ShadowMediaPlayer.MediaInfo((int) mp3.getLengthInMilliseconds(), 0));
			} catch (Exception e) {
				// Not an mp3 that can be read: listed by its name alone.
			}
			db.insert("audio", null, row);
		}
	}

	private static void putTag(ContentValues row, String column, String value) {
		if (value != null && !value.isEmpty()) {
			row.put(column, value);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The phone's store accepts inserts, deletes and updates; this one throws on all three.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
