package com.jh.freesms.message.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jh.common.about.listener.SelectImageOnClickListener;
import com.jh.freesms.activity.R;

/**
 * 发图片时从底部弹出的选择框：拍照、从相册选择、取消。
 * 拍照和相册按钮的 tag 是 SelectImageOnClickListener.CAMERA / FILE，点击后交给传入的监听者
 */
public class SelectPicPopupWindow {

	private PopupWindow popupWindow;

	public SelectPicPopupWindow(Activity context, final View.OnClickListener itemsOnClick) {
		View menuView = LayoutInflater.from(context).inflate(R.layout.message_select_pic_popup, null);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (v.getTag() != null && itemsOnClick != null) {
					itemsOnClick.onClick(v);
				}
			}
		};
		View takePhoto = menuView.findViewById(R.id.select_pic_take_photo);
		takePhoto.setTag(SelectImageOnClickListener.CAMERA);
		takePhoto.setOnClickListener(clickListener);
		View pickPhoto = menuView.findViewById(R.id.select_pic_pick_photo);
		pickPhoto.setTag(SelectImageOnClickListener.FILE);
		pickPhoto.setOnClickListener(clickListener);
		menuView.findViewById(R.id.select_pic_cancel).setOnClickListener(clickListener);

		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点到选择框外会关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * 在 parent 所在窗口中显示
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
