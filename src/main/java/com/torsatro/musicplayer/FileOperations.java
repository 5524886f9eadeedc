/*
 * Saves the folder list to a private app file with Java object serialization and reads it back
 * under the same name. Neither method throws: write errors are only printed, and the loader
 * reports any failure by returning null.
 */
package com.torsatro.musicplayer;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class FileOperations {
	public static String FILENAME = "folders";
	
	public static void saveFolders(Context c, ArrayList<FolderInfo> folders){
		// A null or empty list writes nothing, so any file saved earlier is left as it was.
		if(folders==null||folders.size()==0) return;
		try {
			FileOutputStream fos;
			fos = c.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(folders);
			oos.close();
		} 
		catch (IOException e) {e.printStackTrace();}
	}
	
	
	@SuppressWarnings("unchecked")
	public static ArrayList<FolderInfo> loadFolders(Context c){
		ArrayList<FolderInfo> ret;
		try {
			FileInputStream fis;
			fis = c.openFileInput(FILENAME);
			ObjectInputStream ois = new ObjectInputStream(fis);
			ret = (ArrayList<FolderInfo>) ois.readObject();
			ois.close();
		} 
		catch (IOException e) {
			// A missing file ends up here as well, because openFileInput throws
			// FileNotFoundException, which is an IOException.
			Log.i("folder", "file loading IOException");
			return null;
		} 
		catch (ClassNotFoundException e) {
			Log.i("folder", "file loading ClassNotFound");
			e.printStackTrace();
			return null;}
		
		
		if(ret!=null) Log.i("folder", "file loaded"); else Log.i("folder", "file loaded null");
		return ret;
	}
	
}
