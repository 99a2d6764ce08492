/*
 * Lists the template types and opens the templates of the tapped type in ModelDetailActivity.
 * Types come from the local database; if there are none, they are fetched from the network, shown
 * and stored locally. The select flag received at launch is passed on to every detail screen. When
 * a detail screen returns SELECT_SUCCESS, this activity finishes as well, so a selection closes
 * both screens.
 */
package com.jh.freesms.message.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.message.adapter.ModelTypeAdapter;
import com.jh.freesms.message.db.LocalMsgDBService;
import com.jh.freesms.message.dto.ReturnJokeTypeDTO;
import com.jh.freesms.message.presenter.MessageTemplatePresenter;
import com.jh.freesms.message.view.INavigationBar;
import com.jh.freesms.message.view.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class ModelTemplateListActivity extends BaseCollectActivity implements
		INavigationBar, OnItemClickListener {

	private NavigationBar navigationbar;
	private ModelTypeAdapter adapter;
	private ListView modellist;
	private LinearLayout message_template_progress;
	private List<ReturnJokeTypeDTO> types;
	/**
	 * Intent extra key, shared with ModelDetailActivity for the select-mode flag.
	 */
	public static final String SELECTFLAG = "SELECTFLAG";
	private boolean selectModel = false;

	/**
	 * Starts the list in select mode, so choosing a template returns its text instead of offering
	 * copy.
	 */
	public static void selectModel(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ModelTemplateListActivity.class);
		intent.putExtra("SELECTFLAG", true);
		context.startActivity(intent);
	}

	/**
	 * Starts the list for browsing: no extras are put, so selectModel keys off its default of
	 * false.
	 */
	public static void viewModel(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ModelTemplateListActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.message_model_layout);
		types = new ArrayList<ReturnJokeTypeDTO>();
		// Keeps the current false default when the flag is absent.
		if (getIntent().getExtras() != null)
			selectModel = getIntent().getExtras().getBoolean(SELECTFLAG,
					selectModel);
		types.addAll(LocalMsgDBService.getInstance(this).queryAllJokeTypeList());
		adapter = new ModelTypeAdapter(this, types);
		modellist = (ListView) findViewById(R.id.modellist);
		modellist.setAdapter(adapter);
		message_template_progress = (LinearLayout) findViewById(R.id.message_template_progress);
		navigationbar = new NavigationBar(this);
		initNavigationBar();
		// 查看数据库里面是否有模板
		if (types == null || types.isEmpty()) {
			// The progress view is shown only while the first network fetch is running and is
			// hidden once success runs.
			message_template_progress.setVisibility(View.VISIBLE);
			this.excuteTask(new BaseActivityTask(this, null) {
				// This field shadows the activity's types list; the outer list is reached through
				// ModelTemplateListActivity.this.
				List<ReturnJokeTypeDTO> types;

				@Override
				public void doTask() throws JHException {
					types = MessageTemplatePresenter.getInstance()
							.getJokeTypeListFromNet(null);
				}

				@Override
				public void success() {
					super.success();
					if (types == null || types.isEmpty()) {
						BaseToast
								.getInstance(ModelTemplateListActivity.this,
										R.string.getdata_error).show();
					} else {
						// Appends to the list the adapter already holds, then saves the same
						// entries so later launches take them from the database.
						ModelTemplateListActivity.this.types.addAll(types);
						LocalMsgDBService
								.getInstance(ModelTemplateListActivity.this)
								.insertJokeTypeList(types);
						adapter.notifyDataSetChanged();
					}
					message_template_progress.setVisibility(View.GONE);

				};
			});
		}
		modellist.setOnItemClickListener(this);
	}

	@Override
	public void initNavigationBar() {
		navigationbar.setNavigationBar(0, 0, getString(R.string.message_model));
		navigationbar.setActionMiddleBarIndicator(false);
		navigationbar.setRightNavigationBarBtn(false);

	}

	@Override
	public void onLeftNavigationBarButtonOnClick(View view) {
		finish();

	}

	@Override
	public void onMiddleNavigationBarButtonOnClick(View view) {

	}

	@Override
	public void onRightNavigationBarButtonOnClick(View view) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the tapped row's position, used as an index into types for both the id and the
		// display name.
		ModelDetailActivity.viewDetail(this, types.get(arg2).getTypeId(),
				selectModel, types.get(arg2).getName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request returning SELECT_SUCCESS closes this screen too, handing control back to
		// whatever launched the selection.
		if (resultCode == ModelDetailActivity.SELECT_SUCCESS) {
			finish();
		}
	}

}
