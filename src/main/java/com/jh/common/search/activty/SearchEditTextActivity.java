/*
 * Base activity that takes speech-recognition results and lets the user pick one phrase in a
 * dialog. A subclass registers its EditText and/or AutoCompleteTextView through the setters.
 * onActivityResult reacts only to SEARCH_RESULT with RESULT_OK and a non-empty EXTRA_RESULTS list.
 * The chosen phrase is appended to each registered field, and onDestroy dismisses and releases the
 * autocomplete view.
 */
package com.jh.common.search.activty;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Selection;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.jh.common.app.util.CommonUtils;
import com.jh.common.collect.BaseCollectActivity;

import java.util.ArrayList;

/**
 * 获取语音识别的值
 * 
 * SearchEditTextActivity.java
 */
public class SearchEditTextActivity  extends BaseCollectActivity {
	
	private String diaLogTitle;   //dialog标题
	
	private EditText editText;
	
	private AutoCompleteTextView autoTextView;
	
	/**
	 * Request code that SearchEditText passes to startActivityForResult; results carrying any
	 * other code are ignored here.
	 */
	public static final int SEARCH_RESULT = 1234; //request 标识
	@Override
	public void init() {
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 设置editTextu中的值
	 * @param arrays
	 * @param which
	 */
	private void setEditTextContent(final String[] arrays,int which){
		if(editText != null){
			// Appends rather than replaces, so repeated picks accumulate; the selection call then
			// puts the cursor after the added text.
			editText.setText(editText.getText().toString() + arrays[which]);
			Selection.setSelection(editText.getText(), editText.getText().length());
		}
	}
	
	/**
	 * 设置自动提示控件中的值
	 * @param arrays
	 * @param which
	 */
	private void setAutoTextViewContent(final String[] arrays,int which){
		if(autoTextView != null){
			autoTextView.setText(autoTextView.getText().toString() + arrays[which]);
			Selection.setSelection(autoTextView.getText(), autoTextView.getText().length());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//判断识别是否成功
		if (requestCode == SEARCH_RESULT && resultCode == RESULT_OK) {
			ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if(result!=null && result.size() > 0){
				setDialogContent(result);
			}
		}
	}
	
	/**
	 * 设置识别成功的值
	 * @param result
	 */
	public void setDialogContent(ArrayList<String> result){
		// Copies the list into an array because AlertDialog.Builder.setItems takes a CharSequence
		// array.
		final String[] arrays = new String[result.size()];
		if(result != null && result.size() > 0){
			for(int i = 0;i<result.size();i++){
				arrays[i] = result.get(i);
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(SearchEditTextActivity.this);
		// An empty title falls back to the fixed prompt; any other value is used as set.
		builder.setTitle("".equals(getDiaLogTitle())?"请选择：":getDiaLogTitle());
	    builder.setItems(arrays, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog , int which) {
	        dialog.dismiss(); 
	        // Both fields receive the same phrase; each setter skips its field when it was never
	        // registered.
	        setEditTextContent(arrays,which);
	        setAutoTextViewContent(arrays,which);
	      }
	    });
	   	builder.create();
	    builder.show();
	}

	
	
	@Override
	protected void onDestroy() {
		// Only runs when an autocomplete view was registered through setAutoTextView.
		if(autoTextView != null){
		 	autoTextView.dismissDropDown();
		    CommonUtils.releaseResources(autoTextView);
		}
		super.onDestroy();
	}
	
	
	public String getDiaLogTitle() {
		return diaLogTitle;
	}
	
	public void setDiaLogTitle(String diaLogTitle) {
		this.diaLogTitle = diaLogTitle;
	}
	
	public void setAutoTextView(AutoCompleteTextView autoTextView) {
		this.autoTextView = autoTextView;
	}
	
	public EditText getEditText() {
		return editText;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public AutoCompleteTextView getAutoTextView() {
		return autoTextView;
	}
}
