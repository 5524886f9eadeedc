/*
 * The start: runs the app in Robolectric, its host here, on the phone stand-ins. It puts the media
 * store on a music folder (stubs/music, or -Dmusic=DIR), serves stubs/server, launches the app
 * twice (the first start scans, the next one reads the saved list), prints what the main screen
 * shows each time and saves a screenshot of it to target/screen.png. Not a test: the README's start
 * command runs it.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torsatro.musicplayer.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		MediaStoreProvider.register(new File(System.getProperty("music", "stubs/music")));
		HttpServer server = Phone.serve();
		try {
			for (String start : new String[] { "First start", "Next start" }) {
				ActivityController<? extends Activity> main = Phone.launch();
				Thread.sleep(500);
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println(start + ":");
				show(main.get());
				main.pause().stop().destroy();
			}
		} finally {
			server.stop(0);
		}
	}

	private static void show(Activity activity) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.mainListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.folder_title)).getText() + " ("
					+ ((TextView) row.findViewById(R.id.folder_count)).getText() + ")");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog: " + shadowOf(dialog).getMessage());
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
