/*
 * Plays one audio file at a time through a MediaPlayer that is created fresh on every playMedia
 * call, and isPlaying tracks whether that player is running. The completion and error callbacks,
 * stop and a failed start each clear the flag. The listener hears about completion, errors and
 * playback cut short by a new playMedia call, but not about stop. The AudioManager is used only to
 * set the audio mode.
 */
package leaf.mo.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class MediaPlayerTool {

	private MediaPlayer player = null;
	private boolean isPlaying = false;
	private OnPlayListener listener = null;
	private AudioManager audioManager = null;

	public interface OnPlayListener {
		void onPlayEnd();
	}

	public MediaPlayerTool(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	private void initMedia() {
		player = null;
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				isPlaying = false;
				player.release();
				if (listener != null) {
					listener.onPlayEnd();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isPlaying = false;
				player.release();
				if (listener != null) {
					listener.onPlayEnd();
				}
				// Returning false tells MediaPlayer that the error was not handled, and under its
				// contract it then calls the completion listener as well.
				return false;
			}
		});
	}

	public void setOutMode(int mode) {
		if (audioManager != null) {
			audioManager.setMode(mode);
		}
	}

	/**
	 * If a file is already playing, that player is stopped and released and the listener is told
	 * it ended before the new file starts.
	 */
	public void playMedia(String filePath) {
		try {
			if (isPlaying) {
				if (player != null) {
					player.stop();
					player.release();
				}
				if (listener != null) {
					listener.onPlayEnd();
				}
			}
			initMedia();
			player.setDataSource(filePath);
			player.prepare();
			// The flag is set before start; a failure in start clears it again below.
			this.isPlaying = true;
			player.start();
		} catch (Exception e) {
			ERR.printStackTrace(e);
			// The player that failed is released, so it holds no native resources.
			isPlaying = false;
			if (player != null) {
				player.release();
			}
		}
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void stop() {
		if (player != null) {
			// The flag is cleared before stopping, so it reads false even if stop or release
			// throws; the listener is not notified here.
			isPlaying = false;
			try {
				player.stop();
				player.release();
			} catch (Exception e) {
				LL.i("MediaPlay>>>>stop:" + e.toString());
			}
		}
	}

	public int getMediaLength() {
		// getDuration gives milliseconds and the division truncates to whole seconds, e.g. 125400
		// gives 125; this reads the current playback player.
		return player.getDuration() / 1000;
	}

	public int getMediaLength(String filePath) {
		// Measures with a throwaway player of its own, so the playback player is kept.
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(filePath);
			player.prepare();
		} catch (IllegalArgumentException e) {
			ERR.printStackTrace(e);
		} catch (SecurityException e) {
			ERR.printStackTrace(e);
		} catch (IllegalStateException e) {
			ERR.printStackTrace(e);
		} catch (IOException e) {
			ERR.printStackTrace(e);
		}
		int length = player.getDuration() / 1000;
		player.release();
		return length;
	}

	public void setOnPlayListener(OnPlayListener listener) {
		this.listener = listener;
	}

}
