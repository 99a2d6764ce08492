/*
 * Shows the message templates of one type as a paged list, filled first from the local database
 * and then page by page from the network. onCreate reads the type id, type name and select flag
 * from the intent and loads the cached entries. It calls getData only when the cache is empty;
 * after that, the scroll listener calls getData whenever the last row is reached. getData shares
 * pageNo, isLoading and jokeInformation with these listeners. pageNo is read from and saved to
 * private preferences keyed by type id, so a later visit resumes at the next page not yet fetched.
 * In select mode a tap hands the text to ModelController and returns SELECT_SUCCESS; otherwise a
 * long press offers to copy it.
 */
package com.jh.freesms.message.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.message.adapter.ModelItemAdapter;
import com.jh.freesms.message.controller.ModelController;
import com.jh.freesms.message.db.LocalMsgDBService;
import com.jh.freesms.message.dto.ReturnJokeDTO;
import com.jh.freesms.message.presenter.MessageTemplatePresenter;
import com.jh.freesms.message.view.INavigationBar;
import com.jh.freesms.message.view.NavigationBar;
import com.jh.freesms.message.view.SelectDialog;

import java.util.ArrayList;
import java.util.List;

public class ModelDetailActivity extends BaseCollectActivity implements INavigationBar,
		OnItemClickListener, OnItemLongClickListener {

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	public static final int SHOW_ITEM = 101;
	/**
	 * Used both as the request code in viewDetail and as the result code set in onItemClick, which
	 * ModelTemplateListActivity checks to close itself as well.
	 */
	public static final int SELECT_SUCCESS = 100;
	public static final String TYPEID = "TYPEID";
	public static final String TYPENAME = "TYPENAME";
	private NavigationBar navigationbar;
	private String typeName;
	private String typeId;
	private int pageNo;
	/**
	 * Number of entries asked for in each network request.
	 */
	private static final int PageSize = 30;
	private List<ReturnJokeDTO> jokeInformation;
	private ListView modellist;
	private ModelItemAdapter adapter;
	private LinearLayout message_template_progress;
	/**
	 * Chooses the listener mode: true wires tap-to-select, false wires long-press-to-copy.
	 */
	private boolean selectModel = false;
	/**
	 * Set when a request starts and cleared on success or failure, so scroll events do not start a
	 * second request for the same page.
	 */
	private boolean isLoading = false;
	/**
	 * Text of the last long-pressed row; the dialog's click handler reads it when the user picks
	 * an option.
	 */
	private String copyContent;

	/**
	 * Returns the next page to fetch for this type, or 1 when nothing has been saved yet for this
	 * typeId.
	 */
	private int initPage() {
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		return preferences.getInt(typeId, 1);
	}

	/**
	 * Persists pageNo under the current typeId so initPage can resume from it.
	 */
	private void savePage() {
		getPreferences(MODE_PRIVATE).edit().putInt(typeId, pageNo).commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_model_layout);
		jokeInformation = new ArrayList<ReturnJokeDTO>();
		// Without extras, typeId stays null and pageNo stays 0.
		if (getIntent() != null && getIntent().getExtras() != null) {
			this.typeId = getIntent().getExtras().getString(
					ModelDetailActivity.TYPEID);
			this.typeName = getIntent().getExtras().getString(
					ModelDetailActivity.TYPENAME);
			this.selectModel = getIntent().getExtras().getBoolean("SELECTFLAG");
			pageNo = initPage();
		}
		navigationbar = new NavigationBar(this);
		initNavigationBar();
		modellist = (ListView) findViewById(R.id.modellist);
		adapter = new ModelItemAdapter(this, jokeInformation);
		// Cached rows are shown at once; the network is used only if this yields nothing.
		List<ReturnJokeDTO> jokes = LocalMsgDBService.getInstance(this)
				.queryJokeListById(typeId);
		jokeInformation.addAll(jokes);
		modellist.setAdapter(adapter);
		if (jokeInformation.size() == 0) {
			getData();
		}
		// Only one of the two listeners is set, so a tap and a long press never both act on the
		// same list.
		if (selectModel)
			this.modellist.setOnItemClickListener(this);
		else
			this.modellist.setOnItemLongClickListener(this);
		modellist.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when the user stops or starts scrolling and the last row is visible; for
				// example, with 30 entries and the last visible position 29, 29 + 1 >= 30 triggers
				// the next page.
				if ((view.getLastVisiblePosition() + 1) >= jokeInformation
						.size() && !isLoading) {
					getData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	public void getData() {
		// Set before the task is queued so the scroll check sees the request as in flight.
		isLoading = true;
		this.excuteTask(new BaseActivityTask(this, null) {
			private List<ReturnJokeDTO> jokes;

			@Override
			public void doTask() throws JHException {
				jokes = MessageTemplatePresenter.getInstance()
						.getJokeListFromNet(null, pageNo, PageSize, typeId);
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				isLoading = false;
			}

			@Override
			public void success() {
				super.success();
				// A null result is reported as an error; an empty list means the server has no
				// more pages.
				if (jokes == null) {
					BaseToast
							.getInstance(ModelDetailActivity.this,
									R.string.getdata_error).show();
				} else if (jokes.size() > 0) {
					// pageNo advances only after a non-empty page, so an empty or failed page is
					// requested again on the next scroll.
					pageNo++;
					jokeInformation.addAll(jokes);
					adapter.notifyDataSetChanged();
					LocalMsgDBService.getInstance(ModelDetailActivity.this)
							.insertJokeItemList(jokes);
				} else {
					BaseToast
							.getInstance(ModelDetailActivity.this,
									R.string.getdata_nomoredata).show();
				}
				// Cleared after every success branch, including the error and no-more-data cases.
				isLoading = false;
			}
		});
	}

	/**
	 * Opens the detail list for one type; the select flag is stored under the same SELECTFLAG key
	 * that onCreate reads back.
	 */
	public static void viewDetail(Activity context, String typeId,
			boolean selectFlag, String modelName) {
		Intent intent = new Intent();
		intent.setClass(context, ModelDetailActivity.class);
		intent.putExtra(ModelTemplateListActivity.SELECTFLAG, selectFlag);
		intent.putExtra(TYPEID, typeId);
		intent.putExtra(TYPENAME, modelName);
		context.startActivityForResult(intent, SELECT_SUCCESS);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		ModelController controller = ModelController.getInstance();
		// The chosen template's text is passed through the shared ModelController before the
		// result is set.
		if (controller != null && jokeInformation.size() >= position) {
			controller.setContent(jokeInformation.get(position).getContent());
		}
		// Finishing with SELECT_SUCCESS makes the calling list activity finish too.
		setResult(SELECT_SUCCESS);
		finish();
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
	public void initNavigationBar() {
		navigationbar.setNavigationBar(0, 0, typeName);
		navigationbar.setActionMiddleBarIndicator(false);
		navigationbar.setRightNavigationBarBtn(false);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			int position, long arg3) {
		// Stored in a field because the dialog is built once per id and reused, so it must read
		// the current text at click time.
		copyContent = jokeInformation.get(position).getContent();
		showDialog(SHOW_ITEM);
		return false;
	}

	@Override
	protected void onDestroy() {
		// Saves the page counter when the activity is destroyed, so the next visit continues from
		// where this one stopped.
		savePage();
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case SHOW_ITEM:
			// The click handler ignores which option was picked: any choice copies copyContent and
			// closes the dialog.
			dialog = SelectDialog.showSelectDialog(ModelDetailActivity.this,
					getString(R.string.message_selected_title), getResources()
							.getStringArray(R.array.model_detail_select),
					new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int location, long arg3) {
							ClipboardManager cm = (ClipboardManager) ModelDetailActivity.this
									.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
							// Uses the older text-only android.text.ClipboardManager API.
							cm.setText(copyContent);
							showToast(R.string.copy_success);
							dismissDialog(SHOW_ITEM);
						}
					});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

}
