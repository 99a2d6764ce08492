/*
 * A single shared player that plays one local audio file at a time through one MediaPlayer. play
 * first calls stopPlaying, then remembers the path and builds a fresh player whose completion and
 * error listeners both call stopPlaying again. It then feeds the file's descriptor, prepares
 * synchronously and starts. stopPlaying releases the player and clears the remembered path, which
 * isAudiaPlayting compares against.
 */
package com.jh.freesms.contactmgn.ui.listener;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.jh.app.util.BaseToast;

import java.io.File;
import java.io.FileInputStream;

/**
 * 播放器
 */
public class AudiaPlayer {
	/**
	 * Created eagerly. Every caller shares this one instance, so starting any clip stops whatever
	 * another caller was playing.
	 */
	private static AudiaPlayer instance = new AudiaPlayer();
	private MediaPlayer mediaPlayer;
	private String currentPlayAudia;
	
	private AudiaPlayer(){}
	public static AudiaPlayer getInstance(){
	 return instance;
	}
	/**
	 * Suffix match on the remembered path, and false when none is remembered. For example,
	 * remembered "/a/x.amr" with argument "x.amr" gives true.
	 */
	public boolean isAudiaPlayting(String audiaPath){
	  return currentPlayAudia != null ? currentPlayAudia.endsWith(audiaPath) : false;
	}
	
	/**
	 * stop is only called while playing. reset and release always run, and the field is nulled so
	 * the next play builds a new player.
	 */
	public void stopPlaying(){
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentPlayAudia = null;
        }
	}
	
	private void initMediaPlayer(final Context context, final String urlPath) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Tearing down on completion makes isAudiaPlayting false afterwards, so the next
				// click replays instead of stopping.
				stopPlaying();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			public boolean onError(MediaPlayer mp, int what, int extra) {
				BaseToast.getInstance(context, "文件加载中...").show();
				stopPlaying();
				// Returning false makes MediaPlayer also call the completion listener. That second
				// stopPlaying finds a null player and does nothing.
				return false;
			}
		});
		if (mediaPlayer != null) {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 是否听筒播放
		}
		
	}

	/**
	 * 播放语音
	 * 
	 */
	public boolean play(final Context context, String urlPath) {
		boolean isPlay = false;
		stopPlaying();
		currentPlayAudia = urlPath;
		initMediaPlayer(context, urlPath);
		File audioFile = new File(currentPlayAudia);
		if (audioFile.exists()) {
			try {
				// Any failure in setDataSource, prepare or start is only logged and leaves isPlay
				// false.
				mediaPlayer.setDataSource(new FileInputStream(audioFile).getFD());
				mediaPlayer.prepare();
				mediaPlayer.start();
				isPlay = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			BaseToast.getInstance(context, "语音文件不存在").show();
		}
		return isPlay;
	}
	

}
