/*
 * Wraps a MediaPlayer for one track and keeps a seek bar and an mm:ss label in step with it
 * through a Runnable on the main looper. playUrl prepares synchronously and so is called off the
 * UI thread. play starts the update loop, which reposts itself each second while music is playing
 * and stops once it is not. stop cancels the loop before it releases the player, so a Player is
 * finished after stop.
 */
package com.view.test;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

/**
 * Plays one music address; while it plays, the seek bar and the played time follow it on the
 * main thread.
 */
public class Player {
	/**
	 * Public so that callers can query isPlaying, duration and position directly.
	 */
	public MediaPlayer mediaPlayer;
	private SeekBar seekBar;
	private TextView tvTime;
	/**
	 * Bound to the main looper, so the view updates run on the UI thread even when play is called
	 * from the loading worker.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable update = new Runnable() {
		@Override
		public void run() {
			// Reads position and duration again on every run, so pauses and seeks show up on the
			// next tick.
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			// The duration can be 0 or negative before it is known. The check avoids a division by
			// zero.
			if (duration > 0) {
				// The arithmetic is done in long to keep max times position from overflowing.
				// Example: max 100, position 30000, duration 60000 gives progress 50.
				seekBar.setProgress((int) ((long) seekBar.getMax() * position / duration));
			}
			// Minutes are not wrapped at 60. Example: 75000 ms shows as "01:15".
			tvTime.setText(String.format("%02d:%02d", position / 60000, position / 1000 % 60));
			// The loop ends after a pause, completion or stop, and play posts it again.
			if (mediaPlayer.isPlaying()) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public Player(SeekBar seekBar, TextView tvTime) {
		this.seekBar = seekBar;
		this.tvTime = tvTime;
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * The music's address: the system property imagemap.music.url, else the app's music server.
	 */
	public static String musicUrl() {
		// When the property is unset, the fixed default address is used.
		return System.getProperty("imagemap.music.url", "http://203.0.113.10:8156/女15-sample.mp3");
	}

	public void playUrl(String url) {
		try {
			// reset returns the player to its idle state, so a data source can be set even if this
			// MediaPlayer was used before.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// Blocks until the source can play.
			mediaPlayer.prepare();
			// play is reached only if preparing succeeded. A failure is logged, and the player
			// stays unstarted.
			play();
		} catch (IOException | IllegalStateException e) {
			// IllegalStateException: the player was stopped while it loaded.
			Log.e("Player", "cannot play " + url, e);
		}
	}

	public void play() {
		mediaPlayer.start();
		// The first update runs on the next main-loop turn, not immediately.
		handler.post(update);
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public void stop() {
		// The pending update is removed first, so it never queries a released MediaPlayer.
		handler.removeCallbacks(update);
		mediaPlayer.stop();
		// After release this Player must not be used again. Callers drop it and create a new one.
		mediaPlayer.release();
	}
}
