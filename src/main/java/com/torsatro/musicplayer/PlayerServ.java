/*
 * Background service that plays one folder's songs through a MediaPlayer. It keeps the foreground
 * notification, the static playing fields in SongAdapter, FolderAct's list and the lock-screen
 * remote control in step with the current track. A start intent either carries an action string
 * that maps to play, pause, toggle, next, prev or stop, or carries a serialized folder and a track
 * index that begin playback. Clients bound through PlayerBinder call the same methods directly.
 * Every track's completion listener calls next(), which moves through the folder and on to the
 * following folders.
 */
package com.torsatro.musicplayer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import java.util.Random;

import my.activities.FolderAct;
import my.adapters.SongAdapter;

import remote.control.stuff.MediaButtonHelper;
import remote.control.stuff.MusicFocusable;
import remote.control.stuff.MusicIntentReceiver;
import remote.control.stuff.RemoteControlClientCompat;
import remote.control.stuff.RemoteControlHelper;

public class PlayerServ extends Service implements MusicFocusable {
	public MediaPlayer mp;
	/**
	 * One fixed id, so each startForeground call replaces the same notification instead of adding
	 * another.
	 */
	private static int notificationId = 689;
	
	FolderInfo folder;
	public static final String ACTION_TOGGLE_PLAYBACK = "com.torsatro.musicplayer.action.TOGGLE_PLAYBACK";
    public static final String ACTION_PLAY = "com.torsatro.musicplayer.action.PLAY";
    public static final String ACTION_PAUSE = "com.torsatro.musicplayer.action.PAUSE";
    public static final String ACTION_STOP = "com.torsatro.musicplayer.action.STOP";
    public static final String ACTION_NEXT = "com.torsatro.musicplayer.action.SKIP";
    public static final String ACTION_PREVIOUS = "com.torsatro.musicplayer.action.REWIND";
    public static final String ACTION_URL = "com.torsatro.musicplayer.action.URL";
	
	/**
	 * Index into folder.songs of the current track. It is set from the start intent and changed by
	 * next and prev.
	 */
	int track_num;
	FolderInfo nextFolder;
	// The first file of the current run of files that could not be opened.
	String firstFailed;
	
	/**
	 * When true and the folder holds more than one song, next picks a random index different from
	 * the current one.
	 */
	public boolean isRandom = false;
	IBinder binder = new PlayerBinder();
	AudioFocus mAudioFocus;
	AudioFocusHelper mAudioFocusHelper = null;
	
	
	@Override
	public void onCreate(){
		// Playback starts with no focus. Below FROYO there is no helper, and focus is assumed.
		// Otherwise focus is requested once here and is marked Focused only if requestFocus
		// returns true.
		mAudioFocus = AudioFocus.NoFocusNoDuck;
		// create the Audio Focus Helper, if the Audio Focus feature is available (SDK 8 or above)
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		else mAudioFocus = AudioFocus.Focused;
		if(mAudioFocus != AudioFocus.Focused && mAudioFocusHelper!=null && mAudioFocusHelper.requestFocus())
			mAudioFocus = AudioFocus.Focused;
		
		super.onCreate();
	}
	
	public int onStartCommand(Intent intent, int flags, int startId){
		try{
			// A sticky service restarted by the system receives a null intent. In that case the
			// service stops itself and shows a toast.
			if (intent == null) {
				stopSelf();
		    	Toast.makeText(this, "Something went wrong. Try again.", Toast.LENGTH_SHORT).show();
				return START_STICKY;
			}
		}
		catch(Exception e){ System.out.println("Something went wrong."); } 
		
		// Get data from the passed intent
		String action = intent.getAction();
		// Action intents only control the existing player. They return before any extras are read,
		// so the current folder and track are kept.
		if(action!=null){
			System.out.println(action);
			if (action.equals(ACTION_TOGGLE_PLAYBACK)) 
				if (isPlaying()) pause(); else play();
			else if (action.equals(ACTION_PLAY)) 
				play();
			else if (action.equals(ACTION_PAUSE)) 
				pause();
			else if (action.equals(ACTION_NEXT))
				next();
			else if (action.equals(ACTION_PREVIOUS))
				prev();
			else if (action.equals(ACTION_STOP))
				stopSelf();
			
			return START_STICKY;
		}
		
		Bundle extras = intent.getExtras();
		if(extras==null) return START_STICKY;
		
		folder =(FolderInfo) extras.getSerializable("folder");
		System.out.println(folder);
		// The play button sends no folder when no songs were found.
		if(folder==null) return START_STICKY;
		// The index is read from the "tack_num" extra; getInt gives 0 when that key is missing.
		track_num = intent.getExtras().getInt("tack_num");
		SongInfo song = folder.songs.get(track_num);
		
		// The old player is released before the new one is created, so two tracks never sound
		// together.
		if (mp != null) { mp.release(); }
		String dataPath = folder.songs.get(track_num).songData;
		Uri filePathUri = Uri.parse(dataPath);
		
		mp = MediaPlayer.create (PlayerServ.this, filePathUri);
		// MediaPlayer.create returns null when the file cannot be prepared. next() then moves on
		// from the new track_num, and the folder is already set for it.
		if(mp == null){
			next();
			return START_NOT_STICKY;
		}
        // Every track installs this listener, which chains playback from one song to the next
        // without outside calls.
        mp.setOnCompletionListener (new MediaPlayer.OnCompletionListener() {
        	@Override
        	public void onCompletion(MediaPlayer mp) { 
        		next();}});
		mp.start();
		
        Intent i = new Intent(this, FolderAct.class);
        i.setAction("com.blah.Action");
        i.putExtra("folder", folder);
		
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
        // tapping the notification opens FolderAct with this folder.
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        
        String titleStr = song.songTitle + " - " + song.songArtist;
        String textStr;
		// songYear starts as "<unknown>" in SongInfo, so this branch is skipped only when it was
		// set to null. The text reads like "Album - 1999".
		if(song.songYear!=null)
			textStr = song.songAlbum+" - "+song.songYear;
		else textStr = song.songAlbum;
		
        @SuppressWarnings("deprecation")
        Notification n = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).setTicker(titleStr)
                .setContentTitle(titleStr).setContentText(textStr).setContentIntent(pi).build();

        // The notification is removed and posted again under the same id with the new track's
        // text.
        stopForeground(true);
		startForeground(notificationId, n);
		
		// These static fields let SongAdapter mark the playing row. invalidateViews redraws
		// FolderAct's list whenever it exists.
		SongAdapter.playing_track_num = track_num;
		SongAdapter.playing_data = folder.songs.get (track_num).songData;
		if(FolderAct.listView!=null) FolderAct.listView.invalidateViews();
		updateRemote();

		return START_STICKY;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Focus is abandoned only if it is held, and the state goes back to NoFocusNoDuck only if
		// the helper reports success.
		if(mAudioFocus == AudioFocus.Focused
        		&& mAudioFocusHelper != null 
        		&& mAudioFocusHelper.abandonFocus())
            mAudioFocus = AudioFocus.NoFocusNoDuck;
		if (mp != null) mp.release();
	    stopForeground(true);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	public class PlayerBinder extends Binder{ 
		/**
		 * A bound client receives the running service itself and calls its public methods
		 * directly.
		 */
		public PlayerServ getPlayerInstance() { return PlayerServ.this; }
	}
	
	public void	play(){
		// Resumes the current player. If none exists, only the remote control is refreshed.
		if(mp!=null)mp.start();
		updateRemote();
	}
	public void	pause(){
		if(mp != null && mp.isPlaying()) mp.pause();
		updateRemote();
	}
	/**
	 * Returns immediately when no folder has been loaded. In order mode the index goes up by one.
	 * For example, with 5 songs and track_num 4 it becomes 5, which is past the end, so playback
	 * moves to track 0 of the next folder.
	 */
	public void	next(){
		if(folder==null) return;
		if(mp!=null) mp.release();
		
		if (isRandom && folder.songs.size() > 1){
			Random rand = new Random();
			int new_num = rand.nextInt (folder.songs.size());
			// The redraw loop always ends, because the size guard above ensures at least two
			// indexes to choose from.
			while(new_num==track_num){
				new_num = rand.nextInt (folder.songs.size());
			}
			track_num = new_num;
		}else{
			track_num++;
		}
		
		if(track_num >=folder.songs.size()){
			// getNextFolder wraps to the first folder, so playback carries on through
			// MainAct.folders in order and starts over after the last one.
			folder =  folder.getNextFolder();
			if(folder == null) stopSelf();
			track_num = 0;
		}
		
		String dataPath = folder.songs.get(track_num).songData;
		Uri filePathUri = Uri.parse(dataPath);
		
		SongInfo song = folder.songs.get(track_num);
		
		// An unplayable file recurses into next() again, until the run comes back to its first
		// file and the service stops.
		mp = MediaPlayer.create (PlayerServ.this, filePathUri);
		if(mp == null){
			System.out.println("null song error");
			// Example: in a folder where files A and B both fail, A is stored in firstFailed. B
			// fails and leaves it unchanged. When the run comes back to A, the paths match, the
			// field is cleared and the service stops.
			if(dataPath.equals(firstFailed)){ firstFailed = null; stopSelf(); return; }
			if(firstFailed == null) firstFailed = dataPath;
			next();
			return;
		}
		// A file that opens ends the failed run, so a later failure starts counting from its own
		// path.
		firstFailed = null;
        mp.setOnCompletionListener (new MediaPlayer.OnCompletionListener() {
        	public void onCompletion(MediaPlayer mp) { 
        		next();
        	}
        });
		mp.start();
		
		
		Intent i = new Intent(this, FolderAct.class);
        i.putExtra("folder", folder);
        
        // FLAG_UPDATE_CURRENT swaps in the folder reached by this step, which may be a later
        // folder than the one that was playing.
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        
        String titleStr = song.songTitle + " - " + song.songArtist;
        String textStr;
		if(song.songYear!=null)
			textStr = song.songAlbum+" - "+song.songYear;
		else textStr = song.songAlbum;
        @SuppressWarnings("deprecation")
        Notification n = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).setTicker(titleStr)
                .setContentTitle(titleStr).setContentText(textStr).setContentIntent(pi).build();
        
        stopForeground(true);
		startForeground(notificationId, n);
		
		SongAdapter.playing_track_num = track_num;
		SongAdapter.playing_data = folder.songs.get (track_num).songData;
		if(FolderAct.listView!=null) FolderAct.listView.invalidateViews();
		updateRemote();
	}
	public void	prev(){
		if(folder==null) return;
		if (mp != null) mp.release();
		
	  	// The index is clamped at 0, so pressing back on the first track replays it; prev never
	  	// goes to the previous folder. A file that fails to open hands over to next().
	  	track_num--;
		if(track_num < 0) track_num = 0;
		String dataPath = folder.songs.get(track_num).songData;
		Uri filePathUri = Uri.parse(dataPath);
			
		mp = MediaPlayer.create (PlayerServ.this, filePathUri);
		if(mp == null){
			next();
			return;
		}
        mp.setOnCompletionListener (new MediaPlayer.OnCompletionListener() {
		    	public void onCompletion(MediaPlayer mp) { next();}});
        mp.start();
        SongInfo song = folder.songs.get(track_num);
			
        Intent i = new Intent(this, FolderAct.class);
        i.putExtra("folder", folder);
			
        // Flags are 0 here, whereas the other two paths pass FLAG_UPDATE_CURRENT.
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
        
        String titleStr = song.songTitle + " - " + song.songArtist;
        String textStr;
		if(song.songYear!=null)
			textStr = song.songAlbum+" - "+song.songYear;
		else textStr = song.songAlbum;
        @SuppressWarnings("deprecation")
		Notification n = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).setTicker(titleStr)
                .setContentTitle(titleStr).setContentText(textStr).setContentIntent(pi).build();
			
        // This path has no stopForeground call first; posting under the same id updates the
        // existing notification.
        startForeground(notificationId, n);
        
		SongAdapter.playing_track_num = track_num;
		SongAdapter.playing_data = folder.songs.get (track_num).songData;
		if(FolderAct.listView!=null) FolderAct.listView.invalidateViews();
		updateRemote();
	}
	public boolean isPlaying(){ 
		// Reports false rather than failing when no player exists yet.
		return (mp==null) ? false : mp.isPlaying(); }
	public int getTrackNum(){
		return track_num;
	}
	/**
	 * t is in seconds, and a negative value moves backwards. For example, at 5000 ms with t = -10,
	 * the new time of -5000 is clamped to 0. Seeking past the duration skips to the next track.
	 */
	public void rewind(int t) {
		if (mp == null) return;
		int newTime = mp.getCurrentPosition()+t*1000;
		if (newTime > mp.getDuration()) next();
		else{
			if (newTime < 0) newTime = 0;
			mp.seekTo(newTime);
		}
	}
	
	//********************************************************************************************
	// Audio Focus
	//********************************************************************************************
	enum AudioFocus {
        NoFocusNoDuck,    // we don't have audio focus, and can't duck
        NoFocusCanDuck,   // we don't have focus, but can play at a low volume ("ducking")
        Focused           // we have full audio focus
    }
	
	/**
	 * Both focus callbacks are empty, so focus changes after onCreate do not affect playback.
	 */
	@Override
	public void onGainedAudioFocus(){
	}
	@Override
	public void onLostAudioFocus(boolean canDuck){
	}
	
	
	
	//********************************************************************************************
	// Remote Control
	//********************************************************************************************
	@SuppressLint("NewApi")
	private void updateRemote(){
		// Runs only on ICE_CREAM_SANDWICH or later, and only with a loaded folder and player. The
		// local client starts as null, so every call registers the media button receiver and
		// builds and registers a new client.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;
		if(folder==null) return;
		if(mp==null) return;
		AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		ComponentName mMediaButtonReceiverComponent = new ComponentName(this, MusicIntentReceiver.class);
		RemoteControlClientCompat mRemoteControlClientCompat = null;
		// initialize the remote control client
		MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);
		if (mRemoteControlClientCompat == null) {
		    Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		    mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);
		    mRemoteControlClientCompat = new RemoteControlClientCompat(PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0));
		    RemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
		}
		// This first state is replaced at the end by the player's actual playing or paused state.
		mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		mRemoteControlClientCompat.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
				| RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP
				| RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_POSITION_UPDATE);
				
		SongInfo song = folder.songs.get (track_num);
		// Metadata is taken from the current song, with the duration from the player and the
		// folder thumbnail as artwork; that thumbnail may be null.
		mRemoteControlClientCompat.editMetadata(true).
				putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.songArtist).
				putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, song.songAlbum).
				putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.songTitle).
				putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, mp.getDuration()).
				putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, folder.bitmap).
				apply();
        
	      if(mp.isPlaying()) mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
	      else mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
	}
	
}
