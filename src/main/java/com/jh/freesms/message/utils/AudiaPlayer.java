/*
 * Plays one voice clip at a time through a single shared MediaPlayer and shows its state on a chat
 * bubble's ImageView. play stops any current clip, records the path, side and view, and builds a
 * fresh player. An AsyncTask then resolves the clip to a local file, downloading it into the file
 * cache when needed, before preparing and starting it on the UI thread. stopPlaying also runs on
 * completion and on errors; it resets the icon and clears the shared fields so isAudiaPlayting
 * turns false.
 */
package com.jh.freesms.message.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.cache.CacheManager;
import com.jh.common.cache.FileCache.FileEnum;
import com.jh.common.exception.POAException;
import com.jh.freesms.activity.R;
import com.jh.net.JHHttpClient;
import com.jh.net.JHHttpClient.HttpContent;
import com.jh.net.NetStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

/**
 * 描述：
 * 多媒体播放类
 */
public class AudiaPlayer {
	
	private static AudiaPlayer instance = new AudiaPlayer();
	private AudiaPlayer(){}
	public static AudiaPlayer getInstance(){
		return instance;
	}
	/**
	 * Path of the clip in progress; play sets it and only stopPlaying clears it.
	 */
	private String currentPlayAudia;
	private MediaPlayer mediaPlayer;
	private AnimationDrawable drawblle;
	/**
	 * isSend and imageView are kept from the last play so stopPlaying can restore the right-side
	 * or left-side idle icon.
	 */
	private boolean isSend;
	private ImageView imageView;
	/**
	 * 是否正在播放指定的音频
	 * @param audiaPath
	 * @return
	 */
	public boolean isAudiaPlayting(String audiaPath){
		Log.e("jieguo :", "audiaPath:"+audiaPath+",currentPlayAudia:"+currentPlayAudia);
		if(currentPlayAudia!=null){
			// The check uses string equality, so a URL and the local file path of the same clip
			// count as different clips.
			return currentPlayAudia.equals(audiaPath);
		}else{
			return false;
		}
	}
	/**
	 * 停止播放
	 */
	public void stopPlaying(){
		if(mediaPlayer!=null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					
				}
			});
			if(drawblle!=null)drawblle.stop();
			if (isSend) {
				// This relies on imageView having been set by an earlier play; a player only
				// exists after play, which sets the view first.
				imageView.setImageResource(R.drawable.right_sound_normal);
			} else {
				imageView.setImageResource(R.drawable.left_sound_normal);
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer=null;
			// Releasing and nulling the player makes the identity check of any pending task fail,
			// so a stale download cannot start playback.
			currentPlayAudia=null;
		}
		
	}
	/**
	 * 初始化多媒体播放器
	 * @param context
	 * @param urlPath
	 */
	private void initMediaPlayer(final Context context,final String urlPath,ImageView imageview){
		
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlaying();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(context, "语音加载失败", Toast.LENGTH_SHORT).show();
				stopPlaying();
				// Returning false tells MediaPlayer the error was not handled, which may also fire
				// the completion listener; that second stopPlaying finds the field null and does
				// nothing.
				return false;
			}
		});

		if(mediaPlayer!=null){
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
	}
	/**
	 * 播放多媒体文件
	 * @param urlPath
	 */
	public void play(final Context context,final String urlPath,final ImageView imageview,final boolean isSend){
		stopPlaying();
		currentPlayAudia=urlPath;
		this.isSend=isSend;
		imageView=imageview;
		initMediaPlayer(context,urlPath,imageview);
		// Captured so onPostExecute can tell whether this task's player is still the current one.
		final MediaPlayer taskPlayer=mediaPlayer;
		AsyncTask<Void,Void,Void> asynTask=new AsyncTask<Void,Void,Void>(){
			String httpUrl;
			String dataPath;
			@Override
			protected void onPreExecute() {
				// An HTTP URL uses its cached file when one exists; otherwise the URL is kept for
				// download. A local ".amr" JH path is used only if the file exists. Any other
				// input leaves dataPath null, and nothing plays.
				if(AsyncLoadFileUtil.isHttpUrl(currentPlayAudia)){
					httpUrl=null;
					dataPath=AsyncLoadFileUtil.urlToFileAbsolutePath(currentPlayAudia);
					if(dataPath==null){
						httpUrl=currentPlayAudia;
					}
				}else if(AsyncLoadFileUtil.isJHPath(currentPlayAudia)&&urlPath.endsWith(".amr")){
					dataPath=null;
					httpUrl=null;
					File file=new File(currentPlayAudia);
					if(file!=null&&file.exists()){
						dataPath=currentPlayAudia;
					}
				}
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				if(dataPath==null&&httpUrl!=null){
					try {
						// The cache supplies the target path, and the clip is then downloaded into
						// it from the original urlPath. If the download throws, dataPath stays
						// set, so playback is still attempted and may fail.
						dataPath=CacheManager.getInstance().getFileCache().getLocalFile(httpUrl, FileEnum.SMS_AUDIO);
					
						saveDataToURL(urlPath, dataPath);
					} catch (POAException e) {
						e.printStackTrace();
					}	
				}				
				return null;
			}	
			
			@Override
			protected void onPostExecute(Void result) {
				// This step is skipped when stopPlaying or a newer play has replaced the player,
				// or when no file was resolved.
				if(mediaPlayer!=null&&mediaPlayer==taskPlayer&&dataPath!=null){
					
					boolean starPlay=false;
					try {
						mediaPlayer.setDataSource(new FileInputStream(new File(dataPath)).getFD());
						mediaPlayer.prepare();
						mediaPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						// This runs even when prepare or start threw, so the icon always ends on
						// the playing or idle image that matches isPlaying.
						starPlay=mediaPlayer.isPlaying();
						if (isSend) {
							imageview.setImageResource(starPlay?R.drawable.message_sound_right_palying:R.drawable.right_sound_normal);
						} else {
							imageview.setImageResource(starPlay?R.drawable.message_sound_left_palying:R.drawable.left_sound_normal);
						}
						if(starPlay){
							// The playing image must be an AnimationDrawable for this cast and
							// start to work.
							drawblle= (AnimationDrawable) imageview.getDrawable();
							drawblle.start();
						}
					}
					super.onPostExecute(result);
				}
			}
			
		};
		if(asynTask!=null){
			asynTask.execute(); 
		}
		
	}
	/**
	 * 保存 url中的数据 到dataPath中
	 * @param url
	 * @param dataPath
	 * @throws POAException 
	 */
	public void saveDataToURL(String url,String dataPath) throws POAException{
    	try{
    		// Without a network this fails fast with POAException(34) instead of opening a
    		// connection; the check is skipped when no context is available.
    		if(AppSystem.getInstance().getContext() != null && !NetStatus.hasNet(AppSystem.getInstance().getContext())){
				throw new POAException(34);
			}
    		JHHttpClient jhHttpClient = new JHHttpClient();
        	HttpContent line = jhHttpClient.getContent(url);
        	InputStream is = line.getStream();
        	
            BufferedInputStream bis = new BufferedInputStream(is);
            
            File file = new File(dataPath);
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            
            // Copies the response body in chunks of up to 4096 bytes until read returns -1,
            // replacing any existing content of the file at dataPath.
            byte[] bytes = new byte[4096];//一次最多读取4096字节
            while (true) {
            	int n = bis.read(bytes);
                if (n == -1) {
                	break;
                }
                bos.write(bytes, 0, n);
            }
            bos.flush();
            bis.close();
            bos.close();
            fos.close();
            is.close();
    	 }catch(MalformedURLException e){
    		 throw new POAException(19);
    	 }catch(IOException e){
    		 throw new POAException(3);
    	 }
    }
}
