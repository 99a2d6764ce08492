/*
 * Shows a three-page guide on first launch and otherwise goes straight to ContactMainActivity. A
 * boolean in the "JHLogin" preferences, true by default, decides which path onCreate takes. The
 * start button on the last page clears that flag, so later launches skip the guide. The guide
 * pages use bitmaps loaded here, which onDestroy recycles only if initChildView ran.
 */
package com.jh.freesms.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jh.common.app.util.FileUtil;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.otherapp.App360ShowView;
import com.jh.freesms.contact.ui.activity.ContactMainActivity;
import com.jh.common.app.adapter.BaseViewPager;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseCollectActivity implements View.OnClickListener{
	private ViewPager guidLoadViewPager;
	private BaseViewPager viewBaseAdapter;
	private List<View> childView;
	private LayoutInflater layoutinflater;
	private Bitmap guide1;
	private Bitmap guide2;
	private Bitmap guide3;    
	private ImageView guideFirstIamge;
	private ImageView guideTwoImage;
	private ImageView guideThreeIamge;
	private Button guideMainStart;
	private App360ShowView app360View;
	private static final String SP_KEY_IS_FIRST_ENTRY = "isFirstEntry";
	private SharedPreferences sp;
	/**
	 * Set to true only after initChildView loads the bitmaps, so onDestroy does not recycle null
	 * bitmaps when the guide was skipped.
	 */
	private boolean showResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_activity);
		sp = getSharedPreferences("JHLogin", MODE_PRIVATE);
		boolean isFirstEntry = sp.getBoolean(SP_KEY_IS_FIRST_ENTRY, true);
		if (isFirstEntry) {                  
			initChildView();
			// In a fresh onCreate the adapter is still null here, so it is built from the three
			// inflated pages.
			if (viewBaseAdapter == null) {  
				viewBaseAdapter = new BaseViewPager(childView);
			} else {
				viewBaseAdapter.notifyDataSetChanged();
			}
			guidLoadViewPager.setAdapter(viewBaseAdapter);
		} else {
			startActivity();
		}
	}
	/**
	 * Passes on the incoming isFResetCommint int (0 if absent) and finishes, so Back does not
	 * return here; the start-button path in onClick does not pass it on.
	 */
	private void startActivity(){
		Intent intent = new Intent(this, ContactMainActivity.class);
		intent.putExtra("isFResetCommint",this.getIntent().getIntExtra("isFResetCommint", 0));
		startActivity(intent);
		finish();
	}
	
	private void initChildView(){
		childView = new ArrayList<View>();
		guidLoadViewPager = (ViewPager) findViewById(R.id.guid_load_viewpager);
		layoutinflater = LayoutInflater.from(this);
		View guide_load1 = layoutinflater.inflate(R.layout.main_guid_load1, null);
		View guide_load2 = layoutinflater.inflate(R.layout.main_guide_load_layout2, null);
		View guide_load3 = layoutinflater.inflate(R.layout.main_guide_load_layout3, null);
		app360View= (App360ShowView) guide_load3.findViewById(R.id.app360_showview);
		
		// When showView returns false, the view is hidden and its checkbox unchecked; otherwise it
		// is restyled with prompt text at size 20 and no app icon.
		if(!app360View.showView()){
			app360View.setVisibility(View.GONE);     
			app360View.changeCheckBoxStatus(false);
		}else{
			app360View.clearViewBackGround();
			app360View.setPromptText("安装360安全卫士");
			app360View.setPromptTextSize(20);
			app360View.setAppIconShow(false);
		}
		
		
		guideFirstIamge = (ImageView) guide_load1.findViewById(R.id.guide_first_image);
		guideTwoImage = (ImageView) guide_load2.findViewById(R.id.guide_two_iamge);
		guideThreeIamge = (ImageView) guide_load3.findViewById(R.id.guide_three_iamge);
		guide1 = FileUtil.readBitMap(this, R.drawable.guide_yemain1);  
		guide2 = FileUtil.readBitMap(this, R.drawable.guide_yemain2);
		guide3 = FileUtil.readBitMap(this, R.drawable.guide_yemain3);
		BitmapDrawable drawble1 = new BitmapDrawable(guide1);
		guideFirstIamge.setBackgroundDrawable(drawble1);
		BitmapDrawable drawble2 = new BitmapDrawable(guide2);
		guideTwoImage.setBackgroundDrawable(drawble2);  
		BitmapDrawable drawble3 = new BitmapDrawable(guide3);
		guideThreeIamge.setBackgroundDrawable(drawble3);
		guideMainStart = (Button) guide_load3.findViewById(R.id.guide_main_start_bt);
		guideMainStart.setOnClickListener(this);
		childView.add(guide_load1);
		childView.add(guide_load2);
		childView.add(guide_load3);
		showResult = true;
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.guide_main_start_bt){
			// The button is disabled first so a second tap cannot start the activity twice.
			guideMainStart.setFocusable(false);
			guideMainStart.setClickable(false);
			guideMainStart.setEnabled(false);
			Intent intent = new Intent(this, ContactMainActivity.class);
			startActivity(intent);
			finish();   
			// The flag is still committed after finish(), because finish only schedules
			// destruction and the rest of this method keeps running.
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(SP_KEY_IS_FIRST_ENTRY, false);
			editor.commit();
			// Called even when the view was hidden, in which case initChildView has already set
			// its checkbox to false.
			app360View.checkDownLoad();
		}
	}
	
	@Override
	protected void onDestroy() {
		// recycle frees the bitmaps' pixel memory before the activity goes away; the fields are
		// then cleared and a collection is requested.
		if(showResult){
			guide1.recycle();
			guide2.recycle();
			guide3.recycle();
			guide1 = null;
			guide2 = null;
			guide3 = null;
			System.gc();
		}
		super.onDestroy();
	}
}
