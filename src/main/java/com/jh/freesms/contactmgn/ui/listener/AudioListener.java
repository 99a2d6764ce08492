/*
 * Click handler for a voice icon that either plays the stored recording or records a new one,
 * decided by whether localAudioPath is set. A record click shows a popup, starts a MediaRecorder
 * writing AMR to a file chosen by initUserNameAudio, and schedules a Timer that posts a falling
 * countdown to hanlder every second. hanlder updates the label and, on a non-positive value, stops
 * recording and keeps or deletes the file depending on whether about one second passed. Dismissing
 * the popup deletes the file unless notNeedDeleteFile was set first. lock serialises starting and
 * stopping, and the static isRecording blocks a second recording across all instances.
 */
package com.jh.freesms.contactmgn.ui.listener;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.common.app.application.AppSystem;
import com.jh.freesms.activity.R;
import com.jh.freesms.contactmgn.dao.local.DBContacts;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public abstract class  AudioListener implements OnClickListener {
	private boolean notNeedDeleteFile;
	/**
	 * Static, so it is shared by every listener instance; set by initPopWindow and cleared by
	 * stopAudio and onDismiss.
	 */
	private  static boolean isRecording;
	protected String localAudioPath;
    private BaseActivity context;
	private ImageView recoderImageView;
	private TextView recorderTime;
	private MediaRecorder mediaRecorder;
	private Boolean isplay = false;
    private PopupWindow pwindow;
    private TimerTask timerTask;
    private Timer timer;
    private Button textsubmit;
    private AnimationRunnable runnable;
    /**
     * True while recording; the timer task sends -1 instead of a count once it turns false.
     */
    private boolean curIsSound;
    private ImageView clickImage;
    private Object lock = new Object();
    /**
     * Countdown length in seconds, replaced by the constructor argument.
     */
    private int recordTime = 10;
    /**
     * Set once the count reaches recordTime-1, the second tick about one second in. It decides
     * whether the countdown end keeps the file.
     */
    private boolean resultShow = false;
    private String oldAudioField;
    private String contactId;
	public AudioListener(BaseActivity context,int recordTime,String contactId) {
		super();
		this.context = context;
		this.recordTime =recordTime;
		this.contactId = contactId;
	}
    private long lastTime;
	public void onClick(View v) {
		//允许播放录音声音操作
		clickImage = (ImageView)v;
		// Play mode whenever a recording path exists; see isPlayMode.
		if(isPlayMode()){
	    	// Playback is ignored while the recording popup is open.
	    	if(pwindow==null || !pwindow.isShowing()){//是否在录音
	            isplay = AudiaPlayer.getInstance().isAudiaPlayting(localAudioPath);
	            if (!isplay) {//未在播放，开始播放音频
	            	// If playback fails, the path is dropped and the icon reset, so the next click
	            	// records instead.
	            	if(!AudiaPlayer.getInstance().play(context,localAudioPath)){
	                    localAudioPath = null;
	                    clickImage.setImageResource(R.drawable.newvoice);
	            	}
	            }else{
	            	AudiaPlayer.getInstance().stopPlaying();
	            }
	    	}
		}else{//否则新建录音文件并录制语音
	    	if(!isRecording){
	    		 // Ignores record clicks within 1000 ms of the last one.
	    		 if(System.currentTimeMillis()-lastTime>1000){
	 		    	 lastTime = System.currentTimeMillis();
	 		    	 // The popup must come first, because it sets isRecording and creates
	 		    	 // recorderTime and the image views that hanlder and the animation write to.
	 		    	 initPopWindow();
	 		    	 playingspeak();//开始语言录制
	    		     InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
	    		     View focusView = context.getCurrentFocus();
	    		     if (focusView != null) {
	     		         imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	    		     }
	    		 }
	    	}
		}
	}
    /**
     * 开始录音
     */
	private void playingspeak() {
		AudiaPlayer.getInstance().stopPlaying();
       // A non-null recorder means a recording is already running, so a repeat call does nothing.
       if(mediaRecorder==null){//新建录音文件
		 synchronized (lock) {
			localAudioPath = null;
			curIsSound = true;
			mediaRecorder = new MediaRecorder();
			if(timer==null){
			 timer = new Timer();
			}
		 // 设置录音的声音来源
           mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			 // 设置录音的格式
           mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			 // 设置音频编码格式
           mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
           
           // MediaRecorder requires the output file after setOutputFormat and before prepare,
           // which is why this call sits here.
           initUserNameAudio();
			// prepare or start failures are only logged; the countdown below is still scheduled.
			try {
				mediaRecorder.prepare();
				mediaRecorder.start();
			} catch (final IllegalStateException e) {
			 	e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			timerTask = new TimerTask() {
				// Each task counts down from recordTime. With 10 it sends 10, 9, …, 1, then 0, and
				// 0 makes hanlder stop the recording.
				private int result = recordTime;

				public void run() {
					if(curIsSound) {//录音中，发送倒计时
						Message message = new Message();
						message.what = result--;
						hanlder.sendMessage(message);
					} else {//手动关闭录音图层
						Message message = new Message();
						message.what = -1;
						hanlder.sendMessage(message);
					}
				}
			};
			// First tick fires at once, then every 1000 ms.
			timer.schedule(timerTask, 0, 1000);
		}
       }
	}

	/**
	 * Reuses the existing file path from getExistedAudioFileUrl so a new recording overwrites it.
	 * Otherwise it creates the app audio folder if needed and names a new file by the current
	 * millisecond with ".amr".
	 */
	private void initUserNameAudio() {
		File saveFile = null;
		String oldAudioFile = getExistedAudioFileUrl();
        if(TextUtils.isEmpty(oldAudioFile)){
           String extendPath = AppSystem.getInstance().getAudioPath();
		   File folder = new File(extendPath);
		   if (!folder.exists()) {
				folder.mkdirs();
		   }
		   saveFile = new File(extendPath, System.currentTimeMillis() + ".amr");
        }else{
    	   saveFile = new File(oldAudioFile);
        }
		// 文件不存在时先创建
		localAudioPath = saveFile.getAbsolutePath();
		mediaRecorder.setOutputFile(localAudioPath);
		// An empty file is created in advance when absent; a creation failure is only logged.
		if (!saveFile.exists()) {
			try {
				saveFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
   
	/**
	 * Returns null unless contactId is non-empty and the subclass supplies a field name. Otherwise
	 * it looks the path up in DBContacts by contact and field.
	 */
	protected String getExistedAudioFileUrl(){
        oldAudioField = getOldAudioFileField();
        String audioPath = null;
        boolean exist = (contactId!=null) & (!"".equals(contactId));
        if(exist){
        	if(oldAudioField!=null){
        		audioPath = DBContacts.getInstance(context).getUserContactAudioPathById(contactId, oldAudioField);
        	}
        }
        return audioPath;
	}

	/**
	 * 删除音频文件
	 */
	public void deleteAudio(){
	     if(localAudioPath!=null) {
		    File f = new File(localAudioPath);
		    if(f.exists()) {
			   f.delete();
		    }
	     }
	     localAudioPath = null;
	}
	/**
	 * Stops recording and closes the popup with the recorded icon. Callers that want to keep the
	 * file set notNeedDeleteFile first, or onDismiss deletes it.
	 */
	public void stopAudioRecord(){
	 	stopAudio();
	    setPoPuWindowAnimtion(false);
	}
	//录音倒计时处理
	protected Handler hanlder = new Handler() {
		public void handleMessage(Message msg) {
			// Positive values are countdown seconds; zero or below ends the recording.
			if (msg.what > 0) {
				if(msg.what==recordTime-1){
					resultShow = true;//录音已满一秒
				}
				// Pads to two digits: 9 shows "00:09", 10 shows "00:10".
				if (msg.what > 9) {//显示倒计时
					recorderTime.setText("00:" + msg.what);
				} else {
					recorderTime.setText("00:0" + msg.what);
				}
			}else{
				synchronized (lock) {
					stopAudio();
					// The flag is set before dismissing, so onDismiss keeps the file, and
					// resultShow is reset for the next recording.
					if(resultShow){
						resultShow = false;
						notNeedDeleteFile = true;
						setPoPuWindowAnimtion(false);
					}else{//录音时间太短
						context.showToast("录音时间太短");
						// Too short: the file is deleted. The dismiss that follows also runs
						// deleteAudio, since notNeedDeleteFile is still false, which clears
						// localAudioPath.
						mediaRecorder = null;
					    File f = new File(localAudioPath);
					    f.delete();
						setPoPuWindowAnimtion(true);
					}
				}

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Closes the popup and stops the animation. isCancel true restores the empty voice icon; false
	 * shows the recorded icon.
	 */
	private void setPoPuWindowAnimtion(boolean isCancel){
		if (pwindow!=null&&pwindow.isShowing()) {
			pwindow.dismiss();
		}
		stopAnimation();
		if(clickImage!=null){
			if(isCancel){
				clickImage.setImageResource(R.drawable.newvoice);
			}else{
				clickImage.setImageResource(R.drawable.lookcontactspeak);
			}
		}
	}
	
	private void initPopWindow() {
		isRecording = true;
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(context).inflate(R.layout.popuwindow, null);
		pwindow = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pwindow.setFocusable(false);//设置是否获取焦点。
		pwindow.setTouchable(true);//设置为true，此弹窗会接收感应事件。
		pwindow.setOutsideTouchable(false);//设置为false，弹窗外部的触摸不响应。
         // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		pwindow.setBackgroundDrawable(new BitmapDrawable());
		recoderImageView = (ImageView) contentView.findViewById(R.id.iv_timer_recorder);// 动画图片
		recorderTime = (TextView) contentView.findViewById(R.id.recorder_time);// 显示剩余时间
		textsubmit = (Button) contentView.findViewById(R.id.textsubmit);// 完成录音
		Button textcancel = (Button) contentView.findViewById(R.id.textcancel);// 取消录音
		// Clears isRecording, then deletes the recording unless a keep was requested. The flag is
		// consumed here, so each later dismiss deletes by default.
		pwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
			    	isRecording = false;
			    	if(notNeedDeleteFile){
			    		notNeedDeleteFile = false;
			    	}else{
				    	synchronized (lock) {
							stopAudio();
							deleteAudio();
						}
			    	}
			}
		});
		// Cancel discards the recording: stop, close the popup, delete the file.
		textcancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				synchronized (lock) {
					stopAudio();
					setPoPuWindowAnimtion(true);
					deleteAudio();
				}

			}
		});
		textsubmit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				notNeedDeleteFile = true;
				stopAudioRecord();
			}
		});
		if(!pwindow.isShowing()){
			pwindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
		}
		startAnimation();
	}

	/**
	 * The inner finally resets, releases and nulls the recorder even if stop throws, which
	 * MediaRecorder does when too little was recorded. The outer catch only logs. The timer task
	 * is cancelled, but the Timer itself is kept for the next recording.
	 */
	public void stopAudio() {
		isRecording = false;
        if(mediaRecorder!=null) {
            try {
                try {
                    mediaRecorder.stop();
                } finally {
                    mediaRecorder.reset(); // 设置为未配置
                    mediaRecorder.release(); // 释放资源
                    mediaRecorder = null;
				    stopAnimation();
                }
            } catch(Exception e) {
            	e.printStackTrace();
            }
            if (timerTask != null) {
                timerTask.cancel();
            }
            curIsSound = false;
	    }
	}
	// 开始动画效果
	public void startAnimation() {
		runnable = new AnimationRunnable();
		Thread thread = new Thread(runnable);
		thread.start();
	}
	// 停止动画效果
	public void stopAnimation() {
		if(runnable!=null){
		    runnable.setStart(true);
		}
	}
	/**
	 * Overrides dispatchMessage, so each message's what selects one of five frames directly.
	 */
	private Handler animationHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				recoderImageView.setImageResource(R.drawable.record_animate_01);
				break;
			case 1:
				recoderImageView.setImageResource(R.drawable.record_animate_02);
				break;
			case 2:
				recoderImageView.setImageResource(R.drawable.record_animate_03);
				break;
			case 3:
				recoderImageView.setImageResource(R.drawable.record_animate_04);
				break;
			case 4:
				recoderImageView.setImageResource(R.drawable.record_animate_05);
				break;
			}
		}
	};
	private class AnimationRunnable implements Runnable {
		private boolean isStart;
		public void setStart(boolean isStart) {
			this.isStart = isStart;
		}
		/**
		 * curIndex cycles 1, 2, 3, 4 and resets after 4, sleeping 200, 400, 600 and 800 ms, a
		 * two-second cycle.
		 */
		public void run() {
			int curIndex = 0;
			while (!isStart) {
				// The lock is the class object, shared by every runnable, so overlapping animation
				// threads take turns.
				synchronized (AnimationRunnable.class) {
					curIndex++;
					animationHandler.sendEmptyMessage(curIndex);
				    SystemClock.sleep(curIndex * 200);
					if (curIndex % 4 == 0) {
						curIndex = 0;
					}
				}
			}
		}
	}

	/**
	 * Default of null means no database lookup, so every recording gets a new file.
	 */
	protected String getOldAudioFileField(){
		return null;
	}
	
	public String getLocalAudioPath() {
		return localAudioPath;
	}
	/**
	 * Setting a non-null path puts the listener into play mode.
	 */
	public void setLocalPath(String localPath) {
		this.localAudioPath = localPath;
	}
	public boolean isPlayMode(){
		return localAudioPath!=null;
	}
}
