package server;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.torsatro.musicplayer.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the app's message from the server on a worker thread and shows it in a dialog; no
 * server, an error or an empty reply shows nothing.
 */
public class ServerDialog {
	public ServerDialog(final Activity activity) {
		final String url = activity.getString(R.string.server_url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Final so the UI Runnable below can capture it; each path of the try assigns it
				// once.
				final String message;
				try {
					byte[] reply = fetch(url);
					// A missing file or a whitespace-only reply trims to length 0 and shows no
					// dialog.
					message = reply == null ? "" : new String(reply, "UTF-8").trim();
				} catch (IOException e) {
					Log.i("server", "no server message: " + e);
					return;
				}
				if (message.length() == 0) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The reply can arrive after the activity began closing; then no dialog is
						// shown.
						if (!activity.isFinishing()) {
							new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The whole body of a server reply, or null when the server has no such file. Blocks, so it is
	 * for worker threads only.
	 */
	public static byte[] fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Every status but 200, 404 included, gives null; getResponseCode throws IOException
			// when no server answers.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			// read gives -1 at the end of the body, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toByteArray();
		} finally {
			// Runs on every exit, the null return and a thrown IOException included.
			connection.disconnect();
		}
	}
}
