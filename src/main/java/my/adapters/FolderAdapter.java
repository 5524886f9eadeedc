package my.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.musicplayer.FolderInfo;
import com.torsatro.musicplayer.R;

import java.util.ArrayList;

/**
 * One row per folder: its cover or icon, its title and its song count.
 */
public class FolderAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FolderInfo> folders;

	public FolderAdapter(Context context, ArrayList<FolderInfo> folders) {
		this.context = context;
		// MainAct hands null when no songs were found, which shows an empty list.
		this.folders = folders == null ? new ArrayList<FolderInfo>() : folders;
	}

	@Override
	public int getCount() {
		// Never null: the constructor swaps a null list for an empty one.
		return folders.size();
	}

	/**
	 * Returns the FolderInfo itself, since MainAct's context menu casts getItemAtPosition to it.
	 */
	@Override
	public Object getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when a rescan reorders folders.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, so every view below is set on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.folder_row, parent, false);
		}
		// The count line passes folder.songs.size() as the format argument of R.string.songs.
		FolderInfo folder = folders.get(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.folder_cover);
		if (folder.bitmap != null) {
			cover.setImageBitmap(folder.bitmap);
		} else {
			// Needed even for a reused row, which would otherwise keep the previous folder's
			// cover.
			cover.setImageResource(R.drawable.folder_icon);
		}
		((TextView) convertView.findViewById(R.id.folder_title)).setText(folder.title);
		((TextView) convertView.findViewById(R.id.folder_count))
				.setText(context.getString(R.string.songs, folder.songs.size()));
		return convertView;
	}
}
