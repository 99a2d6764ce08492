/*
 * Launches either the system image picker or the camera, depending on the integer tag of the
 * tapped view, and later turns the activity result into a local file path. FILE and CAMERA serve
 * both as view tags and as request codes, so the caller must pass the result's request code to
 * getFilePath on the same instance. That instance still holds the camera file path set before
 * launch. The path is also saved as "CameraPath" in the "Common" preferences, which getFilePath
 * reads when the field is empty and no data came back. After launch, the dialog stored in a second
 * view tag is dismissed.
 */
package com.jh.common.about.listener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.jh.app.util.ImageFactory;
import com.jh.common.cache.CacheManager;
import com.jh.common.cache.FileCache;
import com.jh.common.exception.POAException;
import com.jh.common.test.R;

import java.io.File;

public class SelectImageOnClickListener implements View.OnClickListener {
	/**
	 * Used both as a view tag value and as the startActivityForResult request code.
	 */
	public static final int FILE = 200;
	public static final int CAMERA = 201;
	private String filePath;
	private Activity activity;

	private SelectImageOnClickListener(Activity activity) {
		this.activity = activity;
	}
	public static SelectImageOnClickListener getInstance(Activity activity){
		return new SelectImageOnClickListener(activity);
	}
	@Override
	public void onClick(View v) {
		// The view's default tag must be an Integer, or unboxing throws. Values other than FILE
		// and CAMERA start nothing but still dismiss the dialog.
		int openType = (Integer) v.getTag();
		Intent intent = null;
		switch (openType) {
		case FILE:
			// Records the chosen source in the adapter's static flag, which callers can read after
			// the result arrives.
			SelectImageViewAdapter.setCamera(false);
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			activity.startActivityForResult(intent, FILE);
			break;

		case CAMERA:
			SelectImageViewAdapter.setCamera(true);
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// For models whose name contains the first string, and for every model except those
			// containing the second string, the same steps run. A temp image file is created and
			// passed as EXTRA_OUTPUT so the camera writes the photo there.
			if (Build.MODEL.contains("SCH-I535")) {
				try {
					File file = new File(CacheManager.getInstance()
							.getFileCache().createTempFile(FileCache.FileEnum.IMAGE));
					this.filePath = file.getAbsolutePath();

					SharedPreferences spf = activity
							.getSharedPreferences("Common",
									Context.MODE_WORLD_READABLE);
					SharedPreferences.Editor editor = spf.edit();
					editor.putString("CameraPath", this.filePath);
					// commit writes synchronously, so the path is persisted before the camera
					// activity starts.
					editor.commit();
					Uri uri = Uri.fromFile(file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					activity.startActivityForResult(intent, CAMERA);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if(!Build.MODEL.contains("GT-N7100")){
					try {
						File file = new File(CacheManager.getInstance().getFileCache().createTempFile(FileCache.FileEnum.IMAGE));
						this.filePath = file.getAbsolutePath();
						
						SharedPreferences spf = activity.getSharedPreferences("Common", Context.MODE_WORLD_READABLE);
						SharedPreferences.Editor editor = spf.edit();
						editor.putString("CameraPath", this.filePath);
						editor.commit();
						Uri uri = Uri.fromFile(file);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						activity.startActivityForResult(intent, CAMERA);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// Launched without an output file; the result comes back in the intent data
					activity.startActivityForResult(intent, CAMERA);
				}
			}
			break;
		}

		// Views without a dialog under this key just skip dismissal.
		Dialog alertDiag = (Dialog) v
				.getTag(R.id.common_select_imageview_onclick);
		if (alertDiag != null) {
			alertDiag.dismiss();
		}
	}

	/**
	 * Kept across calls: when a branch sets nothing, the previous call's value is returned.
	 */
	private String resultName;

	/**
	 * 根据requestCode返回通过文件选择或拍照各自所选择值的文件路径
	 */
	public String getFilePath(int requestCode, Intent data) throws POAException{
		switch (requestCode) {
		case FILE:
			if (data == null || data.getData() == null) {
				throw new POAException(22);
			} else {
				String path = data.getData().toString();
				if (path.toLowerCase().contains("file:///")) {
					resultName = path.replace("file:///", "/");
				} else {
					if (path.toLowerCase().contains("content://")) {
						try{
							resultName = ImageFactory.GetImagePath(path, activity);
						}catch(Exception e){
							
						}
					}
				}
			}
			break;
		// CAMERA picks its path in this order: the path held by this instance, then the stored
		// preference when data is null, else the intent's data string.
		case CAMERA:
			if (filePath != null) {
				resultName = filePath;
			} else if (data == null) {
				SharedPreferences spf = activity.getSharedPreferences("Common", Context.MODE_PRIVATE);
				resultName = spf.getString("CameraPath", "");
			} else {
				resultName = data.getDataString();
			}
			break;
		}
		return resultName;
	}

}
