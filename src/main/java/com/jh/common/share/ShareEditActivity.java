/*
 * Screen for editing a share before it is posted. It reads the share fields from the launching
 * intent's extras and keeps the text to at most 100 characters. It lets the user pick, restore or
 * remove an image, then passes everything to ShareToRenRen.doShareToRenRen and closes. Camera and
 * file results arrive in onActivityResult, which resolves a local path into careraUrl, copies it
 * to shareImageUrl and previews it with setBitmap. The delete icon's visibility doubles as the
 * record of whether an image is shown.
 */
package com.jh.common.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.ImageFactory;
import com.jh.common.cache.CacheManager;
import com.jh.common.cache.FileCache;
import com.jh.common.exception.POAException;
import com.jh.common.test.R;

import java.io.File;

public class ShareEditActivity extends BaseActivity implements View.OnClickListener {

	private Button top_back_btn;
	private Button top_send_btn;
	private TextView top_title_tv;
	
	private TextView share_title_tv;
	private EditText share_content_et;
	private TextView share_content_len;

	private LinearLayout share_image_add;
	private ImageView share_image;
	private ImageView share_image_delete;
	private LinearLayout share_image_add_camera;
	private LinearLayout share_image_add_file;
	private LinearLayout share_app_info;

	private TextView share_getoldpic_tv;

	/**
	 * Image URL from the launching intent, kept so that tapping the add area can bring it back
	 * after the user removes the image.
	 */
	private String oldImaUrl;

	public final static int FILE = 200;
	public final static int CAMERA = 201;

	/**
	 * Local path of the latest camera or picked image; it keeps its value across results, so a
	 * camera result reads the returned data only while this is still null.
	 */
	private String careraUrl;
		
	private String shareTitle;
	
	private String shareWebPageUrl;
	private String shareMessage;
	private String shareContent;
	private String actionName;
	private String shareImageUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareeditlayout);
		initUI();
		initShareData();
	}

	private void initUI() {
		top_back_btn = (Button) findViewById(R.id.share_back_btn);
		top_send_btn = (Button) findViewById(R.id.share_send_btn);
		top_title_tv = (TextView) findViewById(R.id.share_title_tv);
		
		share_title_tv = (TextView) findViewById(R.id.share_content_title);
		share_content_len = (TextView) findViewById(R.id.share_content_limit);
		share_content_et = (EditText) findViewById(R.id.share_content_et);
		share_image_add = (LinearLayout) findViewById(R.id.share_img_add);
		share_image = (ImageView) findViewById(R.id.share_image);
		share_image_delete = (ImageView) findViewById(R.id.share_image_delete);
		share_image_add_camera = (LinearLayout) findViewById(R.id.share_img_add_camera);
		share_image_add_file = (LinearLayout) findViewById(R.id.share_img_add_file);
		share_getoldpic_tv = (TextView) findViewById(R.id.share_get_oldpic);
	}

	/**
	 * Must run after initUI because it writes into the views found there; with no extras the
	 * fields stay null, but the listeners are still attached.
	 */
	private void initShareData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			shareMessage = bundle.getString("shareMessage");
			shareTitle = bundle.getString("shareTitle");
			shareContent = bundle.getString("shareContent");
			actionName = bundle.getString("actionName");
			shareImageUrl = bundle.getString("shareImageUrl");
			shareWebPageUrl = bundle.getString("shareWebPageUrl");
			oldImaUrl = shareImageUrl;
			top_title_tv.setText(bundle.getString("topTitle"));
			share_title_tv.setText(shareTitle);
			share_content_et.setText(shareContent);
			if(!TextUtils.isEmpty(shareContent)){
				// Content over the 100-character limit is cut, e.g. 130 characters become the
				// first 100 and the counter shows 100/100; the cursor is then placed after the
				// last character.
				if(shareContent.length() > 100){
					shareContent = shareContent.substring(0, 100);
					share_content_et.setText(shareContent);
					share_content_len.setText("100/100");
				}else{
					share_content_len.setText(shareContent.length()+"/"+100);
				}
				share_content_et.setSelection(shareContent.length());
			}
			if(TextUtils.isEmpty(oldImaUrl)){
				share_getoldpic_tv.setText(getString(R.string.share_nooldpic));
			}else{
				share_getoldpic_tv.setText(getString(R.string.share_getoldpic));
			}
		}
		// The watcher is attached only after the initial setText calls, so loading the passed
		// content does not trigger the length check.
		share_content_et.addTextChangedListener(mTextWatcher);
		top_back_btn.setOnClickListener(this);
		top_send_btn.setOnClickListener(this);
		share_image_add.setOnClickListener(this);
		share_image_delete.setOnClickListener(this);
		share_image_add_camera.setOnClickListener(this);
		share_image_add_file.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == top_back_btn) {
			finish();
		} else if (v == top_send_btn) {
			// Sends only when the box has text; the edited text replaces shareContent, while
			// shareImageUrl carries any image change made on this screen.
			if(!TextUtils.isEmpty(share_content_et.getText())){
				shareContent = share_content_et.getText().toString();
				ShareToRenRen.getInstance(this).doShareToRenRen(shareMessage, shareTitle, shareContent, actionName, shareImageUrl, shareWebPageUrl);
				finish();
			}else{
				Toast.makeText(this, "请先填写分享的内容", Toast.LENGTH_SHORT).show();
			}
		}else if(v == share_image_add){
			// A GONE delete icon means no image is shown, so the tap restores the intent's image;
			// while an image is showing, the tap does nothing.
			if(share_image_delete.getVisibility() == View.GONE){				
				shareImageUrl = oldImaUrl;
				setBitmap(shareImageUrl);
			}
		}else if(v == share_image_delete){
			shareImageUrl = null;
			setBitmap(null);
		}else if(v == share_image_add_camera){
			getImageByCamero();
		}else if(v == share_image_add_file){
			// Opens a picker for any image type; its request code 200 equals FILE, so
			// onActivityResult handles the pick in its FILE branch.
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, 200);
		}
	}

	/**
	 * Keeps the content within 100 characters by removing the character just typed past the limit
	 * and updating the counter.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = share_content_et.getSelectionStart();
			editEnd = share_content_et.getSelectionEnd();
			if (temp.length() > 100) {
				// Removes from one before the selection start to the selection end, e.g. with the
				// cursor at 101 and no selection, delete(100, 101) drops the last typed character
				// and the cursor is put back at 100.
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart - 1;
				share_content_et.setText(s);
				share_content_et.setSelection(tempSelection);
				share_content_len.setText("100/100");
			} else {
				share_content_len.setText(temp.length() + "/100");
			}
		}
	};

	/**
	 * Starts the camera for a CAMERA result. On the general path it creates a temp image file from
	 * the file cache and records its path in careraUrl and in the Common preferences under
	 * CameraPath. It passes the file's Uri as EXTRA_OUTPUT so the photo is written there; if this
	 * setup throws, the trace is printed and the camera is not started.
	 */
	private void getImageByCamero() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Model names containing this string take the same steps as the general path below.
		if (Build.MODEL.contains("SCH-I535")) {
			try {
				File out = new File(CacheManager.getInstance().getFileCache().createTempFile(FileCache.FileEnum.IMAGE));
				careraUrl = out.getAbsolutePath();
				SharedPreferences sp = getSharedPreferences("Common", Context.MODE_WORLD_READABLE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("CameraPath", careraUrl);
				editor.commit();
				Uri uri = Uri.fromFile(out);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, CAMERA);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Build.MODEL.contains("GT-N7100")) {
			startActivityForResult(intent, CAMERA);
		} else {
			try {
				// create a file to save the image
				File out = new File(CacheManager.getInstance().getFileCache().createTempFile(FileCache.FileEnum.IMAGE));
				careraUrl = out.getAbsolutePath();
				SharedPreferences sp = getSharedPreferences("Common", Context.MODE_WORLD_READABLE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("CameraPath", careraUrl);
				editor.commit();
				Uri uri = Uri.fromFile(out);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, CAMERA);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Results other than RESULT_OK leave the current image unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){			
			String url = null;
			// 拍照返回时data可能为空，图片路径已保存在careraUrl中
			switch (requestCode) {
			// The data string is used only when no path was prepared before the capture; otherwise
			// the prepared file path stays.
			case CAMERA:
				// 如果是拍照，则使用拍照的图片url替换原来的图片url,保存在careraUrl
				if (null == careraUrl) {
					if (null != data) {
						url = data.getDataString();
						careraUrl = url;
					}
				}
				break;
			case FILE:
				if (data != null && data.getData() != null) {
					url = data.getData().toString();
					if (url.toLowerCase().contains("file:///")) {
						url = url.replace("file:///", "/");
						careraUrl = url;
					} else if (url.toLowerCase().contains("content://")) {
						careraUrl = ImageFactory.GetImagePath(url, this);
					}
				} else {
					// A successful pick that carries no data raises POAException instead of
					// returning.
					throw new POAException(22);
				}
				break;
			}
			// Whichever branch ran, careraUrl becomes the image to share and preview; this also
			// happens for any other request code that returns RESULT_OK.
			url = careraUrl;
			shareImageUrl = url;
			setBitmap(url);
		}
	}
	
	/**
	 * Decodes the image at the preview's current height and width and shows the delete icon; a
	 * null or empty url clears the preview and hides the icon.
	 */
	private void setBitmap(String url){
		if (!TextUtils.isEmpty(url)) {
			Bitmap scBit = ImageFactory.getFileBitmap(url, share_image.getHeight(), share_image.getWidth(), null);
			share_image.setImageBitmap(scBit);
			share_image_delete.setVisibility(View.VISIBLE);
		} else {
			share_image.setImageBitmap(null);
			share_image_delete.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds an explicit intent carrying the extras that initShareData reads back and starts this
	 * screen from the given context; it uses no state of the instance it is called on.
	 */
	public void startActivity(Context context, String shareMessage, String shareTitle, String shareContent, String actionName, String shareImageUrl, String shareWebPageUrl, String topTitle){
		Intent intent = new Intent();
		intent.setClass(context, ShareEditActivity.class);
		intent.putExtra("shareMessage", shareMessage);
		intent.putExtra("shareTitle", shareTitle);
		intent.putExtra("shareContent", shareContent);
		intent.putExtra("actionName", actionName);
		intent.putExtra("shareImageUrl", shareImageUrl);
		intent.putExtra("shareWebPageUrl", shareWebPageUrl);
		intent.putExtra("topTitle", topTitle);
		context.startActivity(intent);
	}

}
