/*
 * Provides a search bar for fragment-based screens: an auto-complete field, a search button, a
 * clear button and a voice button, inflated into this RelativeLayout by initView from every
 * constructor. Typing toggles the clear button and reports an emptied field to the delete
 * listener, while the search button passes the text to the search callback. The voice button goes
 * through the private SearchHandler, which either starts the platform speech recognizer with
 * request code 145 or offers to download and install a recognizer package. The host activity
 * routes the result back by checking isSearchIntent and calling showSelectDialog, and the phrase
 * picked there fills the field.
 */
package com.jh.common.search.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.jh.app.util.BaseToast;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.test.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 专门处理有语音搜索控件在fragment中使用的情况
 */
public class SearchFragmentView extends RelativeLayout {

	private ImageButton search_result;
	private ImageButton soundSearchImage;
	private ImageButton deletetext;// 删除全部文本按钮
	private AutoCompleteTextView autoTextView;
	private LayoutInflater inflater;
	private List<Object> resultLists;
	private List<String> searchNames;
	private ArrayAdapter<String> adapter;
	private long soundSearchDelayTiem;
	private boolean hasSoundSearch;
	private int maxSeachTextLen;
	private Context context;
	/**
	 * Request code for the speech recognizer; isSearchIntent lets the host match its
	 * onActivityResult against it.
	 */
	private static final int SEARCH_RESULT = 145;
	/**
	 * Title of the phrase-choice dialog; an empty string falls back to the default prompt.
	 */
	private String searchTitle;
	private DeleteTextListener deleteListener;
    private SearchEditTextView.treatResultCallBack treatBack;
	private SearchHandler handler;
	/**
	 * initView attaches this watcher before any watcher given to setTextWatcher, and it is never
	 * removed.
	 */
	private TextWatcher defaultWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			// An emptied field hides the clear button and notifies the delete listener; any text
			// shows the button. Clearing through the clear button reaches deleteContent both here,
			// from its setText, and again in its own click handler.
			if (s.length() == 0) {
				deletetext.setVisibility(View.GONE);
				if (deleteListener != null) {
					deleteListener.deleteContent();
				}
			} else {
				deletetext.setVisibility(View.VISIBLE);
			}

		}

	};
	
	public SearchFragmentView(Context context,AttributeSet att) {
		super(context,att);
		this.context=context;
		initView();
	}

	public SearchFragmentView(Context context,AttributeSet att,int style) {
		super(context,att,style);
		this.context=context;
		initView();
	}
	
	public SearchFragmentView(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	/**
	 * 移动光标到文字的最后位置
	 */
	public void moveCursorToBottom() {
		// Places the cursor after the last character; an empty field is left as it is.
		if (autoTextView.getText().length() > 0) {
			Selection.setSelection(autoTextView.getText(), autoTextView
					.getText().length());
		}
	}

	/**
	 * 设置文字
	 * 
	 * @param text
	 */
	public void setText(String text) {
		// The update is skipped when both the current and the new text are blank, so no watcher
		// fires and the delete listener is not called again. Otherwise the text is set and the
		// cursor moved to its end. text must not be null.
		if (autoTextView.getText().toString().trim().length() == 0
				&& text.trim().length() == 0) {

		} else {
			autoTextView.setText(text);
			moveCursorToBottom();
		}
	}

	/**
	 * 设置监听，如果没有设置就使用默认的监听
	 */
	public void setTextWatcher(TextWatcher watcher) {
		// The given watcher runs beside the default one; null is ignored here.
		if (watcher != null) {
			autoTextView.addTextChangedListener(watcher);
		}
	}

	/**
	 * 设置语音搜索的图标
	 * 
	 * @param sourceId
	 */
	public void setSoundSearchImage(int sourceId) {
		// The icon is applied only when voice search has been enabled; otherwise the call is
		// ignored.
		if (hasSoundSearch) {
			soundSearchImage.setBackgroundResource(sourceId);
			soundSearchImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置语音搜索的最大文本长度
	 * 
	 * @param maxLen
	 */
	public void setMaxSearchTextLen(int maxLen) {
		this.maxSeachTextLen = maxLen;
	}

	/**
	 * 是否存在语音搜索的标志
	 * 
	 * @param hasSound
	 */
	public void setIsSoundSearch(boolean hasSound) {
		// Unlike setHasSoundSearch, which only sets the flag, this also shows or hides the voice
		// button.
		if (hasSound) {
			hasSoundSearch = true;
			soundSearchImage.setVisibility(View.VISIBLE);
		} else {
			hasSoundSearch = false;
			soundSearchImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 语音搜索延迟
	 * 
	 * @param soundTime
	 */
	public void setSoundSearchDelay(long soundTime) {
		soundSearchDelayTiem = soundTime;
	}

	
	
	/**
	 * 点击搜索键回调
	 */
	public void setSearchListener(SearchEditTextView.treatResultCallBack treatBack) {
		  // Callback type shared with SearchEditTextView; it receives the field's text when the
		  // search button is clicked.
		  this.treatBack = treatBack;
		
	}
	/**
	 * 清除文本回调
	 */
	public void setDeleteTextListener(DeleteTextListener deleteListener) {
		  this.deleteListener = deleteListener;
		
	}
	
	

	/**
	 * 初始化控件
	 */
	public void initView() {
		// The suggestion list starts empty, and the adapter created below reads this same list.
		searchNames=new ArrayList<String>();
		inflater = LayoutInflater.from(context);
		// getInstance returns a stored handler if one exists, else a new one built from this
		// view's context.
		handler=SearchHandler.getInstance(context);
		RelativeLayout rl = (RelativeLayout) inflater.inflate(
				R.layout.common_search_fragment, this, true);
		search_result = (ImageButton) rl.findViewById(R.id.common_search_result);
		search_result.setFocusable(true);
		search_result.setClickable(true);
		autoTextView = (AutoCompleteTextView) rl
				.findViewById(R.id.common_search_auto_text_content);
		autoTextView.addTextChangedListener(defaultWatcher);
		soundSearchImage = (ImageButton) rl
				.findViewById(R.id.common_search_igbt_sound);
		deletetext = (ImageButton) rl.findViewById(R.id.common_search_delete);
		deletetext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text also runs the default watcher, which hides this button.
				autoTextView.setText("");
				if (deleteListener!=null) {
					deleteListener.deleteContent();
				}
			}
		});
		
		if(soundSearchImage!=null){
			soundSearchImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				     handler.startSoundSearch();
				}
			});
		}
		
		if (search_result != null) {
			search_result.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(treatBack!=null){
					treatBack.treatResult(autoTextView.getText().toString());
					}
				}
			});
		}
		
		
		// On the first call from a constructor the adapter is still null, so it is created over
		// searchNames; the else branch runs only if initView is called again.
		if (adapter == null) {
			adapter = new ArrayAdapter<String>(context,
					R.layout.common_search_sprinner_item, searchNames);
		} else {
			adapter.notifyDataSetChanged();// 刷新
		}
		autoTextView.setAdapter(adapter);
	}

	/**
	 * Builds a choice dialog from the recognizer's phrases. Tapping one dismisses the dialog, puts
	 * that phrase in the field and moves the cursor to its end. Example: a two-phrase result gives
	 * a two-item list, and tapping the second, index 1, sets the second phrase.
	 */
	public void setDialogContent(ArrayList<String> result) {
		final String[] arrays = new String[result.size()];
		if (result != null && result.size() > 0) {
			for (int i = 0; i < result.size(); i++) {
				arrays[i] = result.get(i);
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("".equals(searchTitle) ? "请选择：" : searchTitle);
		builder.setItems(arrays, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setAutoTextViewContent(arrays, which);
			}
		});
		builder.create();
		builder.show();

	}

	private void setAutoTextViewContent(String[] arrays, int which) {
		autoTextView.setText(arrays[which]);
		moveCursorToBottom();

	}

	/**
	 * Lets the host's onActivityResult tell the recognizer result apart from other request codes.
	 */
	public static boolean isSearchIntent(int reqCode) {
		return reqCode == SEARCH_RESULT;

	}

	/**
	 * Expects the recognizer's result intent; an absent or empty phrase list shows no dialog.
	 */
	public void showSelectDialog(Intent data) {
		ArrayList<String> result = data
				.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		if (result != null && result.size() > 0) {
			setDialogContent(result);
		}
	}

	/**
	 * 获取搜索结果
	 * @return.
	 */
	public List<Object> getResultLists(){
		return resultLists;
	}
	
	/**
	 * 设置搜索结果
	 * @param resultLists
	 */
	public void setResultLists(List<Object> resultLists){
			this.resultLists=resultLists;
	}
	
	/**
	 * soundSearchImage 是否初始化，即是否存在这个控件
	 */
	public ImageButton getSoundSearchImage(){
		return soundSearchImage;
	}
	
	/**
	 * 设置语音搜索按钮
	 */
	public void setSoundSearchImage(ImageButton soundSearchImage){
		this.soundSearchImage=soundSearchImage;
	}
	
	/**
	 * 返回点击时间触发时的间隔时间
	 * @return
	 */
	public long getSoundSearchDelayTiem(){
		return soundSearchDelayTiem;
		
	}
	
	/**
	 * 设置点击时间触发时的间隔
	 */
	public void setSoundSearchDelayTiem(long soundSearchDelayTiem){
		this.soundSearchDelayTiem=soundSearchDelayTiem;
	}
	
	public int getMaxSeachTextLen() {
		return maxSeachTextLen;
	}

	public void setMaxSeachTextLen(int maxSeachTextLen) {
		this.maxSeachTextLen = maxSeachTextLen;
	}
	
	
	
	public void setTitle(String searchTitle){
		this.searchTitle=searchTitle;
	}
	public boolean isHasSoundSearch() {
		return hasSoundSearch;
	}
	public void setHasSoundSearch(boolean hasSoundSearch) {
		this.hasSoundSearch = hasSoundSearch;
	}

	public interface DeleteTextListener{
		public void deleteContent();
	}
    

    /**
     * Starts voice recognition for the hosting activity. When no recognizer is installed, it
     * offers to download and install one and tracks the download in a progress dialog.
     */
    private static class SearchHandler{
	  private static SearchHandler instance;
	  private Activity  context;
	  private String downSoundHttpUrl = "http://files.example/FileServer.UI/FileManage/GetFile?fileURL=29e54e46-3e17-4ca4-8f03-db71fb8f965d%5c72%5c0e2120a8-7c8f-408b-938e-3d1c9ea2d1d1_google_voice_search.apk";
      private ProgressDialog progress;
      /**
       * An Activity is used directly and a support Fragment supplies its activity; any other
       * object leaves context null.
       */
      private SearchHandler(Object local){
    	  if(local instanceof Activity){
    		  context=(Activity) local;
    	  }else if(local instanceof Fragment){
    		  context=((Fragment) local).getActivity();
    	  }
      }
      
      /**
       * Returns the stored instance when one is set; otherwise builds a new handler for the given
       * object inside a lock on the class.
       */
      public static SearchHandler getInstance(Object local){
		 if(instance!=null){
			 return instance;
		 }
	    	synchronized (SearchHandler.class) {
	    		 return new SearchHandler(local);
			}
      }
      
      /**
       * @return the downSoundHttpUrl
       */
      public String getDownSoundHttpUrl() {
  		return downSoundHttpUrl;
      }
        
       public void setDownSoundHttpUrl(String downSoundHttpUrl) {
  		this.downSoundHttpUrl=downSoundHttpUrl;
      }
      
       public void startSoundSearch() {
   		PackageManager pm = context.getPackageManager();
   		// Asks the package manager for activities that handle speech recognition; zero matches
   		// means no recognizer is installed.
   		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
   				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
   		if (activities.size() != 0) {
   			try {
   				Intent intent = new Intent(
   						RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
   				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
   						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
   				// The prompt is passed as a string resource id.
   				intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
   						R.string.common_search_please_content);
   				// The recognizer is started from the activity with SEARCH_RESULT, so its phrases
   				// arrive in that activity's onActivityResult.
   				context.startActivityForResult(intent, SEARCH_RESULT);
   			} catch (Exception e) {
   				e.printStackTrace();
   			}
   		} else {
   			// Without a recognizer, a dialog offers the download: the positive button starts it
   			// and the negative one only closes the dialog.
   			AlertDialog.Builder builder = new AlertDialog.Builder(
   					context);
   			builder.setIcon(R.drawable.common_search_result_soud_icon);
   			builder.setTitle(R.string.common_search_download_title);
   			builder.setMessage(context.getResources().getString(R.string.common_search_download_poiton));
   			builder.setPositiveButton(R.string.common_search_prompt_ok,
   					new DialogInterface.OnClickListener() {

   						@Override
   						public void onClick(DialogInterface dialog, int which) {
   							showDownLoadSearch();
   						}
   					});
   			builder.setNegativeButton(R.string.common_search_prompt_cancel,
   					new DialogInterface.OnClickListener() {

   						@Override
   						public void onClick(DialogInterface dialog, int which) {
   							dialog.dismiss();
   						}
   					});
   			builder.show();
   		}
      }
   
   	public void installApp(String localPath) {
   		Intent intent = new Intent(Intent.ACTION_VIEW);
   		// The package MIME type makes the system installer open the file; nothing starts when no
   		// activity was resolved.
   		intent.setDataAndType(Uri.fromFile(new File(localPath)),
   				"application/vnd.android.package-archive");
   		if(context!=null){
   			context.startActivity(intent);
   		}
   	}
   	
   	
   	private void showDownLoadSearch() {
   		// Shows a cancelable progress bar from 0 to 100, then downloads the package to a temporary
   		// cache path with .apk appended. On success the dialog closes and installation starts; on
   		// failure only a toast is shown.
   		progress = new ProgressDialog(context);
   		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
   		progress.setIndeterminate(false);
   		progress.setMax(100);
   		progress.setCancelable(true);
   		progress.show();
   		FileCache fileService = new FileCache();
   		String localPath = fileService.getLocalFileAbsoluteName(downSoundHttpUrl,
   				FileCache.FileEnum.TEMP) + ".apk";
   		DownloadService.getInstance().executeDownloadTask(downSoundHttpUrl,
   				localPath, new DownloadListener() {
   					private float mDownloadAllSize;

   					@Override
   					public void success(String srcUrl, String saveLocation) {
   						BaseToast.getInstance(context, "下载成功").show();
   						progress.dismiss();
   						installApp(saveLocation);
   					}

   					@Override
   					public void setDownloadedSize(float downloadedSize) {
   						// Progress is a percentage of the total reported by setDownAllSize.
   						// Example: 2.5 of 10 units gives round(25.0) = 25.
   						progress.setProgress(Math
   								.round(100 * downloadedSize / mDownloadAllSize));
   					}

   					@Override
   					public void failed(String srcUrl, Exception e) {
   						BaseToast.getInstance(context, "下载失败").show();
   					}

   					@Override
   					public void setDownAllSize(float downLoadAllSize) {
   						mDownloadAllSize = downLoadAllSize;
   					}
   				});
   	}
   }
   
}
