package com.jh.common.search.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.jh.common.test.R;

/**
 * The search box for fragments hands the typed text to its listener, clears it, and fills it from a voice
 * search result the user picks.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentViewTest {

	@Test
	public void typedOrSpokenTextIsSearched() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SearchFragmentView view = new SearchFragmentView(host);
		List<String> searched = new ArrayList<String>();
		view.setSearchListener(text -> searched.add(text));
		TextView box = (TextView) view.findViewById(R.id.common_search_auto_text_content);
		box.setText("张三");
		assertEquals(View.VISIBLE, view.findViewById(R.id.common_search_delete).getVisibility());
		view.findViewById(R.id.common_search_result).performClick();
		assertEquals(Arrays.asList("张三"), searched);
		view.findViewById(R.id.common_search_delete).performClick();
		assertEquals("", box.getText().toString());

		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "com.google.android.voicesearch";
		recognizer.activityInfo.name = "com.google.android.voicesearch.RecognitionActivity";
		shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		view.setIsSoundSearch(true);
		view.findViewById(R.id.common_search_igbt_sound).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		assertTrue(SearchFragmentView.isSearchIntent(asked.requestCode));

		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("李四", "李思")));
		view.showSelectDialog(heard);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("李思", box.getText().toString());
	}
}
