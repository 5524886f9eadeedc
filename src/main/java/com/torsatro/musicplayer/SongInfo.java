/*
 * Serializable metadata for one song, ordered by the file path in songData.
 */
package com.torsatro.musicplayer;

import java.io.Serializable;

public class SongInfo implements Comparable<SongInfo>, Serializable {

	public String songTitle= "";
	public String songArtist= "";
	public String songData= "";
	public String isChecked = "false";
	public String songDisplayName= "";
	public String songYear= "<unknown>";
	public String songAlbum = "";
	public String songNumber = "1";

	
	public SongInfo() { }
	/**
	 * If either songData, or o itself, is null, the exception is swallowed and the two songs
	 * compare as equal.
	 */
	public int compareTo(SongInfo o) {
		int ret = 0;
		try{
			ret = this.songData.compareTo(o.songData);
		}
		catch(Exception e){}
		return ret;
	}

}
