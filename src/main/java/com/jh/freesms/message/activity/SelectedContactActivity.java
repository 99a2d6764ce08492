/*
 * Shows a list of contacts that an earlier screen stored with DataTransmissionUtils under the
 * "select_contact_data" key. onCreate styles the three header buttons, builds the navigation bar
 * and loads the list. On the first visit only, it also shows a full-screen hint overlay that a tap
 * removes. onStart builds the list adapter once and only refreshes it on later starts. The header
 * buttons open AdjustContactActivity with a mode number, and the right navigation button goes on
 * to CreateMessageActivity with any pending forward content, which is then cleared.
 */
package com.jh.freesms.message.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.util.FileUtil;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.framework.com.DataTransmissionUtils;
import com.jh.freesms.message.adapter.SelectedContactAdapter;
import com.jh.freesms.message.view.INavigationBar;
import com.jh.freesms.message.view.NavigationBar;

import java.util.List;

public class SelectedContactActivity extends BaseCollectActivity implements
		INavigationBar, View.OnClickListener {

	/***************************** 处理界面第一次访问的提示操作 ********************************/
	private static final String TAG = "SelectedContactActivity";
	/**
	 * Overlay view and its bitmap for the first-visit hint; hideisFirstInSelect sets both back to
	 * null.
	 */
	private RelativeLayout isFirstInAdjust;
	private Bitmap isFirstInAdjustBitmap;

	private Button buttonTitle;
	private Button buttonSign;
	private Button buttonPhone;
	
	private ListView mListView;
	private List<ContactShowEntity> selectedContacts;
	private SelectedContactAdapter selectedAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_contact_selected);
		buttonTitle = (Button) findViewById(R.id.adjustTitle);
		buttonSign = (Button) findViewById(R.id.adjustSign);
		buttonPhone = (Button) findViewById(R.id.adjustPhoneNumber);
		
		buttonTitle.setTextColor(Color.WHITE);
		buttonSign.setTextColor(Color.WHITE);
		buttonPhone.setTextColor(Color.WHITE);
		
		buttonTitle.setBackgroundResource(R.drawable.adjust_view_header_unselected_selected);
		buttonSign.setBackgroundResource(R.drawable.adjust_view_header_unselected_selected);
		buttonPhone.setBackgroundResource(R.drawable.adjust_view_header_unselected_selected);

		initNavigationBar();
		

		// Unchecked cast of the stored list; the adapter and the right-button size check both read
		// this same list object.
		selectedContacts = (List<ContactShowEntity>) DataTransmissionUtils
				.getTransmissionData("select_contact_data");
		mListView = (ListView) findViewById(R.id.contactLV);
		
		initInSelectedContactView();
	}

	/**
	 * Returns true only when the hint is shown. The flag is committed as false at once, so the
	 * hint appears once even if the user leaves without tapping it.
	 */
	private boolean initInSelectedContactView() {
		if (isFirstInSelectedContactActivity()) {
			if (isFirstInAdjust == null)
				isFirstInAdjust = (RelativeLayout) findViewById(R.id.first_use_selectcontact);

			isFirstInAdjust.setFocusable(true);
			isFirstInAdjust.setClickable(true);
			isFirstInAdjust.setVisibility(View.VISIBLE);
			// The bitmap is kept in a field so hideisFirstInSelect can recycle it later.
			isFirstInAdjustBitmap = FileUtil.readBitMap(this,R.drawable.use_fristinadjust);
			BitmapDrawable drawble = new BitmapDrawable(isFirstInAdjustBitmap);
			isFirstInAdjust.setBackgroundDrawable(drawble);
			isFirstInAdjust.setOnClickListener(this);

			SharedPreferences.Editor sharedata = getSharedPreferences(
					"Common", 0).edit();
			sharedata.putBoolean("isFirstInSelectedContactActivity", false);
			sharedata.commit();
			return true;
		}
		return false;
	}

	private boolean isFirstInSelectedContactActivity() {
		SharedPreferences sharedata = getSharedPreferences("Common", 0);
		// The default of true makes a missing key count as a first visit.
		return sharedata.getBoolean("isFirstInSelectedContactActivity", true);
	}

	/**
	 * Recycles the bitmap, hides the overlay, clears its background and drops both references. The
	 * null checks make a second call do nothing.
	 */
	private void hideisFirstInSelect() {
		if (isFirstInAdjustBitmap != null) {
			isFirstInAdjustBitmap.recycle();
			isFirstInAdjustBitmap = null;
		}
		if (isFirstInAdjust != null) {
			isFirstInAdjust.setFocusable(false);
			isFirstInAdjust.setClickable(false);
			isFirstInAdjust.setVisibility(View.GONE);
			isFirstInAdjust.setBackgroundDrawable(null);
			isFirstInAdjust.destroyDrawingCache();
			isFirstInAdjust = null;
			System.gc();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		

		// The adapter is created on the first start only. Later starts, such as returning from
		// AdjustContactActivity, just redraw the rows from the same list.
		if (selectedAdapter == null) {
			selectedAdapter = new SelectedContactAdapter(this,
					selectedContacts, (TextView) (findViewById(R.id.currentMaxItemTV)));
			mListView.setAdapter(selectedAdapter);
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

					// The adapter's scroll flag is set while the list moves. On idle the flag is
					// cleared and notifyDataSetChanged redraws the visible rows with the flag off.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						selectedAdapter.setSrollerStatus(false);
						selectedAdapter.notifyDataSetChanged();
					} else
						selectedAdapter.setSrollerStatus(true);
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
		} else {
			selectedAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private NavigationBar nvBar = null;

	@Override
	public void onLeftNavigationBarButtonOnClick(View v) {
		finish();
	}

	@Override
	public void onMiddleNavigationBarButtonOnClick(View v) {

	}

	@Override
	public void onRightNavigationBarButtonOnClick(View v) {
		// With an empty selection, a toast asks the user to choose contacts first and the screen
		// stays open.
		if(selectedContacts.size() == 0) {
			Toast.makeText(this, "请先选择联系人", Toast.LENGTH_SHORT).show();
		}else {
			CreateMessageActivity.startCreateMessageActivity(this, FreeSMSApplication.getNeedForwaredContent());
			// The pending forward content is cleared after it is handed over, so it is used for
			// one message only.
			FreeSMSApplication.setNeedForwardContent(null);
		}
	}

	@Override
	public void initNavigationBar() {
		nvBar = new NavigationBar(this);

		nvBar.setMiddleBarIndicatorOnline(false);
		nvBar.setMiddleBarIndicatorTexting(false);
		nvBar.setActionMiddleBarIndicator(false);
		nvBar.setNavigationBar(0, 2,
				R.string.message_adjust_navi_caption_selected);
	}
	
	/**
	 * Maps the tapped header button's id to AdjustViewState 1 (title), 2 (sign) or 3 (phone
	 * number). Any other view starts the activity without that extra.
	 */
	public void onAdjustViewButtonsPressed(View v){
		
		Intent intent = new Intent(this, AdjustContactActivity.class);

		switch (v.getId()) {
			case R.id.adjustTitle:
				intent.putExtra("AdjustViewState", 1);
				break;
			case R.id.adjustSign:
				intent.putExtra("AdjustViewState", 2);
				break;
			case R.id.adjustPhoneNumber:
				intent.putExtra("AdjustViewState", 3);
				break;
		}
		startActivity(intent);
		
	}
	
	@Override
	public void onClick(View v) {
		// In this code, only the hint overlay registers this activity as its click listener, in
		// initInSelectedContactView.
		switch (v.getId()) {
		case R.id.first_use_selectcontact:
			hideisFirstInSelect();
			break;

		default:
			break;
		}
	}

}
