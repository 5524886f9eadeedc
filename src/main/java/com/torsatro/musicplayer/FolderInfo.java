/*
 * Holds one folder of songs and the square thumbnail shown for it, and the whole object is
 * serialized when the folder list is saved or put into an intent. defineType needs songs to be
 * filled first: it sets type, and for mixed folders it also sets title. generateBitmap then uses
 * that type when it chooses between embedded album art and the default icons. The transient bitmap
 * travels as PNG bytes through writeObject and readObject, and getNextFolder uses id to walk
 * MainAct.folders.
 */
package com.torsatro.musicplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import my.activities.MainAct;

@SuppressWarnings("serial")
public class FolderInfo implements Serializable{
	
	public static enum FolderType{
		ALBUM,
		MEDLEY
	}
	
	FolderType type;
	public List<SongInfo> songs;
	public String title;
	public String name;
	public transient Bitmap bitmap;
	/**
	 * Side length in pixels of the thumbnail; every scaled bitmap uses it for both width and
	 * height.
	 */
	int size = 100;
	/**
	 * Position of this folder in MainAct.folders, which getNextFolder uses to find the following
	 * entry.
	 */
	int id;
	
    public FolderInfo(String fileName, int number, int size) {
		name = fileName;
		title = " ";
		this.songs = new ArrayList<SongInfo>();
		bitmap=null;
		id = number;
		this.size = size;
	}
    
    
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public void generateBitmap(Context context){
    	
    	// Only ALBUM folders try the artwork embedded in the first song. Any exception here is
    	// logged, and the bitmap keeps whatever it held before.
    	if(type==FolderType.ALBUM){
			try{
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
					MediaMetadataRetriever metaDataRetriver = new MediaMetadataRetriever();
				    metaDataRetriver.setDataSource(songs.get(0).songData);
				    byte[] artwork = metaDataRetriver.getEmbeddedPicture();
				    if (artwork != null){
				    	bitmap = BitmapFactory.decodeByteArray(artwork, 0, artwork.length);
				    	bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
				    }
				}
			}
			catch(Exception e){Log.i("folder", "metaDataRetriver exception");}
		}
    	
    	// Each existing file replaces the previous result, embedded art included, so the last
    	// existing name in this order wins. For example, if both image.jpg and cover.jpg exist,
    	// cover.jpg is kept.
    	fileToBitmap("/images.jpg");
		fileToBitmap("/image.jpg");
		fileToBitmap("/album.jpg");
		fileToBitmap("/cover.jpg");
    	

		if (bitmap != null){//TODO better size fixing algorithm
			bitmap = Bitmap.createScaledBitmap(bitmap, size,size, false);
		}
		else{
			// With no named image found, the first name that FileFilter accepts for ".jpeg" is
			// tried, then for ".jpg". The default icon is reached only inside the ".jpg" branch,
			// when the directory listing is not null.
			File f = new File(songs.get(0).songData);
			String fileExtension = ".jpeg";
			FileFilter imageFilter = new FileFilter(fileExtension);
			File directory = new File(f.getParent());
			String[] listOfImageFiles = directory.list(imageFilter);
			if(listOfImageFiles!=null && listOfImageFiles.length > 0) fileToBitmap("/"+listOfImageFiles[0]);
			
			f = new File(songs.get(0).songData);
			fileExtension = ".jpg";
			imageFilter = new FileFilter(fileExtension);
			directory = new File(f.getParent());
			listOfImageFiles = directory.list(imageFilter);
			if(listOfImageFiles!=null){
				if(listOfImageFiles.length > 0) fileToBitmap("/"+listOfImageFiles[0]);
				
				
				if (bitmap != null){//TODO better size fixing algorithm
					bitmap = Bitmap.createScaledBitmap(bitmap, size,size, false);
				}
				else{
					// The fallback icon depends on type: album_icon for ALBUM, folder_icon for
					// MEDLEY.
					if(type==FolderType.ALBUM)
						bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.album_icon);
					else
						bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder_icon);
					
					if(bitmap!=null)
						bitmap = Bitmap.createScaledBitmap(bitmap, size,size, false);
				}
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void fileToBitmap(String end){
		File f = new File(songs.get(0).songData);
		File newFile = new File(f.getParent() + end);
		if(newFile.exists()){
			BitmapFactory.Options o = new BitmapFactory.Options();
	        // If decoding runs out of memory, bitmap is set to null instead of the error
	        // propagating.
	        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        try {  bitmap = BitmapFactory.decodeFile(newFile.getAbsolutePath(), o); }
	        catch (OutOfMemoryError e) {bitmap = null;} 
		}
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
        // The order is the non-transient fields, then a presence flag, then the raw PNG bytes with
        // no length prefix. readObject must read in this same order.
        out.defaultWriteObject();

        if(bitmap != null){
	        out.writeBoolean(true);
	        ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        // PNG is lossless, so the quality argument of 0 is ignored.
	        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
	        byte[] buf = stream.toByteArray();
	        out.write(buf, 0, buf.length);
        }else{
        	out.writeBoolean(false);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        
        // Because there is no length prefix, every byte left in the stream is taken as image data,
        // up to the point where read returns -1.
        if(in.readBoolean()){
	        ByteArrayOutputStream oStream = new ByteArrayOutputStream();
	        int next = in.read();
	        while (next > -1){
	            oStream.write(next);
	            next = in.read();
	        }
	
	        byte[] imageRaw = oStream.toByteArray();
	        bitmap = BitmapFactory.decodeByteArray(imageRaw, 0, imageRaw.length);
        }
    }
    
	/**
	 * Requires a non-empty songs list, since songs.get(0) is read first. The type becomes ALBUM
	 * only when there are two or more songs and every one shares the first song's album, and that
	 * album is not "<unknown>". An ALBUM folder keeps the title " " set by the constructor; any
	 * other outcome takes the name of the first song's directory.
	 */
	public void defineType(){
		File f = new File(songs.get(0).songData);
		
		if(songs.size()<2){
			type = FolderType.MEDLEY;
			title = f.getParentFile().getName();
		}
		else{
			type = FolderType.MEDLEY;
			String album = songs.get(0).songAlbum;
			if(!album.equals("<unknown>")){
				for(int i=1;i<songs.size();i++){
					// A null song or null album returns at once, leaving type as MEDLEY and title
					// unchanged.
					if(songs.get(i)==null||songs.get(i).songAlbum==null) return;
					if( !songs.get(i).songAlbum.equals(album)){
						title = f.getParentFile().getName();
						return;
					}
				}
				type = FolderType.ALBUM;
			}
			else
				title = f.getParentFile().getName();
		}
	}
	
	public FolderInfo getNextFolder(){
		// Wraps around: with three folders, id 2 would give index 3, so folder 0 is returned
		// instead.
		if(id+1>=MainAct.folders.size())
			return MainAct.folders.get(0);
		return MainAct.folders.get(id+1);
	}
	
	public String toString(){
		// For example "Rock - 12 songs".
		return name+ " - "+songs.size()+" songs";
	}
}
