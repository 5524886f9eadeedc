package my.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torsatro.musicplayer.R;
import com.torsatro.musicplayer.SongInfo;

import java.util.List;

/**
 * One row per song with its title and artist; the row of the playing file is highlighted.
 */
public class SongAdapter extends ArrayAdapter<SongInfo> {
	/**
	 * Set by PlayerServ whenever a song starts; MusicAct's stop sets playing_data to " ".
	 */
	public static int playing_track_num;
	/**
	 * A single space, a value no file path takes, so no row is highlighted before anything plays.
	 */
	public static String playing_data = " ";

	public SongAdapter(Context context, List<SongInfo> songs) {
		super(context, R.layout.song_row, songs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row gets its background set every time, so an old highlight never lingers.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.song_row, parent, false);
		}
		// The highlight compares file paths, not positions, so the right row lights up in
		// whichever folder is shown.
		SongInfo song = getItem(position);
		((TextView) convertView.findViewById(R.id.song_title)).setText(song.songTitle);
		((TextView) convertView.findViewById(R.id.song_artist)).setText(song.songArtist);
		// A deep blue, under which the theme's light text stays readable.
		convertView.setBackgroundColor(song.songData.equals(playing_data) ? Color.rgb(13, 71, 161) : Color.TRANSPARENT);
		return convertView;
	}
}
