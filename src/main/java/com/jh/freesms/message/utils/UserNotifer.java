/*
 * Lazily created singleton for user alerts: vibration patterns and the default notification sound.
 * One static MediaPlayer is created in the constructor, reset for every ring and replaced after
 * cancelRing. All system services come from the application context.
 */
package com.jh.freesms.message.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.jh.freesms.activity.FreeSMSApplication;

import java.io.IOException;

/**
 * @说明： 用户告知操作
 * <p/>
 * 提示音的播放
 * <p/>
 * 震动的播放
 */

public class UserNotifer {

    private static final String TAG = "UserNotifer";
    /**
     * Pattern values are in milliseconds. -1 as the repeat index plays the pattern once.
     */
    private static final int SHAKE_NO_REPEAT = -1;
    private static final int SHAKE_PAUSE_TIME = 100;
    private static final int SHAKETING_TIME = 150;
    private static UserNotifer mUserNotifer;
    private static MediaPlayer mMediaPlayer;

    private UserNotifer() {
        mMediaPlayer = new MediaPlayer();
    }

    public static UserNotifer getInstanse() {
        if (mUserNotifer == null) {
            mUserNotifer = new UserNotifer();
        }
        return mUserNotifer;
    }

    /**
     * 震动一次
     */
    public void shakeOnce() {
        Vibrator vib = (Vibrator) FreeSMSApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        // Patterns alternate off and on starting with a zero delay, so this buzzes once for 150
        // ms.
        long[] pattern = {0, SHAKETING_TIME};
        vib.vibrate(pattern, SHAKE_NO_REPEAT);
    }

    /**
     * 震动两次
     */
    public void shakeTwice() {
        Vibrator vib = (Vibrator) FreeSMSApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        // On 150, off 100, on 150: two buzzes over 400 ms.
        long[] pattern = {0, SHAKETING_TIME, SHAKE_PAUSE_TIME, SHAKETING_TIME};
        vib.vibrate(pattern, SHAKE_NO_REPEAT);
    }

    /**
     * 停止震动
     */
    public void cancelShake() {
        Vibrator vib = (Vibrator) FreeSMSApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        vib.cancel();
    }

    /**
     * 播放默认短信提示音
     */
    public void playDefaultRing() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            // Reset lets the shared player take a new data source on every call.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(FreeSMSApplication.getInstance(), alert);
            final AudioManager audioManager = (AudioManager) FreeSMSApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            // With notification volume at zero the player is loaded but never started.
            if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mMediaPlayer.setLooping(false);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消声音
     */
    public void cancelRing() {
        mMediaPlayer.stop();
        // A released player cannot be reused, so a new one is created and isPlaying then reports
        // false.
        mMediaPlayer.release();
        mMediaPlayer = new MediaPlayer();
    }

    /**
     * 是否正在播放声音
     */
    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }
}
