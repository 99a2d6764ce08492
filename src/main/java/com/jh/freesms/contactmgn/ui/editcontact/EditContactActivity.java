/*
 * Lets the user edit the duty, company, nickname and signature of the contacts selected in
 * RightDragableListView, using three ViewPager pages. onCreate inflates the three page views,
 * wires the pager and its title buttons, copies the selected contacts into contactlist sorted, and
 * then loads page 0. Each page loads in a MyAsyncTask the first time it is shown. The task turns
 * contactlist into editable clones in cloneContacts if that has not happened yet, fetches the
 * page's option lists, and then builds or refreshes the page adapter on the UI thread. Edited
 * clones are gathered through addChangedContact into changedContactSet, which saveModify writes
 * through ContactBook. Cancel and back ask before discarding when that set is non-empty. perIndex
 * remembers the last selected page, so its input focus can be cleared when the user leaves it.
 */
package com.jh.freesms.contactmgn.ui.editcontact;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.common.app.adapter.BaseViewPager;
import com.jh.common.utils.DialogUitls;
import com.jh.freesms.contact.utils.MyAsyncTask;
import com.jh.freesms.contact.utils.SortUtil;
import com.jh.freesms.contactmgn.ui.contactmgn.RightDragableListView;
import com.jh.freesms.contactmgn.utils.TilteManager;
import com.jh.freesms.framework.com.AlertDialogCom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EditContactActivity extends BaseCollectActivity implements android.view.View.OnClickListener {

	private ViewPager viewPager;

	private RelativeLayout dutyContentLayout; // 职务
	private RelativeLayout nickContentLayout; // 昵称
	private RelativeLayout signContentLayout; // 署名

	private RelativeLayout dutyProgressBarLayout; // 职务
	private RelativeLayout nickProgressBarLayout; // 昵称
	private RelativeLayout signProgressBarLayout; // 署名

	private MyOnPageChangeListener pageChangeListener;
	private BaseViewPager viewPageAdapter;

	private View editDutyView;

	private View editNickView;
	private View editSignView;

	private List<View> views;
	private List<String> dutyLists; // 职务数据列表
	private List<String> companyLists; // 公司数据列表
	private List<String> signLists; // 署名数据列表

	// 数据集合
	private List<ContactShowEntity> contactlist; // 用于加载联系人信息，加载完毕之后，将不再保存

	private LinearLayout btLayoutView;

	private Button dutyView;

	private Button nickView;

	private Button signView;

	private LayoutInflater inflater;

	private Context context;

	private BaseEditAdapter dutyAdapter;

	private BaseEditAdapter nickAdapter;

	private ListView dutyListView;

	private ListView nickListView;

	private ListView signListView;

	private SignAdapter signAdapter;

	/**
	 * Contacts with unsaved edits, which are clones from cloneContacts. Repeated adds of one
	 * entity collapse as HashSet equality allows. A non-empty set makes cancel and back show the
	 * save prompt instead of closing.
	 */
	private Set<ContactShowEntity> changedContactSet = new HashSet<ContactShowEntity>(5);

	/**
	 * Stays -1 until onPageSelected first runs. clearAutoFucuce(-1) matches no case and does
	 * nothing.
	 */
	private int perIndex = -1;

	/**
	 * Editable copies shared by all three page adapters, so an edit made on one page shows on the
	 * others. It stays empty until the first page task clones contactlist.
	 */
	private List<ContactShowEntity> cloneContacts = new ArrayList<ContactShowEntity>();

	/**
	 * Candidate nickname lists, one per clone and in the same index order as cloneContacts. They
	 * are filled once, on the first visit to the nickname page.
	 */
	private List<List<String>> nickAdapters = new ArrayList<List<String>>();

	private TilteManager tilteManager = new TilteManager();

	/**
	 * Clones every loaded contact, then drops contactlist. Any later call finds it null and adds
	 * nothing, so repeated calls from the page tasks cannot duplicate clones.
	 */
	public void loadContactCloneData() {
		if (contactlist != null) {
			for (int i = 0; i < contactlist.size(); i++) {
				ContactShowEntity contact = contactlist.get(i);
				ContactShowEntity cloneForEditContact = cloneForEdit(contact);
				cloneContacts.add(cloneForEditContact);
			}
			// The originals are released here; from now on only the clones are edited and saved.
			contactlist.clear();
			contactlist = null;
		}
	}

	public List<ContactShowEntity> getCloneContacts() {
		return cloneContacts;
	}

	/**
	 * Discards the clones and closes any open autocomplete on the current page, just before the
	 * activity finishes.
	 */
	public void clearData() {
		if (cloneContacts != null) {
			cloneContacts.clear();
			cloneContacts = new ArrayList<ContactShowEntity>();
		}
		// perIndex is the page last reached through onPageSelected; -1 has no adapter and is
		// skipped.
		clearAutoFucuce(perIndex);
	}

	@Override
	public void init() {
		// Only page 0 loads now; the other pages load when onPageSelected first selects them.
		notificationView(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_constanct);
		context = this;
		inflater = LayoutInflater.from(this);

		// Order matters: initView inflates the page views that initViewPager adds to the pager,
		// and initData fills contactlist before init starts the page 0 task that clones it.
		initView();
		initViewPager();
		initTextView();
		initData();
		init();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Returns to the page last selected, or to the first page if none has been selected yet.
		if (perIndex == -1)
			viewPager.setCurrentItem(0);
		else {
			viewPager.setCurrentItem(perIndex);
		}
	}

	private void initView() {
		final Button cancelBttn = (Button) findViewById(R.id.edit_contact_book_cancel);
		final Button saveBttn = (Button) findViewById(R.id.edit_contact_book_save);
		cancelBttn.setOnClickListener(this);
		saveBttn.setOnClickListener(this);
		initDutyView();
		initNickView();
		initSignView();
	}

	private void initTextView() {
		btLayoutView = (LinearLayout) findViewById(R.id.rl_vp_title);
		dutyView = (Button) findViewById(R.id.tv_edit_pos);
		nickView = (Button) findViewById(R.id.tv_edit_app);
		signView = (Button) findViewById(R.id.tv_edit_sig);

		ButtomOnClickListener btOnClickListener = new ButtomOnClickListener();
		// The tags 0, 1 and 2 are page indices read by ButtomOnClickListener. The duty button gets
		// the selected background because page 0 is shown first.
		dutyView.setTag(0);
		dutyView.setBackgroundResource(R.drawable.contactmanager_edit_normal_tiltle_top);
		dutyView.setOnClickListener(btOnClickListener);
		nickView.setTag(1);
		nickView.setOnClickListener(btOnClickListener);
		signView.setTag(2);
		signView.setOnClickListener(btOnClickListener);
	}

	private void initDutyView() {

		editDutyView = inflater.inflate(R.layout.edit_pos_view, null);
		dutyListView = (ListView) editDutyView.findViewById(R.id.pos_lv_edit_pos);
		/* 初始化加载条 */
		dutyContentLayout = (RelativeLayout) editDutyView.findViewById(R.id.pos_content_relative_layout);
		dutyProgressBarLayout = (RelativeLayout) editDutyView.findViewById(R.id.pos_progressbar_relative_layout);

	}

	private void initNickView() {
		editNickView = inflater.inflate(R.layout.edit_nick_view, null);
		nickListView = (ListView) editNickView.findViewById(R.id.app_lv_edit_app);
		/* 初始化加载条 */
		nickContentLayout = (RelativeLayout) editNickView.findViewById(R.id.nick_content_relative_layout);
		nickProgressBarLayout = (RelativeLayout) editNickView.findViewById(R.id.nick_progressbar_relative_layout);

		final Button nickAutoSetBttn = (Button) editNickView.findViewById(R.id.modify_nick_auto_set);
		nickAutoSetBttn.setOnClickListener(this);
	}

	private void initSignView() {
		editSignView = inflater.inflate(R.layout.edit_sign_view, null);
		signListView = (ListView) editSignView.findViewById(R.id.sign_lv_edit_sign);
		/* 初始化加载条 */
		signContentLayout = (RelativeLayout) editSignView.findViewById(R.id.sign_content_relative_layout);
		signProgressBarLayout = (RelativeLayout) editSignView.findViewById(R.id.sign_progressbar_relative_layout);

		final Button signAutoSetBttn = (Button) editSignView.findViewById(R.id.modify_sign_auto_set);
		signAutoSetBttn.setOnClickListener(this);
	}

	/**
	 * 对象的克隆方法，只复制编辑相关的数据
	 * 
	 * @param srcEntity
	 */
	private ContactShowEntity cloneForEdit(ContactShowEntity srcEntity) {
		// Copies only contact id, duty, company, name, nickname and signature. Any other field of
		// the clone keeps the default of a new ContactShowEntity.
		ContactShowEntity result = new ContactShowEntity();
		result.setContactId(srcEntity.getContactId());
		result.setDuty(srcEntity.getDuty());
		result.setCompany(srcEntity.getCompany()); // 克隆公司
		result.setName(srcEntity.getName());
		result.setNickName(srcEntity.getNickName());
		result.setSignName(srcEntity.getSignName());
		return result;

	}

	public void initData() {
		contactlist = new ArrayList<ContactShowEntity>();
		// Takes a snapshot of the shared selection at creation time. Sorting with SortUtil's
		// comparator puts every page in the same contact order.
		contactlist.addAll(RightDragableListView.selectedContactList);
		Collections.sort(contactlist, SortUtil.getInstance().getContactComparator());
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vp_edit);
		pageChangeListener = new MyOnPageChangeListener();
		views = new ArrayList<View>();
		views.add(editDutyView);
		views.add(editNickView);
		views.add(editSignView);

		// On the first call the adapter is created and the page listener attached once; a later
		// call only refreshes the existing adapter.
		if (viewPageAdapter == null) {
			viewPageAdapter = new BaseViewPager(views);
			viewPager.setAdapter(viewPageAdapter);
			viewPager.setOnPageChangeListener(pageChangeListener);
		} else {
			viewPageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts the loading task for the given page; indices outside 0 to 2 are ignored.
	 */
	private void notificationView(int pageIndex) {
		switch (pageIndex) {
		case 0:
			notifyDutyOrCompanyDataChanged();
			break;
		case 1:
			notifyNickDataChanged();
			break;
		case 2:
			notifySignDataChanged();
			break;
		}
	}

	/**
	 * Maps a page index to that page's adapter. SignAdapter is stored as a BaseEditAdapter here,
	 * so it shares the focus API.
	 */
	private void clearAutoFucuce(int position) {
		BaseEditAdapter adapter = null;
		switch (position) {
		case 0:
			adapter = dutyAdapter;
			break;
		case 1:
			adapter = nickAdapter;
			break;
		case 2:
			adapter = signAdapter;
			break;
		}
		clearFocusView(adapter);
	}

	/**
	 * Closes the dropdown and drops focus on every AutoCompleteTextView the adapter reports as
	 * focused, then has the adapter forget them. A null adapter or a null set is skipped.
	 */
	private void clearFocusView(BaseEditAdapter adapter) {
		if (adapter != null) {
			Set<AutoCompleteTextView> curView = adapter.getCurFocusIndexView();
			if (curView != null) {
				Iterator<AutoCompleteTextView> ither = curView.iterator();
				while (ither.hasNext()) {
					AutoCompleteTextView view = ither.next();
					view.dismissDropDown();
					view.destroyDrawingCache();
					view.clearFocus();
				}
				adapter.clearFocusView();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_contact_book_cancel:

			// With unsaved edits, the prompt decides between saving and discarding; without them,
			// the screen closes at once.
			if (changedContactSet != null && changedContactSet.size() > 0) {
				exitSaveData();
			} else {
				clearData();
				finish();
			}
			break;
		case R.id.edit_contact_book_save:
			saveModify();
			break;

		case R.id.modify_nick_auto_set:
			doPopWin();
			break;
		case R.id.modify_sign_auto_set:
			doPopWinSign();
			break;

		}

	}

	/**
	 * Confirm saves through saveModify, which finishes the activity itself. Cancel discards the
	 * edits and finishes.
	 */
	private void exitSaveData() {
		AlertDialogCom.getInstance(this).show(new AlertDialogCom.AlertDiglogCallBack() {
			@Override
			public String getTitle() {
				return getString(R.string.save_dialog_title);
			}

			@Override
			public String getAlertMessage() {
				return getString(R.string.save_dialog_message);
			}

			@Override
			public void onConfirmClick() {
				saveModify();
			}

			@Override
			public void onCancelClick() {
				clearData();
				finish();

			}
		});
	}

	/**
	 * Writes changedContactSet in a BaseActivityTask behind a progress dialog. Both success and
	 * failure clear the data, show a toast and finish, so the screen closes either way.
	 */
	private void saveModify() {
		BaseActivityTask modifyTask = new BaseActivityTask(this, R.string.save_waiting) {

			@Override
			public void prepareTask(Void... params) {
				super.prepareTask(params);
				// The dialog cannot be dismissed by an outside touch. Clearing focus on the
				// current page closes any autocomplete popup before the save begins.
				getProgressDialog().setCanceledOnTouchOutside(false);
				clearAutoFucuce(viewPager.getCurrentItem());
			}

			@Override
			public void setCancle(boolean canceled) {
				// Passes false to the base class whatever value is requested.
				super.setCancle(false);
			}

			@Override
			public void doTask() throws JHException {
				// Runs off the UI thread, as a task body that may throw JHException, which leads
				// to fail.
				ContactBook.getInstance().saveContact(context, changedContactSet);
			}

			// On failure the edits are discarded rather than kept for a retry.
			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				hideLoading();
				clearData();
				BaseToast.getInstance(EditContactActivity.this, R.string.save_fail).show();
				finish();
			}

			@Override
			public void success() {
				super.success();
				hideLoading();
				clearData();
				BaseToast.getInstance(EditContactActivity.this, R.string.save_sucess).show();
				finish();
			}
		};
		excuteTask(modifyTask);
	}

	public void addChangedContact(ContactShowEntity contact) {
		changedContactSet.add(contact);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Only the key-down of the back key is intercepted; every other key goes to the base
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (changedContactSet != null && changedContactSet.size() > 0) {
				exitSaveData();
				handled = true;
			} else {
				clearData();
				finish();
				// Returning false after finish leaves the back key to default handling.
				handled = false;
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void notifyDutyOrCompanyDataChanged() {

		new MyAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Shows the duty and company page, whose list pairs each clone with company and
				// duty choices. Runs off the UI thread. Whichever page loads first creates the
				// clones.
				if (cloneContacts.size() == 0)
					loadContactCloneData();
				// If either list is missing, both are fetched again, so they always come from the
				// same load.
				if (dutyLists == null || companyLists == null) {
					dutyLists = ContactBook.getInstance().getDutyLists(context);
					companyLists = ContactBook.getInstance().getCompanyLists(context);
				}

				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dutyContentLayout.setVisibility(View.GONE);
				dutyProgressBarLayout.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (dutyAdapter != null) {
					dutyAdapter.notifyDataSetChanged();
				} else {
					// Index 0 holds the company choices and index 1 the duty choices; DutyAdapter
					// receives them in this order.
					List<List<String>> companys = new ArrayList<List<String>>();
					companys.add(companyLists);
					companys.add(dutyLists);
					dutyAdapter = new DutyAdapter(context, cloneContacts, companys);
					dutyListView.setAdapter(dutyAdapter);
					dutyListView.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							// While the list scrolls, the flag is set to true. When scrolling
							// stops, it goes back to false and the list is refreshed to redraw the
							// visible rows.
							if (scrollState == SCROLL_STATE_IDLE) {
								dutyAdapter.setLoadHeadImage(false);
								dutyAdapter.notifyDataSetChanged();
							} else {
								dutyAdapter.setLoadHeadImage(true);
							}

						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});
				}
				dutyProgressBarLayout.setVisibility(View.GONE);
				dutyContentLayout.setVisibility(View.VISIBLE);
			}

		}.execute();
	}

	private void notifyNickDataChanged() {
		new MyAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (cloneContacts.size() == 0)
					loadContactCloneData();
				// Titles are built from each clone's name and duty as they stand on the first
				// visit. Duty edits made later do not rebuild them.
				if (nickAdapters.size() == 0) {
					for (int i = 0; i < cloneContacts.size(); i++) {
						ContactShowEntity contactShowEntity = cloneContacts.get(i);
						nickAdapters.add(tilteManager.getTilteNames(contactShowEntity.getName(),
								contactShowEntity.getDuty()));
					}
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				nickContentLayout.setVisibility(View.GONE);
				nickProgressBarLayout.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (nickAdapter != null) {
					nickAdapter.notifyDataSetChanged();
				} else {
					// The adapter shares cloneContacts and the title lists, so nickname changes
					// land directly on the clones.
					nickAdapter = new NickAdapter(context, cloneContacts, nickAdapters);
					nickListView.setAdapter(nickAdapter);
					nickListView.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							if (scrollState == SCROLL_STATE_IDLE) {
								nickAdapter.setLoadHeadImage(false);
								nickAdapter.notifyDataSetChanged();
							} else {
								nickAdapter.setLoadHeadImage(true);
							}

						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});
				}
				nickProgressBarLayout.setVisibility(View.GONE);
				nickContentLayout.setVisibility(View.VISIBLE);
			}
		}.execute();
	}

	private void notifySignDataChanged() {
		new MyAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				if (cloneContacts.size() == 0) {
					loadContactCloneData();
				}

				// Signature choices come from the local database on the first visit only and are
				// reused afterwards.
				if (signLists == null) {
					signLists = ContactBook.getInstance().getContactSignNamesByLocalDB();
				}

				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				signContentLayout.setVisibility(View.GONE);
				signProgressBarLayout.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (signAdapter != null) {
					signAdapter.notifyDataSetChanged();
				} else {
					List<List<String>> signAdapters = new ArrayList<List<String>>();
					signAdapters.add(signLists);
					// SignAdapter takes a single option list, wrapped in an outer list like the
					// other adapters.
					signAdapter = new SignAdapter(context, cloneContacts, signAdapters);
					signListView.setAdapter(signAdapter);
					signListView.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							if (scrollState == SCROLL_STATE_IDLE) {
								signAdapter.setLoadHeadImage(false);
								signAdapter.notifyDataSetChanged();
							} else {
								signAdapter.setLoadHeadImage(true);
							}

						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});
				}
				signProgressBarLayout.setVisibility(View.GONE);
				signContentLayout.setVisibility(View.VISIBLE);
			}
		}.execute();
	}

	public class MyOnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// 清空之前页面的焦点和自动选择
			clearAutoFucuce(perIndex);
			notificationView(position);
			perIndex = position;
			// Assumes the title bar's children are ordered like the pages: the child at the
			// selected index gets the top selector and the others get the normal one.
			for (int i = 0; i < btLayoutView.getChildCount(); i++) {
				View childView = btLayoutView.getChildAt(i);
				if (position == i) {
					childView.setBackgroundResource(R.drawable.contactmanager_editview_title_top_selector);
				} else
					childView.setBackgroundResource(R.drawable.contactmanager_editview_title_bt_selector);
			}
		}
	}

	public class ButtomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is the Integer page index set in initTextView. The smooth scroll leads to
			// onPageSelected, which loads the page.
			int position = (Integer) v.getTag();
			viewPager.setCurrentItem(position, true);

		}
	}

	private void doPopWin() {

		final Dialog nickDialog = new Dialog(context, R.style.dialog);

		View contentView = LayoutInflater.from(context).inflate(R.layout.auto_set_nick, null);
		nickDialog.setContentView(contentView);
		DialogUitls.getInstance().setDialogAttr(context, nickDialog);
		nickDialog.setCanceledOnTouchOutside(false);

		// A shared listener records which of the four items was picked; getCurPosition returns 0
		// while nothing is chosen.
		final AlreadyRadioNickListener nickListener = AlreadyRadioNickListener.getInstance();

		View popItem1View = contentView.findViewById(R.id.popup_item_1);
		CheckBox checkbox1 = (CheckBox) contentView.findViewById(R.id.checkbox1);
		// Each item view carries its checkbox, and each checkbox carries its choice number, 1 to
		// 4, which the listener reads.
		checkbox1.setTag(1);
		popItem1View.setTag(checkbox1);
		popItem1View.setOnClickListener(nickListener);

		View popItem2View = contentView.findViewById(R.id.popup_item_2);
		CheckBox checkbox2 = (CheckBox) contentView.findViewById(R.id.checkbox2);
		checkbox2.setTag(2);
		popItem2View.setTag(checkbox2);
		popItem2View.setOnClickListener(nickListener);

		View popItem3View = contentView.findViewById(R.id.popup_item_3);
		CheckBox checkbox3 = (CheckBox) contentView.findViewById(R.id.checkbox3);
		checkbox3.setTag(3);
		popItem3View.setTag(checkbox3);
		popItem3View.setOnClickListener(nickListener);

		View popItem4View = contentView.findViewById(R.id.popup_item_4);
		CheckBox checkbox4 = (CheckBox) contentView.findViewById(R.id.checkbox4);
		checkbox4.setTag(4);
		popItem4View.setTag(checkbox4);
		popItem4View.setOnClickListener(nickListener);

		Button okButton = (Button) contentView.findViewById(R.id.duty_rule_ok_button);
		Button cancelButton = (Button) contentView.findViewById(R.id.duty_rule_cancel_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nickAdapter.setBatchAdd(true);
				int selectedTag = nickListener.getCurPosition();
				// Without a choice the dialog stays open and only a toast appears.
				if (selectedTag == 0) {
					Toast.makeText(context, "请选择方式", Toast.LENGTH_SHORT).show();
				} else {
					String buffer = "";
					boolean haveDuty = false;
					for (int i = 0; i < cloneContacts.size(); i++) {
						ContactShowEntity entity = cloneContacts.get(i);
						if (!TextUtils.isEmpty(entity.getName())) {
							String name = entity.getName();
							String duty = entity.getDuty();
							switch (selectedTag) {
							case 1:
								// Choice 1 builds the nickname from the duty, so contacts without
								// a duty are skipped and reported afterwards. For example, with
								// three contacts of which one has no duty, two get nicknames and
								// are marked changed.
								if (TextUtils.isEmpty(duty)) {
									haveDuty = true;
									continue;
								} else {
									buffer = tilteManager.getNickNameByPosition(name, duty, 0);
								}
								break;
							case 2:
								// Choices 2, 3 and 4 map to positions 3, 2 and 1 of
								// getNickNameByPosition, and choice 1 maps to 0. Contacts with an
								// empty name are never changed.
								buffer = tilteManager.getNickNameByPosition(name, duty, 3);
								break;
							case 3:
								buffer = tilteManager.getNickNameByPosition(name, duty, 2);
								break;
							case 4:
								buffer = tilteManager.getNickNameByPosition(name, duty, 1);
								break;
							}
							// The nickname is written onto the shared clone and the clone is
							// marked as changed. The buffer is reset before the next contact.
							entity.setNickName(buffer);
							buffer = "";
							addChangedContact(entity);
						}
					}
					// The toast is shown once after the loop, however many contacts were skipped.
					if (haveDuty) {
						BaseToast.getInstance(context, R.string.edit_contact_selected_no_dut).show();
					}
					nickAdapter.notifyDataSetChanged();
					nickDialog.dismiss();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nickDialog.dismiss();
			}
		});
		// Shows the dialog only if it is not already showing.
		if (!nickDialog.isShowing())
			nickDialog.show();

	}

	private void doPopWinSign() {
		// This list comes from a different ContactBook source than the page's signLists. Entries
		// the user adds below are appended to it.
		final List<String> signList = ContactBook.getInstance().getContactSignNamesByDeref();
		PopSingleSelectView selectView = new PopSingleSelectView(signList, (BaseActivity) context) {

			@Override
			protected String getTitle() {
				return getString(R.string.edit_contact_auto_creat_sign);
			}

			@Override
			protected String getShowText(int position) {
				return signList.get(position);
			}

			@Override
			protected void doSure(String data) {
				// Applies the chosen signature to every clone and marks each one changed, whatever
				// its previous signature.
				signAdapter.setBatchAdd(true);
				for (int i = 0; i < cloneContacts.size(); i++) {
					ContactShowEntity entity = cloneContacts.get(i);
					entity.setSignName(data);
					addChangedContact(entity);
				}
				signAdapter.notifyDataSetChanged();
			}

			@Override
			protected boolean saveAutoDefinedData(String newData) {
				boolean result;
				// A duplicate custom signature is refused with a toast. A new one is appended,
				// shown, and selected.
				if (signList.contains(newData)) {
					BaseToast.getInstance(context, R.string.edit_contact_sign_already_exist).show();
					result = false;
				} else {
					signList.add(newData);
					setDataList(signList);
					setSelectedValue(newData);
					result = true;
				}
				return result;
			}

			@Override
			protected String getAutoDefinedPopTitle() {
				return getString(R.string.edit_contact_add_new_sign);
			}

			@Override
			protected String getAutoDefinedText() {
				return "署名";
			}

		};
		selectView.show();
	}

	@Override
	protected void onDestroy() {
		// List and pager resources are released before super.onDestroy. The collections are
		// cleared after it.
		CommonUtils.releaseResources(viewPager);
		CommonUtils.releaseResources(dutyListView);
		CommonUtils.releaseResources(nickListView);
		CommonUtils.releaseResources(signListView);

		super.onDestroy();

		// Edits not saved by this point are dropped with the set.
		views.clear();
		changedContactSet.clear();
		// the duty list is loaded in the background and may not exist yet
		if (dutyLists != null) {
			dutyLists.clear();
		}
	}
}
