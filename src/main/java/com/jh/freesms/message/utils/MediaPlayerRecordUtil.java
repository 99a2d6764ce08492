/*
 * Plays recorded voice messages through one shared MediaPlayer and animates the speaker icon of
 * the message being played. getInstance creates the singleton together with the player. playFile
 * stores the last tapped list position in the "mediaplayer" preferences. Tapping the same position
 * again while audio plays stops it, and a different position stops the current clip and starts the
 * new one. The animation started last is kept in a field so setViewDefaultBG and changan can stop
 * it. getSpeechSoundTime uses its own short-lived player only to read a clip's length.
 */
package com.jh.freesms.message.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MediaPlayerRecordUtil {

	private static MediaPlayerRecordUtil mMediaPlayerRecordUtil;

	private static MediaPlayer mMediaPlayer;

	/**
	 * PLAY_LEFT_FLAG selects the left-side icons; any other value, PLAY_RIGHT_FLAG included, gets
	 * the right-side ones.
	 */
	public static final int PLAY_LEFT_FLAG = 1;
	public static final int PLAY_RIGHT_FLAG = 2;

	/**
	 * The shared player is created here on first use, and again in playFile if the field is ever
	 * null.
	 */
	public static MediaPlayerRecordUtil getInstance() {
		if (null == mMediaPlayerRecordUtil) {
			mMediaPlayerRecordUtil = new MediaPlayerRecordUtil();
			mMediaPlayer = new MediaPlayer();
		}
		return mMediaPlayerRecordUtil;
	}

	/**
	 * Returns the clip length in whole seconds, clamped to 1..60, using a separate player so the
	 * shared one is not disturbed.
	 */
	public int getSpeechSoundTime(String pathName) {
		int durTime = 0;
		MediaPlayer player = new MediaPlayer();
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(new FileInputStream(new File(pathName))
					.getFD());

			player.prepare();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		int duraTion = player.getDuration();
		// Examples: 75000 ms gives 60, 400 ms gives 1, and 2500 ms gives 2 because the int
		// division drops the fraction before Math.round sees it.
		if (duraTion > 60000) {
			durTime = 60;
		} else if (duraTion < 1000) {
			durTime = 1;
		} else {
			durTime = Math.round(duraTion / 1000);
		}
		// After release this player cannot be used again, which is why a new one is built on every
		// call.
		player.reset();
		player.release();
		return durTime;
	}

	/**
	 * Only the audio stops; the icon and its animation stay as they are, unlike changan, which
	 * also stops the animation.
	 */
	public void stopPlay() {
		if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

	public boolean idPlaying() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The AnimationDrawable started last, shared by all views that this singleton plays for.
	 */
	private AnimationDrawable animationDrawable;

	public void changan() {
		if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		if (null != animationDrawable) {
			animationDrawable.stop();
		}
	}

	public void playFile(final int position, final String path,
			final ImageView view, final int playFlag) {
		if (TextUtils.isEmpty(path)) {
			setViewDefaultBG(view, playFlag);
			AppLog.e("mMediaPlayer", "播放语音不存在");
		} else {
			SharedPreferences sp = FreeSMSApplication.getInstance()
					.getSharedPreferences("mediaplayer", Activity.MODE_PRIVATE);
			// With nothing stored the default is 0, so the first tap on position 0 takes the
			// same-message branch; when nothing is playing both branches start playback the same
			// way.
			int backPosition = sp.getInt("position", 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("position", position);
			editor.commit();
			// Same position as last time acts as a toggle: stop if playing, otherwise play from
			// the start.
			if (position == backPosition) {// 是同一个语音消息
				if (null == mMediaPlayer) {
					mMediaPlayer = new MediaPlayer();
				}
				boolean isPlaying = mMediaPlayer.isPlaying();
				if (isPlaying) {
					mMediaPlayer.stop();
					setViewDefaultBG(view, playFlag);
				} else {
					try {
						// reset puts the player back in the idle state so setDataSource accepts a
						// path after an earlier stop or completion.
						mMediaPlayer.reset();
						mMediaPlayer.setDataSource(path);
						mMediaPlayer.prepare();
						mMediaPlayer.start();

						mMediaPlayer
								.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										setViewDefaultBG(view, playFlag);
									}
								});
						if (null != view) {
							if (playFlag == PLAY_LEFT_FLAG) {
								view.setImageResource(R.drawable.message_sound_left_palying);
							} else {
								view.setImageResource(R.drawable.message_sound_right_palying);
							}
							// The cast expects the playing drawable to be an AnimationDrawable; a
							// ClassCastException would fall into the catch below.
							animationDrawable = (AnimationDrawable) view
									.getDrawable();
							if (null != animationDrawable) {
								animationDrawable.start();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				if (null == mMediaPlayer) {
					mMediaPlayer = new MediaPlayer();
				}

				boolean isPlaying = mMediaPlayer.isPlaying();
				// A different message was tapped, so whatever is playing is stopped and the icon
				// of the passed view is reset before the new clip loads.
				if (isPlaying) {// 播放其他消息
					mMediaPlayer.stop();
					setViewDefaultBG(view, playFlag);
				}
				try {
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(path);
					mMediaPlayer.prepare();
					mMediaPlayer.start();

					mMediaPlayer
							.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									setViewDefaultBG(view, playFlag);
								}
							});
					if (null != view) {
						if (playFlag == PLAY_LEFT_FLAG) {
							view.setImageResource(R.drawable.message_sound_left_palying);
						} else {
							view.setImageResource(R.drawable.message_sound_right_palying);
						}

						animationDrawable = (AnimationDrawable) view
								.getDrawable();
						// Starting is skipped if the animation is already running.
						if (null != animationDrawable
								&& !animationDrawable.isRunning()) {
							animationDrawable.start();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stops the shared animation and restores the idle icon for the given side; a null view leaves
	 * both the animation and the icon untouched.
	 */
	private void setViewDefaultBG(ImageView view, int flag) {
		if (null != view) {
			if (null != animationDrawable) {
				animationDrawable.stop();
			}
			if (flag == PLAY_LEFT_FLAG) {
				view.setImageResource(R.drawable.left_sound_normal);
			} else {
				view.setImageResource(R.drawable.right_sound_normal);
			}
		}
	}

}
