package album.extra.features;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens Wikipedia's search for an album title in the browser.
 */
public class FindOnWikipedia {
	public static void findAlbum(Context context, String title) {
		// Uri.encode turns spaces into %20: "Blue Harbor" becomes Blue%20Harbor.
		Uri search = Uri.parse("https://en.wikipedia.org/w/index.php?search=" + Uri.encode(title));
		context.startActivity(new Intent(Intent.ACTION_VIEW, search));
	}
}
