/*
 * Runs the app's About screen from reusable views in a shared library. onCreate sets the layout
 * and wires a back button that finishes the activity. It then configures each item in turn,
 * setting a title string, its resources and black text, and attaching the click listener the view
 * exposes itself. Items that open another screen are given that activity class through
 * setStartClass. The version view is given this activity through setVersionContent, and the grade
 * and update views through setTag. onDestroy passes the views to CommonUtils.releaseResources
 * before calling super.
 */
package com.jh.freesms.setting.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jh.common.about.activity.DisclaimerActivity;
import com.jh.common.about.activity.FeedBackActivity;
import com.jh.common.about.activity.UserExperienceImprovePlanActivity;
import com.jh.common.about.activity.UserLicenseAgreementActivity;
import com.jh.common.about.view.CheckUpdateView;
import com.jh.common.about.view.DisclaimerStateView;
import com.jh.common.about.view.DisclaimerView;
import com.jh.common.about.view.FeedBackView;
import com.jh.common.about.view.GoToGradeView;
import com.jh.common.about.view.IntroFunctionView;
import com.jh.common.about.view.PersonalExperienceView;
import com.jh.common.about.view.ProtectPrivacyView;
import com.jh.common.about.view.ShareToOthersView;
import com.jh.common.about.view.VersionsView;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.freesms.activity.R;

public class AboutMainActivity extends BaseCollectActivity {

	private VersionsView versionView ; 
	private GoToGradeView gotograbeView ;
	private ShareToOthersView sharetoOtherView ;
	
	private IntroFunctionView introfuntionView; //功能介绍
	private ProtectPrivacyView protectprivacyView; //隐私保护
	private PersonalExperienceView personalexperienceView; //参与用户体验
	private FeedBackView feedbackView; //意见反馈
	private CheckUpdateView checkupdateView; //检查更新
	private DisclaimerStateView disclaimerStateView; //免责声明状态栏
	private DisclaimerView disclaimerView; //免责声明
	
	/**
	 * Empty; all view setup happens in onCreate.
	 */
	@Override
	public void init() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		this.setContentView(R.layout.common_about_main_layout);
		// The back button only finishes this activity, returning to whatever screen started it.
		Button about_back = (Button) findViewById(R.id.common_about_main_back);
		about_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		versionView = (VersionsView)findViewById(R.id.common_about_version_view);
		versionView.setVersionContent(this);
		// Light grey background, with 0xef (239) for each of red, green and blue.
		versionView.setBackGroupColor(Color.rgb(0xef, 0xef, 0xef));
		// Each item attaches its own public onClickListener field as its click handler; the views
		// set up below follow the same pattern.
		versionView.setOnClickListener(versionView.onClickListener);
		versionView.setTextColor(Color.BLACK);
		
		gotograbeView = (GoToGradeView)findViewById(R.id.common_about_gotograbe_view);
		gotograbeView.setTitles(getString(R.string.about_gotograde));
		gotograbeView.setResourcesContent();
		gotograbeView.setTextColor(Color.BLACK);
		// Only this view and checkupdateView receive the activity as their tag.
		gotograbeView.setTag(this);
		gotograbeView.setOnClickListener(gotograbeView.onClickListener);
		
		sharetoOtherView = (ShareToOthersView)findViewById(R.id.common_about_sharetoOther_view);
		sharetoOtherView.setTitles(getString(R.string.about_share_to_friends));
		sharetoOtherView.setResourcesContent();
		sharetoOtherView.setTextColor(Color.BLACK);
		sharetoOtherView.setOnClickListener(sharetoOtherView.onClickListener);
		
		introfuntionView = (IntroFunctionView)findViewById(R.id.common_about_introfunctiiion_view);
		introfuntionView.setTitles(getString(R.string.about_introduction_function));
		introfuntionView.setResourcesContent();
		introfuntionView.setTextColor(Color.BLACK);
		// The screen this item opens is passed as a class; the next four items do the same with
		// their own activity classes.
		introfuntionView.setStartClass(IntroFuntionImplActivity.class);
		introfuntionView.setOnClickListener(introfuntionView.onClickListener);
		
		protectprivacyView = (ProtectPrivacyView)findViewById(R.id.common_about_protectprivacy_view);
		protectprivacyView.setTitles(getString(R.string.about_protect_privacy));
		protectprivacyView.setResourcesContent();
		protectprivacyView.setTextColor(Color.BLACK);
		protectprivacyView.setStartClass(UserLicenseAgreementActivity.class);
		protectprivacyView.setOnClickListener(protectprivacyView.onClickListener);
		
		personalexperienceView = (PersonalExperienceView)findViewById(R.id.common_about_personal_view);
		personalexperienceView.setTitles(getString(R.string.about_personal_experience));
		personalexperienceView.setResourcesContent();
		personalexperienceView.setTextColor(Color.BLACK);
		personalexperienceView.setStartClass(UserExperienceImprovePlanActivity.class);
		personalexperienceView.setOnClickListener(personalexperienceView.onClickListener);
		
		feedbackView = (FeedBackView)findViewById(R.id.common_about_feedback_view);
		feedbackView.setTitles(getString(R.string.about_feedback));
		feedbackView.setResourcesContent();
		feedbackView.setTextColor(Color.BLACK);
		feedbackView.setStartClass(FeedBackActivity.class);
		feedbackView.setOnClickListener(feedbackView.onClickListener);

		checkupdateView = (CheckUpdateView)findViewById(R.id.common_about_checkupdate_view);
		checkupdateView.setTitles(getString(R.string.about_check_update));
		checkupdateView.setResourcesContent();
		checkupdateView.setTextColor(Color.BLACK);
		checkupdateView.setTag(this);
		checkupdateView.setOnClickListener(checkupdateView.onClickListener);
		
		disclaimerStateView = (DisclaimerStateView)findViewById(R.id.common_about_disclaimer_state_view);
		// The title is a literal string here, while the other items read theirs from string
		// resources.
		disclaimerStateView.setTitles("免责声明");
		disclaimerStateView.setResourcesContent();
		disclaimerStateView.setTextColor(Color.BLACK);
		disclaimerStateView.setStartClass(DisclaimerActivity.class);
		disclaimerStateView.setOnClickListener(disclaimerStateView.onClickListener);
		
		// Only the text colour is set on this view: it gets no title, resources or click listener.
		disclaimerView = (DisclaimerView)findViewById(R.id.common_about_disclaimer_view);
		disclaimerView.setTextColor(Color.BLACK);
	
	}
	
	@Override
	protected void onDestroy() {
		// Views are released before super.onDestroy() runs.
		CommonUtils.releaseResources(versionView);
		CommonUtils.releaseResources(gotograbeView);
		CommonUtils.releaseResources(sharetoOtherView);
		CommonUtils.releaseResources(introfuntionView);
		CommonUtils.releaseResources(protectprivacyView);
		CommonUtils.releaseResources(personalexperienceView);
		CommonUtils.releaseResources(feedbackView);
		CommonUtils.releaseResources(checkupdateView);
		CommonUtils.releaseResources(disclaimerView);
		super.onDestroy();
	}
	
	
}
