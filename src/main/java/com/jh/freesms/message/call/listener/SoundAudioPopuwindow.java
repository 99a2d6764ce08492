/*
 * Runs press-and-hold voice recording for one Activity through a popup that shows a countdown.
 * ACTION_DOWN checks network and send type, enforces a 2-second gap between starts, prepares a
 * MediaRecorder into a cache temp file, and starts a once-per-second TimerTask that posts a
 * countdown from 60 to the handler. ACTION_UP, or the countdown reaching zero, makes the handler
 * stop the recorder. The handler then either passes the file to AudioListener.complete or deletes
 * it when the clip is too short or was cancelled. Sliding the finger upward by more than a tenth
 * of the screen height marks the recording as cancelled. The lock field serialises starting and
 * stopping.
 */
package com.jh.freesms.message.call.listener;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.cache.CacheManager;
import com.jh.common.cache.FileCache;
import com.jh.freesms.activity.R;
import com.jh.net.NetStatus;
import com.jh.freesms.message.utils.AudiaPlayer;
import com.jh.freesms.message.utils.ToastUtil;
import com.jh.freesms.message.view.MessageSend;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SoundAudioPopuwindow implements View.OnTouchListener {

	private View view;
	private Button button;
	private TextView dialogTextView;
	private Activity context;
	private MediaRecorder mediaRecorder;
	private ImageView dialogImg;
	private String audioLocalPath;
	/**
	 * While true the timer task keeps posting countdown values; the handler clears it when
	 * recording stops, which also stops ACTION_UP from posting a second stop.
	 */
	private boolean isSounding = true;
	private Timer timer;
	/**
	 * Shared by the start block in onTouch and the stop block in the handler, so a recorder is not
	 * started and torn down at the same moment.
	 */
	private Object lock = new Object();
	private TimerTask timerTask;
	private AudioListener audioListener;
	/**
	 * Set when the countdown reaches 59, i.e. the second tick about one second in. If it is still
	 * false at stop time, the clip counts as too short and is deleted.
	 */
	private boolean resultShow = false;
	private PopupWindow pwindow;
	private float startY;
	/**
	 * The time the last recording started; a new press starts nothing until more than 2000 ms have
	 * passed since then.
	 */
	private long lastTime;

	/**
	 * True while the finger is slid far enough up to cancel. A stop in that state deletes the
	 * file, and countdown updates stay hidden.
	 */
	private boolean isFlag = false;
	private AnimationDrawable recorder_image; 
	private TextView countdown_time;
	private static SoundAudioPopuwindow instance;
	
	private SoundAudioPopuwindow(Activity context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.message_sound_dialog, null);
		pwindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pwindow.setFocusable(true);
		pwindow.setOutsideTouchable(false);
		pwindow.setTouchable(true);
		dialogImg = (ImageView) view.findViewById(R.id.dialog_img);
		recorder_image = (AnimationDrawable) dialogImg.getDrawable();
		dialogTextView = (TextView) view.findViewById(R.id.switchover_text_show);
		countdown_time=(TextView) view.findViewById(R.id.countdown_time);
		dialogTextView.setText(R.string.message_rec_dialog_text_press);
	}

	public void setAudioListener(AudioListener audioListener) {
		this.audioListener = audioListener;
	}

	/**
	 * Keeps one instance and builds a new one whenever a different Activity is passed, so the
	 * popup is always inflated from the caller's Activity.
	 */
	public static SoundAudioPopuwindow getInstance(Activity context){
		if(instance == null || instance.context != context){
			synchronized(Object.class){
				if(instance==null || instance.context != context){
					instance=new SoundAudioPopuwindow(context);
				}
			}
		}
		return instance;
	}
	public interface AudioListener {
		/**
		 * 录音开始
		 */
		public void audioStart();

		/**
		 * 录音进行中
		 * 
		 * @param time
		 */
		public void audioing(int time);

		/**
		 * 录音结束
		 * 
		 * @param localPath
		 *            录音文件本地路径
		 * @param time
		 */
		public void complete(String localPath, int time);

	}

	/**
	 * 录音向上滑动功能
	 */
	public void flipSoundRecord(MotionEvent event){
		// Example: a display 1920 pixels tall gives a threshold of 192, so the finger must rise
		// more than 192 pixels above its ACTION_DOWN point to cancel.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int juli = height / 10;
		float moveY = startY - event.getRawY();
		if (moveY > juli) {
			// 取消
			isFlag = true;
			countdown_time.setVisibility(View.GONE);
			dialogImg.setImageResource(R.drawable.message_cancer_dialog_backgroup);
			dialogTextView.setText(R.string.message_rec_dialog_text_loosen);
		} else {
			isFlag = false;
			// Setting the resource replaces the drawable, so the animation is fetched again from
			// the ImageView before it is started.
			dialogImg.setImageResource(R.drawable.record_amin_drawable);
			recorder_image = (AnimationDrawable) dialogImg.getDrawable();
			if (!recorder_image.isRunning()) {
				recorder_image.start();
			}
			dialogTextView.setText(R.string.message_rec_dialog_text_press);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The touched view must be a Button; it is kept here because changeButtonStatus and the
		// handler update it later.
		button = (Button) v;
		if (event.getAction() == MotionEvent.ACTION_MOVE){	//上滑取消录音
			flipSoundRecord(event);
		}else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Any clip already playing is stopped before recording begins.
			AudiaPlayer.getInstance().stopPlaying();
			if (!NetStatus.hasNet(v.getContext())) {
				ToastUtil.showShort("无网络");
				v.clearFocus();
				return true;
			}else if(MessageSend.getInstance(context).getSendType() == MessageSend.SendType.localSMS ){
				ToastUtil.showShort("本机发送暂不支持发送语音消息");
				v.clearFocus();
				return true;
			}
				startY = event.getRawY();
				if (mediaRecorder == null) {
					// 只允许录音一次
					synchronized (lock) {
						changeButtonStatus(false);
						// The button is made unclickable while starting and made clickable again
						// afterwards, whether or not the 2-second gap allowed a new recording.
						if ((System.currentTimeMillis() - lastTime) > 2000) {
							pwindow.showAtLocation(button, Gravity.CENTER, 0, 0);
							if (!isFlag && !recorder_image.isRunning()) {
								recorder_image.start();
							} 
						
							isSounding = true;
							if (timer == null) {
								timer = new Timer();
							}
							button.setText("松开结束");
							button.setBackgroundResource(R.drawable.public_toolbar_sound_loosen);
							mediaRecorder = new MediaRecorder();
							// Must run after the MediaRecorder is created, because it configures
							// the source, format, encoder and output file on that instance.
							audioLocalPath = initMediaRecorder();
							lastTime = System.currentTimeMillis();
							boolean prepared = false;
							try {
								mediaRecorder.prepare();
								prepared = true;
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// If prepare failed, the recorder is released and cleared, the empty
							// file is deleted and the UI returns to idle, so the next press can
							// try again.
							if (!prepared) {
								mediaRecorder.release();
								mediaRecorder = null;
								deleteAudioFile();
								if (recorder_image.isRunning()) {
									recorder_image.stop();
								}
								button.setText("按住说话");
								button.setBackgroundResource(R.drawable.public_toolbar_sound_press);
								if (pwindow.isShowing()) {
									pwindow.dismiss();
								}
								changeButtonStatus(true);
								return true;
							}
						
							mediaRecorder.start();
							audioListener.audioStart();
							timerTask = new TimerTask() {
								// Posts 60, 59, 58 and so on, decrementing after each post. About
								// 60 seconds in, it posts 0, and the handler treats that as a
								// stop.
								int result = 60;

								@Override
								public void run() {

									if (isSounding) {
										Message message = new Message();
										message.what = result--;
										hanlder.sendMessage(message);
									}

								}

							};
							timer.schedule(timerTask, 0, 1000);
						}
						changeButtonStatus(true);
					}
				}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A release sends -1, which takes the same stop path as the countdown reaching zero;
			// nothing is sent if recording never started or has already stopped.
			if (mediaRecorder != null && isSounding) {
				Message message = new Message();
				message.what = -1;
				hanlder.sendMessage(message);
			}

		}
		return true;
	}

	/**
	 * Holds the last positive countdown value, so complete receives the seconds remaining rather
	 * than elapsed: about 50 after ten seconds of speech.
	 */
	private int audioTime = 0;
	private Handler hanlder = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int time = msg.what;

			// Values above 5 show green and 1 to 5 show red; zero or negative values stop the
			// recording.
			if (msg.what > 0) {

				if (!isFlag) {
					countdown_time.setVisibility(View.VISIBLE);
					if (msg.what > 5) {
						countdown_time.setTextColor(Color.GREEN);
						countdown_time.setText("剩余："+msg.what + "秒");
					} else if (msg.what < 6) {
						countdown_time.setTextColor(Color.RED);
						countdown_time.setText("剩余："+msg.what + "秒");
					}
				}

				if (time == 59) {
					resultShow = true;
				}
				audioTime = msg.what;
			} else {
				// Stop and release errors are printed and ignored, so the UI still resets.
				// mediaRecorder is set to null at the end so the next ACTION_DOWN can create a new
				// one.
				synchronized (lock) {
					if (recorder_image.isRunning()) {
						recorder_image.stop();
					}
					if (timerTask != null) {
						timerTask.cancel();
					}
					button.setText("按住说话");
					button.setBackgroundResource(R.drawable.public_toolbar_sound_press);
					isSounding = false;
					if (mediaRecorder == null) {
						return;
					}
					try {
						mediaRecorder.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						mediaRecorder.reset();
						mediaRecorder.release();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (resultShow) {
						changeButtonStatus(true);
						resultShow = false;
						// 此处返回
						if (!isFlag) {
							// Only a clip that lasted past the 59 tick and was not slid into
							// cancel reaches the listener; otherwise its file is removed.
							audioListener.complete(audioLocalPath, audioTime);
						}else{
							deleteAudioFile();
						}
					} else {
						changeButtonStatus(true);
						Toast.makeText(context, "录音时间太短", Toast.LENGTH_SHORT).show();
						deleteAudioFile();
					}
					mediaRecorder = null;
					if (pwindow.isShowing()) {
						pwindow.dismiss();
					}

				}
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Does nothing when no path was produced, for example when initMediaRecorder returned null.
	 */
	private void deleteAudioFile() {
		if (audioLocalPath != null) {
			File file = new File(audioLocalPath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Requires button to have been set by onTouch first.
	 */
	private void changeButtonStatus(boolean status) {
		button.setClickable(status);
		button.setFocusable(status);
	}

	/**
	 * Creates the parent directories and an empty temp file for SMS audio, then records from the
	 * microphone as AMR narrowband in the default container.
	 */
	private String initMediaRecorder() {
		String value = null;
		File file = new File(CacheManager.getInstance().getFileCache().createTempFile(FileCache.FileEnum.SMS_AUDIO));
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOutputFile(file.getAbsolutePath());
		// If the file still does not exist, a toast is shown and null is returned, which
		// deleteAudioFile treats as nothing to delete.
		if (!file.exists()) {
			Toast.makeText(context, "本地存储不支持", Toast.LENGTH_SHORT).show();
		} else {
			value = file.getAbsolutePath();
		}
		return value;
	}
}
