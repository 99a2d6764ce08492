package com.jh.freesms.message.presenter;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.AsyncLoadFileUtil;
import com.jh.freesms.message.utils.Constants;
import com.jh.freesms.message.utils.ExpressionUtil;
import com.jh.freesms.message.utils.ToastUtil;
import com.jh.freesms.message.view.ContentEditView;
import com.jh.freesms.message.view.ExpressionView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 发送页面的功能面板：按住说话录音、表情、插入称谓和署名。
 * 录音文件放在 SD卡的 jh/files 下，录完后把 Object[]{文件名} 发给传入的 Handler：
 * what 为 100 是松开结束，200 是录满一分钟自动结束
 */
public class GeneralMessagePanelController implements IOnSoundPanelListener {

	private static final String TAG = "GeneralMessagePanelController";

	/** 松开按钮，录音结束 */
	private static final int MSG_SOUND_END = 100;
	/** 录满最长时间，录音结束 */
	private static final int MSG_SOUND_FULL = 200;

	private static final long MAX_RECORD_TIME = 60 * 1000;
	private static final long MIN_RECORD_TIME = 1000;

	/** 录音文件目录（SD卡下） */
	private static final String SOUND_DIR = "/jh/files/";

	/** 定时时间的格式：TimeSelectActivity 选出的日期加时间 */
	private static final String TIMING_FORMAT = "yyyy年MM月dd日HH:mm";

	private Activity activity;
	private Button soundButton;
	private LinearLayout expressionLayout;
	private Handler soundHandler;

	private ExpressionView expressionView;
	// 表情插入到的编辑框
	private EditText expressionTarget;

	private MediaRecorder mediaRecorder;
	private String soundFileName;
	private long recordStartTime;
	private float startY;
	// 向上滑动，松开时取消
	private boolean cancelRecord;
	private CharSequence soundButtonText;
	// 录满最长时间时结束录音
	private Handler recordHandler = new Handler();

	private Runnable recordFullRunnable = new Runnable() {
		@Override
		public void run() {
			finishRecord(MSG_SOUND_FULL);
		}
	};

	public GeneralMessagePanelController(Activity activity, Button soundButton,
			LinearLayout expressionLayout, Handler soundHandler) {
		this.activity = activity;
		this.soundButton = soundButton;
		this.expressionLayout = expressionLayout;
		this.soundHandler = soundHandler;
		if (soundButton != null) {
			soundButtonText = soundButton.getText();
			soundButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startY = event.getRawY();
						startSoundRecord();
						break;
					case MotionEvent.ACTION_MOVE:
						flipSoundRecord(event);
						break;
					case MotionEvent.ACTION_UP:
						if (cancelRecord) {
							cancelSoundRecord();
						} else {
							endSoundRecord();
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						cancelSoundRecord();
						break;
					default:
						break;
					}
					return true;
				}
			});
		}
	}

	/**
	 * 定时时间的毫秒数
	 * 
	 * @param dateTime 日期加时间，如 2013年05月08日09:05
	 * @return 毫秒数的字符串
	 */
	public static String getTime(String dateTime) {
		SimpleDateFormat format = new SimpleDateFormat(TIMING_FORMAT, Locale.CHINA);
		format.setLenient(false);
		try {
			return String.valueOf(format.parse(dateTime.trim()).getTime());
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad timing time: " + dateTime, e);
		}
	}

	/**
	 * 在光标处插入称谓
	 */
	public void insertTitle(EditText editText) {
		insertAtCursor(editText, ExpressionUtil.setSpanTitleSign(activity, ContentEditView.callSymbol));
	}

	/**
	 * 在光标处插入署名
	 */
	public void insertSign(EditText editText) {
		insertAtCursor(editText, ExpressionUtil.setSpanTitleSign(activity, ContentEditView.signSymbol));
	}

	/**
	 * 让表情面板的表情插入到该编辑框，面板由页面显示
	 */
	public void insertEmotion(EditText editText) {
		expressionTarget = editText;
		if (expressionView == null && expressionLayout != null) {
			expressionView = findExpressionView(expressionLayout);
			if (expressionView == null) {
				expressionView = new ExpressionView(activity);
				expressionLayout.addView(expressionView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			expressionView.setExpressionClick(new ExpressionView.ExpressionClick() {
				@Override
				public void insert(SpannableString content) {
					insertAtCursor(expressionTarget, content);
				}

				@Override
				public void delete() {
					deleteBeforeCursor(expressionTarget);
				}
			});
		}
	}

	@Override
	public void startSoundRecord() {
		if (mediaRecorder != null) {
			return;
		}
		if (!AsyncLoadFileUtil.hasSdcard()) {
			ToastUtil.showShort("没有SD卡，不能录音");
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory() + SOUND_DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			ToastUtil.showShort("不能保存录音");
			return;
		}
		soundFileName = System.currentTimeMillis() + Constants.FILE_EXTENSION_SOUND;
		mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(new File(dir, soundFileName).getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IOException e) {
			recordFailed(e);
			return;
		} catch (RuntimeException e) {
			recordFailed(e);
			return;
		}
		recordStartTime = SystemClock.elapsedRealtime();
		cancelRecord = false;
		setSoundButtonText("松开结束");
		recordHandler.postDelayed(recordFullRunnable, MAX_RECORD_TIME);
	}

	@Override
	public void flipSoundRecord(MotionEvent event) {
		if (mediaRecorder == null) {
			return;
		}
		int distance = activity.getResources().getDisplayMetrics().heightPixels / 10;
		boolean cancel = startY - event.getRawY() > distance;
		if (cancel != cancelRecord) {
			cancelRecord = cancel;
			setSoundButtonText(cancel ? "松开手指，取消发送" : "松开结束");
		}
	}

	@Override
	public void endSoundRecord() {
		finishRecord(MSG_SOUND_END);
	}

	@Override
	public void cancelSoundRecord() {
		if (stopRecorder()) {
			deleteSoundFile();
		}
	}

	// 结束录音，够长时发给页面
	private void finishRecord(int what) {
		if (!stopRecorder()) {
			return;
		}
		if (SystemClock.elapsedRealtime() - recordStartTime < MIN_RECORD_TIME) {
			ToastUtil.showShort("录音时间太短");
			deleteSoundFile();
			return;
		}
		AppLog.d(TAG, "录音结束：" + soundFileName);
		if (soundHandler != null) {
			soundHandler.sendMessage(soundHandler.obtainMessage(what, new Object[] { soundFileName }));
		}
	}

	// 停止录音，没有在录音时返回 false
	private boolean stopRecorder() {
		if (mediaRecorder == null) {
			return false;
		}
		recordHandler.removeCallbacks(recordFullRunnable);
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时没有录到数据
			AppLog.e(TAG, "stop record failed: " + e);
		}
		mediaRecorder.release();
		mediaRecorder = null;
		cancelRecord = false;
		setSoundButtonText(soundButtonText);
		return true;
	}

	private void recordFailed(Exception e) {
		AppLog.e(TAG, "start record failed: " + e);
		mediaRecorder.release();
		mediaRecorder = null;
		deleteSoundFile();
		ToastUtil.showShort("录音失败");
	}

	private void deleteSoundFile() {
		File file = new File(Environment.getExternalStorageDirectory() + SOUND_DIR + soundFileName);
		if (file.exists()) {
			file.delete();
		}
	}

	private void setSoundButtonText(CharSequence text) {
		if (soundButton != null && text != null) {
			soundButton.setText(text);
		}
	}

	// 在光标处插入，光标无效时加在末尾
	private void insertAtCursor(EditText editText, CharSequence content) {
		if (editText == null || content == null) {
			return;
		}
		Editable editable = editText.getEditableText();
		int index = editText.getSelectionStart();
		if (index >= 0 && index < editable.length()) {
			editable.insert(index, content);
		} else {
			editable.append(content);
		}
	}

	// 删除光标前的一个表情或一个字
	private void deleteBeforeCursor(EditText editText) {
		if (editText == null) {
			return;
		}
		Editable editable = editText.getEditableText();
		int end = editText.getSelectionStart();
		if (end < 0) {
			end = editable.length();
		}
		if (end == 0) {
			return;
		}
		int start = end - 1;
		for (ImageSpan span : editable.getSpans(start, end, ImageSpan.class)) {
			if (editable.getSpanEnd(span) == end) {
				start = Math.min(start, editable.getSpanStart(span));
			}
		}
		editable.delete(start, end);
	}

	private ExpressionView findExpressionView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ExpressionView) {
				return (ExpressionView) child;
			}
			if (child instanceof ViewGroup) {
				ExpressionView found = findExpressionView((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
