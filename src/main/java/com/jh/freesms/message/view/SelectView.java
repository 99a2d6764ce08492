/*
 * Holds one reusable dialog that shows an optional title above a list of choices, near the top
 * centre of the screen. The constructor builds the window and the first adapter. Later calls swap
 * the adapter, restyle the rows, or show and dismiss the same dialog. The functions array tracks
 * the labels the current adapter was built from.
 */
package com.jh.freesms.message.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.freesms.activity.R;

/**
 * 选择功能的视图控制类
 */
public class SelectView {

	private Dialog mDialog;
	private ListView functionList;
	private TextView selectTitle;
	private Activity context;
	private String[] functions;
	private Window window;
	private final int locationY = 20;

	/**
	 * 功能：SelectView构造函数
	 * 
	 * @param context
	 * @param selects
	 */
	public SelectView(Activity context,String[] selects) {
		this.context = context;
		functions = selects;

		mDialog = new Dialog(context, R.style.dialog);

		window = mDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		// With the TOP gravity set below, y is an offset down from the top edge, so the dialog
		// sits 20 pixels below it. x 0 keeps it horizontally centred.
		wl.x = 0;
		wl.y = locationY;

		window.setAttributes(wl);
		window.setFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// The content view must be set before the findViewById calls below, because they search
		// the dialog's content.
		mDialog.setContentView(R.layout.functiondialog);

		functionList = (ListView) mDialog.findViewById(R.id.functionlist);
		functionList.setAdapter(new ArrayAdapter<String>(context,
				R.layout.fuctionitem, R.id.functiontext, selects));
		selectTitle = (TextView) mDialog.findViewById(R.id.selectedtitle);
		mDialog.setFeatureDrawableAlpha(0, 0);
	}

	public ListView getFunctionList(){
		
		return functionList;
	}
	/**
	 * 功能：设置选择框在窗体上的位置
	 * 
	 * @param gravity
	 */
	public void setSelectViewGravity(int gravity){
		
		// Replaces the gravity set in the constructor; the stored y offset of 20 stays in the
		// window attributes.
		window.setGravity(gravity);
		
	}
	/**
	 * 功能：设置选择框Title的文字
	 * 
	 * @param String
	 *            text
	 */
	public void setSelectedMenuTitle(String text) {

		selectTitle.setText(text);
	}

	/**
	 * 功能：设置选择框Title的可见性
	 * 
	 * @param visible
	 */
	public void setSelectedTitleVisible(int visible) {

		selectTitle.setVisibility(visible);
	}

	/**
	 * 功能：显示窗体
	 * 
	 */
	public void showDialog() {

		
			mDialog.show();

	}

	/**
	 * 功能：隐藏窗体
	 * 
	 */
	public void dismissDialog() {

		

		mDialog.dismiss();

	}

	/**
	 * 功能：返回选择框视图
	 * 
	 * @return ListView
	 */
	public ListView getListView() {
		return functionList;
	}

	/**
	 * 功能：设置选择项文字的背景
	 * 
	 * @param color
	 */
	public void setListItemBackground(int color) {

		// Builds a new adapter over the current labels whose rows colour their text view on every
		// getView call, including recycled rows. A later setFunctionName replaces it with a plain
		// adapter, and the colour is lost.
		functionList.setAdapter(new ArrayAdapter<String>(context,
				R.layout.fuctionitem, R.id.functiontext, functions) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View itemView = super.getView(position, convertView, parent);
				itemView.findViewById(R.id.functiontext).setBackgroundColor(color);
				return itemView;
			}
		});

	}

	/**
	 * 功能：设置功能名称
	 * 
	 * @param function
	 *            String[]
	 */
	public void setFunctionName(String[] function) {
		// Stores the array as well, so getFunctionName and setListItemBackground use the new
		// labels.
		functions = function;
		functionList.setAdapter(new ArrayAdapter<String>(context,
				R.layout.fuctionitem, R.id.functiontext, function));
	}

	/**
	 * 功能：获取功能名称
	 * 
	 * @return String[]
	 */
	public String[] getFunctionName() {

		return functions;
	}
}
