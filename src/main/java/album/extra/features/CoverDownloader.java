package album.extra.features;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.torsatro.musicplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import server.ServerDialog;

/**
 * Fetches a folder's cover from the cover server and saves it as the folder's cover.jpg.
 */
public class CoverDownloader {
	/**
	 * Returns once the fetch is over, since MainAct rescans right after; the fetch itself runs on a
	 * worker thread, as Android refuses network on the main thread.
	 */
	public static void downloadCover(Context context, String title, final String folderPath) {
		// Uri.encode escapes the title, so spaces and slashes cannot break the file name part of
		// the address.
		final String url = context.getString(R.string.cover_url) + Uri.encode(title) + ".jpg";
		// A one-element array, since the Runnable can only capture a final local; join below makes
		// the worker's write visible here.
		final boolean[] saved = { false };
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] image = ServerDialog.fetch(url);
					// Any reply but HTTP 200 gives null, so the old cover stays and the toast
					// below is shown.
					if (image == null) {
						return;
					}
					FileOutputStream out = new FileOutputStream(new File(folderPath, "cover.jpg"));
					out.write(image);
					out.close();
					saved[0] = true;
				} catch (IOException e) {
					Log.i("cover", "cover download failed: " + e);
				}
			}
		});
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			// An interrupt ends the wait early; the flag is set again for the caller.
			Thread.currentThread().interrupt();
		}
		if (!saved[0]) {
			Toast.makeText(context, context.getString(R.string.no_cover) + ": " + title, Toast.LENGTH_LONG).show();
		}
	}
}
