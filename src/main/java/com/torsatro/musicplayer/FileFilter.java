package com.torsatro.musicplayer;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that end with the given extension, such as ".jpg".
 */
public class FileFilter implements FilenameFilter {
	private String extension;

	public FileFilter(String extension) {
		this.extension = extension;
	}

	@Override
	public boolean accept(File dir, String name) {
		// Case matters: with ".mp3", a file named SONG.MP3 is not accepted.
		return name.endsWith(extension);
	}
}
