/*
 * A single shared instance shows the photo-source dialog and filters the path returned afterwards.
 * setActivity must be called before createSelectImageDialogView, because the dialog, the inflater
 * and the listener all use the stored activity. The dialog's two rows carry CAMERA or FILE as
 * their tag plus the dialog itself, so one listener knows what to launch and what to dismiss.
 * getFilePath reuses the listener made for the dialog, so the camera path it held is still there.
 */
package com.jh.common.about.listener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jh.common.exception.POAException;
import com.jh.common.test.R;
import com.jh.common.utils.DialogUitls;

import java.io.File;

public class SelectImageViewAdapter{
	public static SelectImageViewAdapter selectImageView = new SelectImageViewAdapter();	
	private Activity activity; 
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	private SelectImageOnClickListener onclickListener;
	public static SelectImageViewAdapter getInstance(){
		return selectImageView;
	}
	/**
	 * Static, so it is shared across all callers; the listener sets it whenever a source is
	 * chosen.
	 */
	private static boolean isCamera;
	public static void setCamera(boolean isCamera) {
		SelectImageViewAdapter.isCamera = isCamera;
	}
	public static boolean isCamera(){
		return SelectImageViewAdapter.isCamera;
	}
	public void createSelectImageDialogView(){
		Dialog alert = new Dialog(activity,
				R.style.dialog);
		alert.setCancelable(true);
		// The back key cancels the dialog, but touches outside it do not.
		alert.setCanceledOnTouchOutside(false);

		View view = LayoutInflater.from(activity).inflate(
				R.layout.common_contact_select_photo_items, null);
		onclickListener = SelectImageOnClickListener.getInstance(activity);
		
		RelativeLayout cameraRelativeLayout = (RelativeLayout) view.findViewById(R.id.popup_item_1);
		cameraRelativeLayout.setTag(R.id.common_select_imageview_onclick, alert);
		cameraRelativeLayout.setTag(SelectImageOnClickListener.CAMERA);
		cameraRelativeLayout.setOnClickListener(onclickListener);
		
		RelativeLayout chooseRelativeLayout = (RelativeLayout) view.findViewById(R.id.popup_item_2);
		chooseRelativeLayout.setTag(R.id.common_select_imageview_onclick, alert);
		chooseRelativeLayout.setTag(SelectImageOnClickListener.FILE);
		chooseRelativeLayout.setOnClickListener(onclickListener);
				
		alert.setContentView(view);

		DialogUitls.getInstance().setDialogAttr(activity, alert);
		alert.show();
	}
	
	/**
	 * 根据requestCode返回通过文件选择或拍照各自所选择值的文件路径,不是存在的图片文件时返回null
	 */
	public String getFilePath(int requestCode, Intent data) throws POAException{
		// A listener created here never launched the camera, so a camera result falls back to the
		// stored preference or the intent data.
		if(onclickListener == null){
			onclickListener = SelectImageOnClickListener.getInstance(activity);
		}
		String loalPath = onclickListener.getFilePath(requestCode, data);
		// The extension check is case-sensitive: "/a/b.png" passes, "/a/b.PNG" returns null. A
		// matching path is returned only if the file exists.
		if (loalPath != null
				&& (loalPath.endsWith(".jpg") || loalPath.endsWith(".jpeg")
						|| loalPath.endsWith(".gif") || loalPath.endsWith(".bmp") || loalPath
						.endsWith(".png"))) {// 判断文件类型必须是图片
			if (new File(loalPath).exists()) {
				return loalPath;// 判断文件必须是存在的
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

}
