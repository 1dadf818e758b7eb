package net.ixroro;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	MediaPlayer mediaPlayer = null;
	Context context = null;
	
	public AudioPlayer(Context safecontext)
	{
		try {
			this.context = safecontext;
		} catch (Exception ex) {
			Log.i("Lanretia:Audio", "constructor ex=" + ex);
		}
	}
	
	
	protected boolean playRaw(int rawId)
	{
		boolean success = true;
		
		try {
			// rawId is passed as a raw resource id. create returns null when the resource
			// can't be prepared, so the next call throws and playRaw returns false.
			mediaPlayer = MediaPlayer.create(context, rawId);         
	        mediaPlayer.setOnCompletionListener(this);
	        mediaPlayer.setOnErrorListener(this);
	        mediaPlayer.start();
		} catch (Exception ex) {
			success = false;
			Log.i("Lanretia:Audio", "playRaw ex=" + ex);
		}		
        
        return success;
	}

	
	// MediaPlayer.OnCompletionListener method
	@Override
	public void onCompletion(MediaPlayer player) {
		// The mediaPlayer field still refers to this released player.
		player.release();
	}
	
	// MediaPlayer.OnErrorListener
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion after an error, so the player is
		// released then too.
		return false;
	}

}
