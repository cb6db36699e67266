/*
 * Plays a marker's music from a floating panel that holds a play/pause button, a seek bar and a
 * played-time label. The constructor wires the widgets once. showPopWindow only records the
 * address and positions the panel. The first tap on the button builds a Player and loads that
 * address on a worker thread, and later taps pause or resume that same Player. hidePopWindow and
 * stopMusic release the Player and set the field to null, so the next tap starts from scratch with
 * whatever address was shown last.
 */
package com.dravevel.android.imagemap;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.view.test.Player;

/**
 * 音乐气泡(ll_map_music)：标点的名字和它的音乐，播放/暂停、进度条和已播放时间
 */
public class MusicPopWindow {
	/**
	 * Places and hides the panel. This class handles only the music widgets on it.
	 */
	private PopWindow popWindow;
	private ImageButton ib;
	private SeekBar musicProgress;
	private TextView tvMusicCurrent;
	/**
	 * Null until the first tap, and null again after stopMusic. Every listener checks it, so the
	 * seek bar and the button do nothing to a released player.
	 */
	private Player player;
	/**
	 * Read only when a tap creates a new Player. Changing it while music plays does not switch the
	 * running track.
	 */
	private String url;

	public MusicPopWindow(Activity activity, FrameLayout container) {
		LinearLayout llMusic = (LinearLayout) container.findViewById(R.id.ll_map_music);
		popWindow = new PopWindow(activity, container, llMusic);
		ib = (ImageButton) llMusic.findViewById(R.id.ib_play);
		musicProgress = (SeekBar) llMusic.findViewById(R.id.map_seekbar);
		tvMusicCurrent = (TextView) llMusic.findViewById(R.id.tv_music_current_time);
		// The drag converts the bar's position into milliseconds and seeks only once, when the
		// finger lifts.
		musicProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progress;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for every change, including the Player's own once-a-second updates, so the
				// stored target is always the latest position. Example: with a bar max of 100,
				// progress 50 on a 60000 ms track gives 30000 ms.
				if (player != null)
					this.progress = player.mediaPlayer.getDuration() * progress / seekBar.getMax();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks to the last value that onProgressChanged converted. A drag that ends
				// before any change seeks to the initial 0.
				if (player != null)
					player.mediaPlayer.seekTo(progress);
			}
		});
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap loads the music off the UI thread; later taps pause and play.
				if (player == null) {
					// The Player is stored before the worker starts, so a second tap during
					// loading finds it and does not create another.
					player = new Player(musicProgress, tvMusicCurrent);
					// The worker is handed its own copies, so stopMusic setting the field to null,
					// or a new showPopWindow changing the url, cannot affect the load already
					// under way.
					final Player p = player;
					final String u = url;
					// MediaPlayer.prepare blocks until the source is ready, so playUrl is kept off
					// the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							p.playUrl(u);
						}
					}).start();
					// The icon changes at once, before the music has actually started.
					ib.setImageResource(R.drawable.pause11);
				} else if (player.mediaPlayer.isPlaying()) {
					// Pausing does not post anything else. The Player's update loop stops by
					// itself once the player is no longer playing.
					player.pause();
					ib.setImageResource(R.drawable.play11);
				} else {
					player.play();
					ib.setImageResource(R.drawable.pause11);
				}
			}
		});
	}

	/**
	 * An empty url means the app's music setting.
	 */
	public void showPopWindow(float x, float y, String name, String url, int num) {
		// A null url is stored as null, because only the empty string is replaced.
		this.url = "".equals(url) ? Player.musicUrl() : url;
		// The name and position go to PopWindow. The music is not started here.
		popWindow.showPopWindow(x, y, name, num);
	}

	public void hidePopWindow() {
		popWindow.hidePopWindow();
		// Hiding also stops the music, so a panel never plays while it is hidden.
		stopMusic();
	}

	public void stopMusic() {
		// Does nothing when no Player exists, so repeated calls are harmless.
		if (player != null) {
			player.stop();
			// Player.stop releases the MediaPlayer, so the old Player cannot be reused. Setting
			// the field to null makes the next tap build a new one.
			player = null;
			ib.setImageResource(R.drawable.play11);
		}
	}
}
