package my.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;

import com.torsatro.musicplayer.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.MediaStoreProvider;
import phone.Phone;

/**
 * Puts a copy of stubs/music on the phone for each test, and starts the app as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedApp {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A new copy for each test, so a test may change or add files freely.
	 */
	File music;

	@Before
	public void putMusicOnPhone() throws IOException {
		music = tmp.newFolder("music");
		Path from = Path.of("stubs/music");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				// walk gives the root first, which is skipped because music already exists; each
				// folder comes before its files, so folders are made before being filled.
				if (!file.equals(from)) {
					Files.copy(file, music.toPath().resolve(from.relativize(file)));
				}
			}
		}
		// Points the app's song lookup at this copy.
		MediaStoreProvider.register(music);
	}

	MainAct launch() throws ClassNotFoundException {
		return (MainAct) Phone.launch().get();
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.mainListView);
	}

	/** Checks the colour in the middle of a bitmap, which tells the solid images apart (JPEG shifts it a little). */
	static void assertColour(int expected, Bitmap bitmap) {
		// The middle pixel is used, since solid fixture images are one colour there.
		int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// Compares blue, green and red (shifts 0, 8, 16), each within 7; alpha is not checked.
		// E.g. 0xD02030 accepts 0xCD2535.
		for (int shift = 0; shift < 24; shift += 8) {
			assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 8);
		}
	}

	static void assertColour(int expected, android.view.View view) {
		// The view's background must be a BitmapDrawable, or the cast throws.
		assertColour(expected, ((BitmapDrawable) view.getBackground()).getBitmap());
	}

	static void idle() {
		// Runs the main-looper tasks that are due now.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
