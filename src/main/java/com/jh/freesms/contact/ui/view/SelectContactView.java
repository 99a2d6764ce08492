/*
 * Builds a tabbed contact picker. A ViewPager of list pages (all contacts, groups, recent
 * contacts, creation time, online status, nearby people) sits under a tab strip, with a search box
 * and a keypad for typing numbers by hand. setSelectContactType builds the tab list from a saved
 * order and loads the current tab. setPageView starts each tab's load on a background executor,
 * and the results come back through Handler messages (viewHandler, handler, headler) that fill or
 * refresh that tab's adapter. A search swaps each tab between its normal layout and a
 * search-result layout. A broadcast receiver and the ContactBook FinishLoad listener keep the
 * visible adapters in step with changes made elsewhere.
 */
package com.jh.freesms.contact.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.location.LocationService;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.search.activty.SearchEditTextActivity;
import com.jh.common.search.view.SearchEditTextView;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.bean.NearFriendLocalInfoBean;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.ContactStatusEnum;
import com.jh.freesms.contact.model.CreateTimeEntity;
import com.jh.freesms.contact.model.GroupEntity;
import com.jh.freesms.contact.model.LatteyEntity;
import com.jh.freesms.contact.model.LocationEnum;
import com.jh.freesms.contact.model.SearchContactSelectEntity;
import com.jh.freesms.contact.model.StatuEntity;
import com.jh.freesms.contact.model.StatusEnum;
import com.jh.freesms.contact.ui.adapter.BaseExpanbleListViewAdapter;
import com.jh.freesms.contact.ui.adapter.ContactListBaseAdapter;
import com.jh.freesms.contact.ui.adapter.CreateContactBaseAdapter;
import com.jh.freesms.contact.ui.adapter.GroupListBaseAdapter;
import com.jh.freesms.contact.ui.adapter.ImageAdapter;
import com.jh.freesms.contact.ui.adapter.LatetyContactAdapter;
import com.jh.freesms.contact.ui.adapter.LocationBaseAadapter;
import com.jh.freesms.contact.ui.adapter.SearchContactBaseAdapter;
import com.jh.freesms.contact.ui.adapter.StatusBaseAadapter;
import com.jh.common.app.adapter.BaseViewPager;
import com.jh.freesms.contact.ui.listener.ContactLongClickListener;
import com.jh.freesms.contact.utils.DateUtil;
import com.jh.common.utils.DialogUitls;
import com.jh.net.NetStatus;
import com.jh.freesms.message.utils.MsgSmsThreadPool;
import com.jh.freesms.setting.dao.local.SettingConfigDao;
import com.jh.freesms.setting.ui.activity.SystemConfigActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host has to call initSearchView before setSelectContactType, because getTabDimens reads the
 * window width through searchActivity. The tab list, pager and grid only exist after
 * setSelectContactType runs. onStop and onDestroy take down dialogs, pending searches, listeners
 * and the receiver that this view set up.
 */
public class SelectContactView extends RelativeLayout {
	/**
	 * The normal content area of the location tab. It is shown or hidden against searchLoaclLayout
	 * (search results) and addressProgressBarLayout (loading).
	 */
	private RelativeLayout showLocalLayout;
	// 选择联系人
	private LinearLayout commonSelectContactView;
	private LayoutInflater inflater;
	// tab标题
	private DragGridView dragGridView;
	// 切换页面
	private ViewPager pagerView;
	// tab标题
	private List<String> listNames = new ArrayList<String>();
	/**
	 * listImages and viewLists run parallel to listNames: index i in all three lists describes the
	 * same tab. initLoadData rebuilds all three together, and every lookup by pager position uses
	 * that shared index.
	 */
	private List<Integer> listImages = new ArrayList<Integer>();
	private List<View> viewLists = new ArrayList<View>();
	/**
	 * Created once in initLoadData around viewLists. Later rebuilds only call notifyDataSetChanged
	 * on it, so viewLists must stay the same list instance.
	 */
	private BaseViewPager pagerAdapter;
	// 表示当前处于那个tab
	private int curPageIndex = 0;
	// 选择联系人
	private List<ContactShowEntity> selectContactListView = new ArrayList<ContactShowEntity>();
	/**
	 * Passed to every list adapter when it is built. It also decides in initLoadData whether the
	 * status and location tabs appear for a user who is not logged in.
	 */
	private SelectContactType selectContactType = SelectContactType.normal;
	/**
	 * One more than the location list's item count when the last page was requested.
	 * updateApplicationItemInfoList hands it on, and the list is scrolled to that position after
	 * the next page arrives.
	 */
	private int locationTotalItemCount;
	/**
	 * Registered in initReceiver for COLLECTCONTACTBROADCAST and unregistered in onDestroy.
	 */
	private MyCollectResultBroadcastRevice broadcast;
	// 刷新
	private boolean refreshable = true;
	/**
	 * Page number for the next location request. getLocations always asks for page 1, so the next
	 * page is 2. setPageView case 5 resets it to 2, and a successful fetch in
	 * updateApplicationItemInfoList adds 1.
	 */
	private int pageSize = 2;
	private SharedPreferences sp;
	private SettingConfigDao config;
	/**
	 * Width of one tab cell, a quarter of the screen width, set by getTabDimens. initLoadData uses
	 * it to size the grid, and onPageSelected uses it to scroll the tab strip.
	 */
	private float tabItemWidth;
	/**
	 * The horizontal scroller around dragGridView. onPageSelected scrolls it so that tabs past the
	 * fourth come into view.
	 */
	private HorizontalDScrollView horizontalDScrollView;
	public static final int CLASSCONTCACTSTATUS = 3;
	public static final String CONTACTCOLLECTEXAR = "contactCollectExar";
	/**
	 * These three keys name boolean entries in the "Common" SharedPreferences file. They record
	 * the "don't show again" checkbox of the location dialog, the login dialog on the location
	 * tab, and the login dialog on the status tab.
	 */
	private static final String LOCATION_STATUS_DIALOG = "isStartOffLocationServiceMessage";
	private static final String LOGIN_STATUS_DIALOG = "isStartOffStatusServiceMessage";
	private static final String STATUS_LOGINSTATUS_DIALOG = "isStartOffStatusTabServiceMessage";
	public static final String CURUUTION_CONTACT_ID = "curuution_contact_id";
	/**
	 * A RESULT_CODE value. It is distinct from EDITCONTACTRESULT (1) and NORMALRESULT (2), so the
	 * receiver can tell it apart; clearSelectContacts sends it after unchecking every contact.
	 */
	private static final int DELETECONTACT = 3;
	/**
	 * Intent extra key under which a broadcast carries one of EDITCONTACTRESULT, NORMALRESULT or
	 * DELETECONTACT. A missing extra reads as 0 and matches none of them.
	 */
	public static final String RESULT_CODE = "collect_contact_result_code";
	public static final String COLLECTCONTACTBROADCAST = "com.jh.freesms.activity.contactCollect";
	/**
	 * The message codes handled by handler: 1 switches the current tab back to its normal list,
	 * and 2 shows search results. setPageView sends a literal 2 with the same meaning.
	 */
	private static final int UNHAVESEARCHCONTENT = 1;
	private static final int HAVESEARCHCONTENT = 2;
	public static final int NORMALRESULT = 2;
	public static final int EDITCONTACTRESULT = 1;
	public static final String LOGINSTATUSEXARS = "loginstatusExars";
	// 添加通讯录
	private TextView commonContactSelectAddText;
	/**
	 * Adds the typed keypad text as one manual recipient in selectContactListView and then clears
	 * the field. Empty text only shows a prompt and adds nothing.
	 */
	private View.OnClickListener addOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {

			String content = commonContactSelectAddText.getText().toString();
			if (content.length() > 0) {
				setSelectContactEntity(content);
				setTextContent();
				BaseToast.getInstance(context,"号码已添加").show();
			} else {
				BaseToast.getInstance(context,"请输入内容").show();
			}
		}
	};
	/**
	 * A long press on the delete key clears the whole field. Returning false lets the click
	 * listener fire as well, which is harmless on an empty field.
	 */
	private View.OnLongClickListener deleteOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			setTextContent();
			return false;
		}
	};

	/**
	 * Removes the last character. For example, "1380" becomes "138". Empty text is left untouched,
	 * which avoids substring(0, -1).
	 */
	private View.OnClickListener deteteOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String content = commonContactSelectAddText.getText().toString();
			if (content.length() > 0) {
				commonContactSelectAddText.setText(content.substring(0,
						content.length() - 1));
				// Moves the caret back to the end after setText, so that the next keypad press is
				// seen as appending.
				Selection.setSelection((Spannable) commonContactSelectAddText
						.getText(), commonContactSelectAddText.getText()
						.length());
			}
		}
	};

	/**
	 * One listener serves every keypad key. The character to append is read from the key's tag,
	 * which initAddPhoneNumerView sets.
	 */
	private View.OnClickListener phoneNumberOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			String content = (String) v.getTag();
			commonContactSelectAddText.setText(commonContactSelectAddText
					.getText()
					+ content);
			Selection.setSelection((Spannable) commonContactSelectAddText
					.getText(), commonContactSelectAddText.getText().length());
		}
	};
	private Context context;
	private View contactCreateLayout;
	/**
	 * The creation-time groups and their keys are fetched from contactBook in viewHandler case 4
	 * and passed to CreateContactBaseAdapter.
	 */
	private Map<String, List<ContactShowEntity>> creatContactMpas;

	private List<CreateTimeEntity> createContactTimes;
	/**
	 * Receives message 1 from updateApplicationItemInfoList once the next page of nearby people
	 * has been fetched. It redraws the location list and scrolls it to the position carried in
	 * msg.obj.
	 */
	private Handler headler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg.what == 1) {
				// msg.obj is the boxed locationTotalItemCount that was sent with the request, for
				// example 12 when the list held 11 items.
				int visibleItemCount = (Integer) msg.obj;

				// 更新view
				locationBaseAdapter.notifyDataSetChanged();
				localExpandableListView.setSelection(visibleItemCount);

			}
		};
	};
	// 联系人
	private ListView contactListView;
	private ContactListBaseAdapter adapter;
	// 依据字形查找
	private LetterOverLay letterOver;
	private LetterView letterView;
	// 条目
	private ExpandableListView groupListView;
	private GroupListBaseAdapter groupAdapter;
	private AsyncTask<Void, Void, StatusEnum> contactStatusTask;
	/**
	 * Posted two seconds after the contact list stops flinging. It redraws only if no new scroll
	 * has started since, so a short pause between flings does not redraw every row.
	 */
	private Runnable notifyData = new Runnable() {

		@Override
		public void run() {
			
			Log.i("notifyData", "notifyData");
			if (!adapter.isSrollerStatus) {
				adapter.notifyDataSetChanged();
			}
		}
	};
	private LatetyContactAdapter latetyAdapter;
	/**
	 * Main-thread handler for the search flow. SearchRunnable sends message 1 (empty query) or 2
	 * (results stored in SearchContactSelectEntity). The same handler also runs GetStatusFinish
	 * and getLocationFinish.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case UNHAVESEARCHCONTENT:
				int pageIndex = pagerView.getCurrentItem();
				setCurItemsSearched(pageIndex);
				break;

			// Each of the six tab types keeps its own SearchContactBaseAdapter. The first search
			// on a tab creates it from the stored results for that tab's name; later searches hand
			// it the new list through resetData.
			case HAVESEARCHCONTENT:
				int pageIndex1 = pagerView.getCurrentItem();
				String name = listNames.get(pageIndex1);
				// The case numbers come from getTypeName: 0 contacts, 1 groups, 2 recent, 3
				// creation time, 4 status, 5 location.
				switch (getTypeName(name)) {
				case 0:
					if (contactSearchAdapter == null) {

						contactSearchAdapter = new SearchContactBaseAdapter(
								context, SearchContactSelectEntity
										.getMapItem(name), selectContactType,
								deleteListener);
					} else {
						contactSearchAdapter.resetData(SearchContactSelectEntity
								.getMapItem(name));
						contactSearchAdapter.notifyDataSetChanged();
					}
					break;
				case 1:
					if (groupSearchAdapter == null) {
						groupSearchAdapter = new SearchContactBaseAdapter(
								context, SearchContactSelectEntity
										.getMapItem(name), selectContactType,
								deleteListener);
					} else {
						groupSearchAdapter.resetData(SearchContactSelectEntity
								.getMapItem(name));
						groupSearchAdapter.notifyDataSetChanged();
					}
					break;
				case 2:
					if (letraySearchAdapter == null) {
						letraySearchAdapter = new SearchContactBaseAdapter(
								context, SearchContactSelectEntity
										.getMapItem(name), selectContactType,
								deleteListener);
					} else {
						letraySearchAdapter.resetData(SearchContactSelectEntity
								.getMapItem(name));
						letraySearchAdapter.notifyDataSetChanged();
					}
					break;
				case 3:
					if (createTimeSearchAdapter == null) {
						createTimeSearchAdapter = new SearchContactBaseAdapter(
								context, SearchContactSelectEntity
										.getMapItem(name), selectContactType,
								deleteListener);
					} else {
						createTimeSearchAdapter
								.resetData(SearchContactSelectEntity
										.getMapItem(name));
						createTimeSearchAdapter.notifyDataSetChanged();
					}
					break;
				case 4:
					if (statusSearchAdapter == null) {
						statusSearchAdapter = new SearchContactBaseAdapter(
								context, SearchContactSelectEntity
										.getMapItem(name), selectContactType,
								deleteListener);
					} else {
						statusSearchAdapter.resetData(SearchContactSelectEntity
								.getMapItem(name));
						statusSearchAdapter.notifyDataSetChanged();
					}
					break;
				case 5:
					if (locationSearchAdapter == null) {
						locationSearchAdapter = new SearchContactBaseAdapter(
								context, SearchContactSelectEntity
										.getMapItem(name), selectContactType,
								deleteListener);
					} else {
						locationSearchAdapter
								.resetData(SearchContactSelectEntity
										.getMapItem(name));
						locationSearchAdapter.notifyDataSetChanged();
					}
					break;
				}
				// Attaches the scroll listener before the search layout is shown, so that redraws
				// pause while the result list scrolls.
				initSearchAdapterSroller(pageIndex1);
				setCurItemsSearching(pageIndex1);
				break;
			}
		}
	};
	/**
	 * Shared by all the search-result lists. The current pager page picks which tab's search
	 * adapter gets the scroll state.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			Log.i("code", "code===" + scrollState);
			int index = pagerView.getCurrentItem();
			switch (getTypeName(listNames.get(index))) {
			case 0:
				setOnscoller(scrollState, contactSearchAdapter);
				break;
			case 1:
				setOnscoller(scrollState, groupSearchAdapter);
				break;
			case 2:
				setOnscoller(scrollState, letraySearchAdapter);
				break;
			case 3:
				setOnscoller(scrollState, createTimeSearchAdapter);
				break;
			case 4:
				setOnscoller(scrollState, statusSearchAdapter);
				break;
			case 5:
				setOnscoller(scrollState, locationSearchAdapter);
				break;
			}
		}

		// firstVisibleItem：表示在当前屏幕显示的第一个listItem在整个listView里面的位置（下标从0开始）
		// visibleItemCount：表示在现时屏幕可以见到的ListItem(部分显示的ListItem也算)总数
		// totalItemCount：表示ListView的ListItem总数
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			Log.i("onScroll", "onScroll");
		}
	};

	/**
	 * Scroll state 0 is AbsListView.SCROLL_STATE_IDLE. Only then is the adapter marked as not
	 * scrolling and redrawn. Any other state just marks it as scrolling. A null adapter, meaning
	 * that tab has not been searched yet, is skipped.
	 */
	private void setOnscoller(int code, SearchContactBaseAdapter searchAdapter) {

		if (searchAdapter != null) {
			if (code == 0) {
				searchAdapter.setSrollerStatus(false);
				searchAdapter.notifyDataSetChanged();
			} else {
				searchAdapter.setSrollerStatus(true);
			}
		}
	}

	/**
	 * Matches the tab label to its search ListView. A label that matches none of the six, such as
	 * the keypad tab, leaves every list unchanged.
	 */
	private void initSearchAdapterSroller(int curItem) {

		String currentItem = listNames.get(curItem);
		if ("联系人".equals(currentItem)) {
			searchContactListView.setOnScrollListener(onScrollListener);
		} else if ("群组".equals(currentItem)) {
			searchGroupListView.setOnScrollListener(onScrollListener);
		} else if ("最近联系".equals(currentItem)) {
			searchLatetyListview.setOnScrollListener(onScrollListener);
		} else if ("添加时间".equals(currentItem)) {
			searchCreateListView.setOnScrollListener(onScrollListener);
		} else if ("位置".equals(currentItem)) {
			searchLocalListView.setOnScrollListener(onScrollListener);
		} else if ("状态".equals(currentItem)) {
			searchStatusListView.setOnScrollListener(onScrollListener);
		}
	}

	/**
	 * Ends search mode on the given tab: its search-result layout is hidden and its normal content
	 * layout shown again.
	 */
	public void setCurItemsSearched(int curItem) {

		String currentItem = listNames.get(curItem);
		Log.i("setCurItemsSearching", "setCurItemsSearched");
		if ("联系人".equals(currentItem)) {
			searchRelative.setVisibility(View.GONE);
			contactRelativeLayout.setVisibility(View.VISIBLE);
		} else if ("群组".equals(currentItem)) {
			searchRelaGroup.setVisibility(View.GONE);
			relativeGroup.setVisibility(View.VISIBLE);
		} else if ("最近联系".equals(currentItem)) {
			searchLatetyRelative.setVisibility(View.GONE);
			latetyRelative.setVisibility(View.VISIBLE);
		} else if ("添加时间".equals(currentItem)) {
			searchCreateRelative.setVisibility(View.GONE);
			createRelative.setVisibility(View.VISIBLE);
		} else if ("位置".equals(currentItem)) {
			searchLoaclLayout.setVisibility(View.GONE);
			showLocalLayout.setVisibility(View.VISIBLE);
		} else if ("状态".equals(currentItem)) {
			searchStatus.setVisibility(View.GONE);
			statusLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Enters search mode on the given tab and hides its normal content. On the first search the
	 * list gets that tab's search adapter, and later searches refresh the same adapter in place.
	 */
	public void setCurItemsSearching(int curItem) {

		String currentItem = listNames.get(curItem);
		Log.i("setCurItemsSearching", "setCurItemsSearching");
		if ("联系人".equals(currentItem)) {
			searchRelative.setVisibility(View.VISIBLE);
			// 隐藏里面的内容
			contactRelativeLayout.setVisibility(View.GONE);
			// The adapter is attached only once. handler has already created or reset
			// contactSearchAdapter before this runs.
			if (searchContactListView.getAdapter() == null) {
				searchContactListView.setAdapter(contactSearchAdapter);
			}
		} else if ("群组".equals(currentItem)) {
			searchRelaGroup.setVisibility(View.VISIBLE);
			// 隐藏里面的内容
			relativeGroup.setVisibility(View.GONE);
			if (searchGroupListView.getAdapter() == null) {
				searchGroupListView.setAdapter(groupSearchAdapter);
			}
		} else if ("最近联系".equals(currentItem)) {
			searchLatetyRelative.setVisibility(View.VISIBLE);
			// 隐藏里面的内容
			latetyRelative.setVisibility(View.GONE);
			if (searchLatetyListview.getAdapter() == null) {
				searchLatetyListview.setAdapter(letraySearchAdapter);
			}
		} else if ("添加时间".equals(currentItem)) {
			searchCreateRelative.setVisibility(View.VISIBLE);
			// 隐藏里面的内容
			createRelative.setVisibility(View.GONE);
			if (searchCreateListView.getAdapter() == null) {
				searchCreateListView.setAdapter(createTimeSearchAdapter);
			}
		} else if ("位置".equals(currentItem)) {
			searchLoaclLayout.setVisibility(View.VISIBLE);
			// 隐藏里面的内容
			showLocalLayout.setVisibility(View.GONE);
			if (searchLocalListView.getAdapter() == null) {
				searchLocalListView.setAdapter(locationSearchAdapter);
			}
		} else if ("状态".equals(currentItem)) {
			searchStatus.setVisibility(View.VISIBLE);
			// 隐藏里面的内容
			statusLayout.setVisibility(View.GONE);
			if (searchStatusListView.getAdapter() == null) {
				searchStatusListView.setAdapter(statusSearchAdapter);
			}
		}
	}

	/**
	 * Runs on ExecutorTask and fetches page 1 of nearby people. A missing network, a user who is
	 * not logged in, or location turned off in settings each become a LocationEnum result. The
	 * result is handed to getLocationFinish on the main thread.
	 */
	private Runnable getLocations = new Runnable() {

		private LocationEnum result;
		private float longitude;
		private float latitude;
		private int count;

		@Override
		public void run() {

			// Defaults to UNSTARTLOCATION, so a run whose fetch returns null ends in
			// GetLocationResult's last else branch.
			result = LocationEnum.UNSTARTLOCATION;
			if (NetStatus.hasNet(context)) {
				if (isLoginUser()) {
					if (config.getStartLocation()) {
						if (contactBook == null) {
							contactBook = ContactBook.getInstance();
						}
						
						latitude = LocationService.getInstance().getLatitude();
						longitude = LocationService.getInstance()
								.getLongitude();
						// Empties the shared location list before asking for the first page, so
						// that leaving and returning to the tab does not repeat entries.
						contactBook.getLocationShowEntitys().clear();
						NearFriendLocalInfoBean locationContactInfos = contactBook
								.getLocationContactInfos(latitude, longitude, 1);
						if (locationContactInfos != null) {
							result = LocationEnum.HAVELOCATIONINFO;
							// count is a field of this Runnable, so a run whose fetch returns null
							// passes on the total from an earlier run.
							count = locationContactInfos.getTotalNum();
						}
					} else {
						result = LocationEnum.UNSTARTLOCATION;
					}
				} else {
					result = LocationEnum.NOTHAVELOGIN;
				}
			} else {
				result = LocationEnum.NOTNETSTATUS;
			}
			// getLocationFinish is one shared instance. Its result and count are set here, on the
			// worker thread, before it is posted to the main thread.
			getLocationFinish.setResult(result);
			getLocationFinish.setCount(count);
			handler.post(getLocationFinish);
		}
	};

	/**
	 * Reads the login state from ILoginService on every call. Nothing is cached, so a login made
	 * in LoginActivity counts at once.
	 */
	public boolean isLoginUser() {
		boolean result = false;
		if (ILoginService.getIntance().isUserLogin()) {
			result = true;
		}
		return result;
	}

	/**
	 * A single GetLocationResult reused by every location fetch. getLocations fills it before each
	 * post.
	 */
	private GetLocationResult getLocationFinish = new GetLocationResult();
	private boolean getStatusTask = false;
	private boolean getLocationTask = false;
	/**
	 * Runs on ExecutorTask. It asks ContactBook to fetch every contact's online status when the
	 * device has a network and the user is logged in. The outcome goes to a new GetStatusFinish
	 * posted on handler.
	 */
	private Runnable getContactStatus = new Runnable() {

		private StatusEnum result;

		@Override
		public void run() {

			if (NetStatus.hasNet(context)) {
				if (isLoginUser()) {
					if (contactBook == null) {
						contactBook = ContactBook.getInstance();
					}
					boolean contactStatus = contactBook
							.getAllContactsForServiceStatus();
					if (contactStatus) {
						result = StatusEnum.HAVEONLINEINFO;
					} else {
						result = StatusEnum.NOTHAVEOLINEINFO;
					}
				} else {
					result = StatusEnum.OFFLINE;
				}
			} else {
				result = StatusEnum.NOTNET;
			}
			// A new GetStatusFinish is created for each post, so a result still queued cannot be
			// overwritten by the next run.
			handler.post(new GetStatusFinish(result));
		}

		// Returns true for a logged-in user. Otherwise it returns the saved checkbox state of the
		// status-tab login dialog.
		private boolean isShowStatusContent() {
			boolean loginRes = isLoginUser();
			return !loginRes ? sp.getBoolean(SelectContactView.STATUS_LOGINSTATUS_DIALOG,
					false) : true;

		}

	};

	/* (○‵‵○)(ㄟ･ω･)ㄟ内部类查状态 */
	private class GetStatusFinish implements Runnable {
		/**
		 * Set once on the worker thread and read in run on the main thread.
		 */
		StatusEnum result;

		GetStatusFinish(StatusEnum result) {
			this.result = result;
		}

		@Override
		public void run() {

			// The status may arrive after the user has moved to another tab. The UI is touched
			// only while the status tab (type 4) is still showing, and otherwise the result is
			// dropped.
			int index = pagerView.getCurrentItem();
			if (getTypeName(listNames.get(index)) == 4) {
				statusprogressBarLayout.setVisibility(View.GONE);
				if (result == StatusEnum.HAVEONLINEINFO) {
					statusLayout.setVisibility(View.VISIBLE);
					// Reads the status groups and their contact lists from ContactBook, which
					// getContactStatus has just filled on the worker thread.
					Map<ContactStatusEnum, List<ContactShowEntity>> contactStatusMaps = contactBook.getContactStatusMaps();
					List<StatuEntity> contactStatus = contactBook.getContactStatus();
					// The adapter and its scroll listener are set up only on the first success.
					// Later refreshes pass just the new status list to resetData; the map the
					// adapter received at creation is not replaced.
					if (statusBaseAdapter == null) {
						statusBaseAdapter = new StatusBaseAadapter(context,
								contactStatusMaps, contactStatus,
								selectContactType, statusExpendableListView,
								deleteListener);
						statusExpendableListView.setGroupIndicator(null);
						statusExpendableListView.setAdapter(statusBaseAdapter);
						// State 0 (idle) clears the adapter's scrolling flag and redraws, and any
						// other state sets it.
						statusExpendableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

							@Override
							public void onScrollStateChanged(
									AbsListView view, int scrollState) {

								if (scrollState == 0) {
									statusBaseAdapter.setSollorStatus(false);
									statusBaseAdapter.notifyDataSetChanged();
								} else {
									statusBaseAdapter.setSollorStatus(true);
								}
							}

							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem,
									int visibleItemCount, int totalItemCount) {

							}
						});

					} else {
						statusBaseAdapter.resetData(contactStatus);
						statusBaseAdapter.notifyDataSetChanged();

					}
				} else if (result == StatusEnum.NOTNET) {
					statusLayout.setVisibility(View.GONE);
					BaseToast.getInstance(context,"无网络").show();
				} else if (result == StatusEnum.OFFLINE) {
					statusLayout.setVisibility(View.GONE);
					BaseToast.getInstance(context,"请先登录，即可查看联系人的不同状态").show();
				} else if (result == StatusEnum.NOTHAVEOLINEINFO) {
					statusLayout.setVisibility(View.GONE);
					BaseToast.getInstance(context,"网络异常").show();
				}
			}
		}
	}

	/* (○‵‵○)(ㄟ･ω･)ㄟ内部类查地址 */
	private class GetLocationResult implements Runnable {

		/**
		 * Written by getLocations on the worker thread, then read by run on the main thread after
		 * handler.post.
		 */
		private LocationEnum result;
		private int count;

		public void setCount(int count) {

			this.count = count;
		}

		public void setResult(LocationEnum result) {

			this.result = result;
		}

		public GetLocationResult() {
			super();

		}

		@Override
		public void run() {
			// Cleared even when the user has left the location tab and the result is dropped.
			getLocationTask = false;
			int index = pagerView.getCurrentItem();
			// Acts only while the location tab (type 5) is still current, the same guard as
			// GetStatusFinish.
			if (getTypeName(listNames.get(index)) == 5) {
				addressProgressBarLayout.setVisibility(View.GONE);
				if (result == LocationEnum.HAVELOCATIONINFO) {
					showLocalLayout.setVisibility(View.VISIBLE);
					if (locationBaseAdapter == null) {
						// The first success builds the adapter with contactBook's location list
						// and the total count. The scroll listener added below loads further
						// pages.
						locationBaseAdapter = new LocationBaseAadapter(context,
								contactBook.getLocationShowEntitys(), count,
								selectContactType, localExpandableListView,
								deleteListener);
						localExpandableListView.setGroupIndicator(null);
						localExpandableListView.setAdapter(locationBaseAdapter);
						localExpandableListView
								.setOnScrollListener(new AbsListView.OnScrollListener() {

									@Override
									public void onScrollStateChanged(
											AbsListView view, int scrollState) {

										if (scrollState == 0) {
											locationBaseAdapter
													.setSollorStatus(false);
											locationBaseAdapter
													.notifyDataSetChanged();
										} else {
											locationBaseAdapter
													.setSollorStatus(true);
										}
									}

									@Override
									public void onScroll(AbsListView view,
											int firstVisibleItem,
											int visibleItemCount,
											int totalItemCount) {

										// 滚动到已加载页的末尾时加载下一页
										if ((firstVisibleItem + visibleItemCount) == ((pageSize - 1) * 10 + 1)
												&& SelectContactView.this.refreshable) {
											// The trigger fires when the last visible position
											// reaches (pageSize - 1) * 10 + 1. With pageSize 2
											// that is 11, so once items 0 to 10 are in view, page
											// 2 is requested. After a successful fetch pageSize
											// becomes 3 and the next trigger is 21. Setting
											// refreshable to false stops repeat requests while one
											// is in flight.
											SelectContactView.this.refreshable = false;
											// Example: with 11 loaded rows, 12 is sent and later
											// used as the list position to select once the page
											// arrives.
											locationTotalItemCount = totalItemCount + 1;
											updateApplicationItemInfoList(locationTotalItemCount);
										}
									}
								});
					} else {
						// Later successes, for example after coming back to the tab, point the
						// existing adapter at the refreshed list.
						locationBaseAdapter.resetData(contactBook
								.getLocationShowEntitys());
						locationBaseAdapter.notifyDataSetChanged();
					}

				} else if (result == LocationEnum.NOTNETSTATUS) {
					BaseToast.getInstance(context,"无网络").show();
					showLocalLayout.setVisibility(View.GONE);
				} else if (result == LocationEnum.UNSTARTLOCATION) {
					BaseToast.getInstance(context,"请先开启地理位置,即可查看附近的人").show();
					showLocalLayout.setVisibility(View.GONE);
				} else if (result == LocationEnum.NOTHAVELOGIN) {
					BaseToast.getInstance(context,"请先登录,即可查看附近的人").show();
					showLocalLayout.setVisibility(View.GONE);
				}
				else{
					BaseToast.getInstance(context,"网络异常").show();
					showLocalLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Computes the recent-contact groups on ExecutorTask and then sends viewHandler message 3. It
	 * needs contactBook to be set, which setPageView and the first constructor make sure of before
	 * it is scheduled.
	 */
	private Runnable getRecentContacts = new Runnable() {
		@Override
		public void run() {

			Log.e("recent", "begin getRecentContacts");
			contactBook.getLastContactTimes(context);
			Log.e("recent", "end getRecentContacts");
			viewHandler.sendEmptyMessage(3);
			return;
		}
	};

	/**
	 * The creation-time counterpart of getRecentContacts. It sends viewHandler message 4 when
	 * done.
	 */
	private Runnable getCreateTimeContacts = new Runnable() {

		@Override
		public void run() {

			Log.e("recent", "begin getCreateTimeContacts");
			contactBook.getCreateContactTimes(context);
			viewHandler.sendEmptyMessage(4);
			return;
		}
	};

	/**
	 * Called by list adapters after a contact is deleted. It refreshes the hint count, gives the
	 * contact adapter the updated collected list, and then updates whichever list the current tab
	 * is showing.
	 */
	private ContactLongClickListener.DeleteFlushListener deleteListener = new ContactLongClickListener.DeleteFlushListener() {

		@Override
		public void deleteContact(String contact_id) {

			setSearchHintContent();
			if (adapter != null) {
				adapter.resetData(contactBook.getAllCollectedContactsLists());
			}
			notifyView(contact_id);
		}
	};
	private View contactView;
	private View groupView;
	private View recentView;
	private SearchRunnable searchRunnable;
	/**
	 * SearchEditTextView reports each query through this callback. Removing any queued
	 * SearchRunnable before posting means that only the latest text is searched when queries come
	 * in quickly.
	 */
	private SearchEditTextView.treatResultCallBack callBack = new SearchEditTextView.treatResultCallBack() {

		@Override
		public void treatResult(String textContent) {

			if (searchRunnable == null) {
				searchRunnable = new SearchRunnable();
			}
			searchRunnable.setSearchContent(textContent);
			handler.removeCallbacks(searchRunnable);
			handler.post(searchRunnable);
		}
	};

	private RelativeLayout relativeGroup;
	private RelativeLayout searchRelaGroup;
	private RelativeLayout searchRelative;
	private RelativeLayout contactRelativeLayout;
	private RelativeLayout latetyRelative;
	private RelativeLayout createRelative;
	private RelativeLayout searchLatetyRelative;
	private RelativeLayout searchCreateRelative;
	private RelativeLayout searchStatus;
	private ListView searchStatusListView;
	private RelativeLayout statusLayout;
	private RelativeLayout statusprogressBarLayout;
	private ListView searchLatetyListview;
	private ListView searchCreateListView;
	private RelativeLayout searchLoaclLayout;
	private ListView searchLocalListView;
	private RelativeLayout addressProgressBarLayout;
	private ListView searchContactListView;
	private ExpandableListView statusExpendableListView;
	private ExpandableListView localExpandableListView;
	private View contactStatusLayoutItems;
	// 联系人创建时间
	private ExpandableListView createExpandableListView;
	private BaseExpanbleListViewAdapter createBaseAdapter;
	private RelativeLayout createContactProgressBarLayout;
	// 联系人状态，
	private StatusBaseAadapter statusBaseAdapter;

	private View contactAddressLayoutItems;
	private View locationStatusView;
	private View startLocationStatusView;
	private View contactSelectAddTab;
	// 联系人

	private RelativeLayout allContactProgressBarLayout;
	// 群组
	private ListView searchGroupListView;
	private RelativeLayout groupProgressBarLayout;
	private Dialog locationBundler;

	private Dialog loginBundler;
	private SearchContactBaseAdapter groupSearchAdapter;
	private SearchContactBaseAdapter contactSearchAdapter;
	private SearchContactBaseAdapter createTimeSearchAdapter;
	private SearchContactBaseAdapter statusSearchAdapter;
	private SearchContactBaseAdapter locationSearchAdapter;
	private SearchContactBaseAdapter letraySearchAdapter;
	private RelativeLayout latelyPeopleProgessbarLayout;
	private ExpandableListView lastTimeShowExpandableListView;
	private SearchEditTextView soubdSearch;
	private SearchEditTextActivity searchActivity;
	private List<String> contactSearchStartContent = new ArrayList<String>();
	private ContactBook contactBook;

	/**
	 * 用于标记选择联系人的类型
	 * 
	 */
	public enum SelectContactType {

		/**
		 * With normal the status and location tabs are always offered. With multiple or radio,
		 * initLoadData adds them only for a logged-in user.
		 */
		normal, multiple, radio
	}

	/**
	 * Unlike the other two constructors, this one gets ContactBook right away and registers
	 * finishContact, so contact and group loads started elsewhere report back to this view.
	 */
	public SelectContactView(Context context) {

		super(context);
		this.context = context;
		if (contactBook == null) {
			contactBook = ContactBook.getInstance();
			contactBook.addListener(finishContact);
		}
		initView();
	}

	/**
	 * Leaves contactBook null. setPageView fetches it and registers finishContact on its first
	 * call.
	 */
	public SelectContactView(Context context, AttributeSet attrs) {

		super(context, attrs);
		this.context = context;
		initView();
	}

	public SelectContactView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}


	/**
	 * Reloads the current tab. On the recent tab (type 2) the expandable list's scroll listener is
	 * first removed, and then setPageView(2) runs, followed by the general setPageView call below.
	 */
	public void showLastContactTimePage() {

		if (pagerView != null) {
			int curItem = pagerView.getCurrentItem();
			// Bails out when the tab list is empty or shorter than the current index.
			if (listNames == null || listNames.size() < curItem) {
				return;
			}
			int pageCount = getTypeName(listNames.get(curItem));
			if (pageCount == 2) {
				if (lastTimeShowExpandableListView != null) {
					lastTimeShowExpandableListView.setOnScrollListener(null);
				}
				setPageView(2);
			}
			setPageView(pageCount);
		}
		return;

	}

	/**
	 * Wraps a bare phone number in a ContactShowEntity. It is stored apart from the ContactBook
	 * contacts, and getSelectContacts puts it at the front of the selection.
	 */
	public void setSelectContactEntity(String phoneNumber) {

		ContactShowEntity selectContact = new ContactShowEntity(phoneNumber);
		selectContactListView.add(selectContact);
	}

	/**
	 * Order matters: the tab width has to be known before initLoadData sizes the grid, and the
	 * tabs have to exist before the pager and grid listeners and adapters are attached. The
	 * current tab is loaded at the end.
	 */
	public void setSelectContactType(SelectContactType selectContactType) {
		this.selectContactType = selectContactType;
		getTabDimens();

		initLoadData(context);

		// The grid is told the current pager index before initGridView creates its adapter.
		int currentTtem = pagerView.getCurrentItem();
		dragGridView.setCurPageIndex(currentTtem);
		initPager();
		initGridView();
		int pageCount = getTypeName(listNames.get(currentTtem));
		// The recent tab (type 2) is not loaded here. showLastContactTimePage and stopContactTitle
		// load it.
		if (pageCount != 2) {
			setPageView(pageCount);
		}

	}

	/**
	 * initContext has to run first: it inflates every page layout that the later init methods
	 * search with findViewById. initReceiver registers the broadcast receiver, which onDestroy
	 * unregisters.
	 */
	private void initView() {

		initContext();
		initReceiver();
		initContactView();
		initGroupView();
		initLatetyView();
		initCreateTimeView();
		initAddressView();
		initStatusView();
		initAddPhoneNumerView();
	}

	/**
	 * Listens only for COLLECTCONTACTBROADCAST. Edit, collect and clear events all arrive on that
	 * action and are told apart by RESULT_CODE.
	 */
	private void initReceiver() {

		broadcast = new MyCollectResultBroadcastRevice();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(COLLECTCONTACTBROADCAST);
		context.registerReceiver(broadcast, intentFilter);
	}

	/**
	 * Finds the keypad keys in contactSelectAddTab. Each digit, '*' and '#' key gets its character
	 * as a tag and shares phoneNumberOnClickListener. Delete and add get their own listeners.
	 */
	private void initAddPhoneNumerView() {

		commonContactSelectAddText = (TextView) contactSelectAddTab
				.findViewById(R.id.common_contact_select_add_text);
		RelativeLayout one_bt = (RelativeLayout) contactSelectAddTab
				.findViewById(R.id.select_contact_and_one);
		RelativeLayout add_bt = (RelativeLayout) contactSelectAddTab
				.findViewById(R.id.select_contact_and_add);
		RelativeLayout detele_bt = (RelativeLayout) contactSelectAddTab
				.findViewById(R.id.select_contact_and_delete);
		RelativeLayout two_bt = (RelativeLayout) contactSelectAddTab
				.findViewById(R.id.select_contact_and_two);
		RelativeLayout jinghao_bt = (RelativeLayout) contactSelectAddTab
				.findViewById(R.id.select_contact_and_jing);
		RelativeLayout zero_bt = (RelativeLayout) contactSelectAddTab
				.findViewById(R.id.select_contact_and_zero);
		RelativeLayout xinghao_bt = (RelativeLayout) contactSelectAddTab
				.findViewById(R.id.select_contact_and_xing);
		RelativeLayout five_bt = (RelativeLayout) contactSelectAddTab
				.findViewById(R.id.select_contact_and_five);
		RelativeLayout four_bt = (RelativeLayout) contactSelectAddTab
				.findViewById(R.id.select_contact_and_four);
		RelativeLayout net_bt = (RelativeLayout) contactSelectAddTab
				.findViewById(R.id.select_contact_and_net);
		RelativeLayout next_bt = (RelativeLayout) contactSelectAddTab
				.findViewById(R.id.select_contact_and_next);
		RelativeLayout sex_bt = (RelativeLayout) contactSelectAddTab
				.findViewById(R.id.select_contact_and_sex);
		RelativeLayout six_bt = (RelativeLayout) contactSelectAddTab
				.findViewById(R.id.select_contact_and_six);
		RelativeLayout tree_bt = (RelativeLayout) contactSelectAddTab
				.findViewById(R.id.select_contact_and_tree);

		// Each tag is the exact text phoneNumberOnClickListener appends; pressing the key tagged
		// "1" and then "0" gives "10".
		one_bt.setTag("1");
		one_bt.setOnClickListener(phoneNumberOnClickListener);
		two_bt.setTag("2");
		two_bt.setOnClickListener(phoneNumberOnClickListener);
		zero_bt.setTag("0");
		zero_bt.setOnClickListener(phoneNumberOnClickListener);
		jinghao_bt.setTag("#");
		jinghao_bt.setOnClickListener(phoneNumberOnClickListener);
		xinghao_bt.setTag("*");
		xinghao_bt.setOnClickListener(phoneNumberOnClickListener);

		five_bt.setTag("5");
		five_bt.setOnClickListener(phoneNumberOnClickListener);
		four_bt.setTag("4");
		four_bt.setOnClickListener(phoneNumberOnClickListener);
		net_bt.setTag("8");
		net_bt.setOnClickListener(phoneNumberOnClickListener);
		next_bt.setTag("9");
		next_bt.setOnClickListener(phoneNumberOnClickListener);

		sex_bt.setTag("7");
		sex_bt.setOnClickListener(phoneNumberOnClickListener);
		six_bt.setTag("6");
		six_bt.setOnClickListener(phoneNumberOnClickListener);
		tree_bt.setTag("3");
		tree_bt.setOnClickListener(phoneNumberOnClickListener);

		// The same delete key works two ways: a click removes one character and a long press
		// clears the field.
		detele_bt.setOnClickListener(deteteOnClickListener);
		detele_bt.setOnLongClickListener(deleteOnLongClickListener);
		add_bt.setOnClickListener(addOnClickListener);
	}

	/**
	 * Clears the keypad field and puts the caret at position 0. Both the add and long-press paths
	 * use it.
	 */
	private void setTextContent() {

		commonContactSelectAddText.setText("");
		Selection.setSelection((Spannable) commonContactSelectAddText.getText(),
				commonContactSelectAddText.getText().length());
	}

	/**
	 * Switching pages is the main trigger for loading a tab. onPageSelected records the index,
	 * loads the tab, recolors the grid cells and scrolls the tab strip.
	 */
	private void initPager() {

		pagerView
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {

						// The pager position indexes listNames, so the tab type is looked up from
						// the label rather than assumed from the position.
						curPageIndex = position;
						int page = getTypeName(listNames.get(curPageIndex));

						// Moves the grid selection only when it differs from the pager, so a swipe
						// updates the grid as well.
						if (dragGridView.getCurPageIndex() != curPageIndex) {
							setPageView(page);
							dragGridView.setSelection(curPageIndex);
						} else {
							setPageView(page);
						}
						// Only the visible grid children exist as views, so null children are
						// skipped. The selected cell gets black text and the clicked background,
						// and all others get white text and the normal background.
						for (int i = 0; i < dragGridView.getCount(); i++) {
							View v = dragGridView.getChildAt(i);
							if (v != null) {
								ImageView imgView = (ImageView) v
										.findViewById(R.id.image);
								TextView textView = (TextView) v
										.findViewById(R.id.textView);
								if (curPageIndex == i) {
									textView.setTextColor(Color.BLACK);
									imgView
											.setBackgroundResource(R.drawable.common_select_contact_item_click);
									pagerView.setCurrentItem(i);

								} else {
									textView.setTextColor(Color.WHITE);
									imgView
											.setBackgroundResource(R.drawable.common_select_contact_item_normal);
								}
							}
						}
						// Positions 4, 5 and 6 scroll the strip by one, two and three tab widths.
						// With a 1080-pixel screen (270 per tab), position 5 scrolls to x = 540.
						// All other positions scroll to 0.
						if (curPageIndex == 4) {
							horizontalDScrollView.smoothScrollTo(
									(int) tabItemWidth, 0);
						} else if (curPageIndex == 5) {
							horizontalDScrollView.smoothScrollTo(
									(int) tabItemWidth * 2, 0);
						} else if (curPageIndex == 6) {
							horizontalDScrollView.smoothScrollTo(
									(int) tabItemWidth * 3, 0);
						} else {
							horizontalDScrollView.smoothScrollTo(0, 0);
						}
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
	}

	/**
	 * Loads the "Common" preferences, which hold tab order and dialog flags. It inflates the root
	 * picker and all seven page layouts up front with no parent; initLoadData later places the
	 * page views into viewLists.
	 */
	private void initContext() {

		sp = context.getSharedPreferences("Common", Context.MODE_PRIVATE);
		inflater = LayoutInflater.from(context);
		commonSelectContactView = (LinearLayout) inflater.inflate(
				R.layout.common_select_contact, null);
		// The page layouts are inflated once and kept in fields. Rebuilding the tabs reuses these
		// same View objects.
		contactView = inflater.inflate(R.layout.contact_main_lists, null);
		groupView = inflater.inflate(R.layout.contact_main_group_item, null);
		recentView = inflater.inflate(R.layout.contact_recent_items, null);
		contactCreateLayout = inflater.inflate(
				R.layout.contact_create_time_layout, null);
		contactAddressLayoutItems = inflater.inflate(
				R.layout.contact_address_layout_items, null);
		contactStatusLayoutItems = inflater.inflate(
				R.layout.contact_status_layout_items, null);
		contactSelectAddTab = inflater.inflate(R.layout.contact_select_add_tab,
				null);
		pagerView = (ViewPager) commonSelectContactView
				.findViewById(R.id.common_select_contact_Pager);
		dragGridView = (DragGridView) commonSelectContactView
				.findViewById(R.id.drag_grid);
		horizontalDScrollView = (HorizontalDScrollView) commonSelectContactView
				.findViewById(R.id.scroll);
		// A fully transparent selector, so only the background drawables set in the listeners mark
		// the selected tab.
		dragGridView.setSelector(new ColorDrawable(0x00000000));

		soubdSearch = (SearchEditTextView) commonSelectContactView
				.findViewById(R.id.common_select_soundSearch);
		// Attaches the inflated picker as this RelativeLayout's only content.
		addView(commonSelectContactView, LayoutParams.FILL_PARENT);

	}

	public boolean isAutoCompletetionShowing() {
		return soubdSearch.isAutoCompletetionShowing();
	}

	public void dismissAutoCompletetion() {
		soubdSearch.dismissAutoCompletetion();
	}

	/**
	 * ImageAdapter gets the three parallel tab lists and this view. A tapped tab only changes the
	 * cell backgrounds and the pager page, and the pager's onPageSelected then does the loading.
	 */
	private void initGridView() {

		ImageAdapter imageAdapter = new ImageAdapter(dragGridView, context,
				this, listImages, listNames, viewLists);
		dragGridView.setAdapter(imageAdapter);
		dragGridView.setHorizontalSpacing(0);
		dragGridView.setVerticalSpacing(0);
		dragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {


				// getChildAt returns null for a cell that is not laid out. This loop relies on all
				// tab cells being on screen.
				for (int i = 0; i < parent.getCount(); i++) {
					ImageView imgView = (ImageView) parent.getChildAt(i)
							.findViewById(R.id.image);
					if (position == i) {
						imgView
								.setBackgroundResource(R.drawable.common_select_contact_item_click);
						pagerView.setCurrentItem(position);
					} else {
						imgView
								.setBackgroundResource(R.drawable.common_select_contact_item_normal);
					}
				}
			}
		});
	}

	/**
	 * Requires initSearchView to have run, because the display width is read through
	 * searchActivity.
	 */
	private void getTabDimens() {

		int width = searchActivity.getWindowManager().getDefaultDisplay()
				.getWidth();
		// The division is integer division before the float cast: a width of 1080 gives 270.0, and
		// 1081 also gives 270.0.
		this.tabItemWidth = (float) (width / 4);
	}

	private void initStatusView() {

		searchStatus = (RelativeLayout) contactStatusLayoutItems
				.findViewById(R.id.search_status_relative);
		searchStatusListView = (ListView) contactStatusLayoutItems
				.findViewById(R.id.search_status_listView);
		statusLayout = (RelativeLayout) contactStatusLayoutItems
				.findViewById(R.id.status_relative);
		statusExpendableListView = (ExpandableListView) contactStatusLayoutItems
				.findViewById(R.id.statusShowExpandableListView);
		statusprogressBarLayout = (RelativeLayout) contactStatusLayoutItems
				.findViewById(R.id.status_progressbar_relative_layout);
	}

	private void initCreateTimeView() {

		searchCreateRelative = (RelativeLayout) contactCreateLayout
				.findViewById(R.id.search_create_relative);
		searchCreateListView = (ListView) contactCreateLayout
				.findViewById(R.id.search_create_listView);
		createRelative = (RelativeLayout) contactCreateLayout
				.findViewById(R.id.create_relative);
		createExpandableListView = (ExpandableListView) contactCreateLayout
				.findViewById(R.id.createShowExpandableListView);
		createContactProgressBarLayout = (RelativeLayout) contactCreateLayout
				.findViewById(R.id.create_progressbar_relative_layout);

	}

	private void initLatetyView() {

		searchLatetyRelative = (RelativeLayout) recentView
				.findViewById(R.id.search_latety_relative);

		searchLatetyListview = (ListView) recentView
				.findViewById(R.id.search_latety_listView);
		latetyRelative = (RelativeLayout) recentView
				.findViewById(R.id.latety_relative);
		latelyPeopleProgessbarLayout = (RelativeLayout) recentView
				.findViewById(R.id.lettay_progressbar_relative_layout);
		lastTimeShowExpandableListView = (ExpandableListView) recentView
				.findViewById(R.id.lastTimeShowExpandableListView);
	}

	private void initGroupView() {

		searchRelaGroup = (RelativeLayout) groupView
				.findViewById(R.id.search_group_relative);
		searchGroupListView = (ListView) groupView
				.findViewById(R.id.search_group_listView);
		relativeGroup = (RelativeLayout) groupView
				.findViewById(R.id.relativie_group);
		groupListView = (ExpandableListView) groupView
				.findViewById(R.id.group_expandableListView);
		groupProgressBarLayout = (RelativeLayout) groupView
				.findViewById(R.id.group_progressbar_relative_layout);
	}

	/**
	 * Finds the contact tab's normal and search layouts, list, progress bar and letter index. It
	 * also adds the floating letter overlay, which onDestroy removes.
	 */
	private void initContactView() {

		searchRelative = (RelativeLayout) contactView
				.findViewById(R.id.search_relative);
		contactRelativeLayout = (RelativeLayout) contactView
				.findViewById(R.id.relativelay_contact_listview);
		searchContactListView = (ListView) contactView
				.findViewById(R.id.search_contact_listView);
		contactListView = (ListView) contactView
				.findViewById(R.id.contact_listView);
		allContactProgressBarLayout = (RelativeLayout) contactView
				.findViewById(R.id.all_progressbar_relative_layout);
		// The overlay is added here and removed in onDestroy. Without that removal it would stay
		// attached after the view is gone.
		letterOver = new LetterOverLay(context);
		letterOver.addView();
		letterView = (LetterView) contactView.findViewById(R.id.letterView);
		letterView
				.setOnTouchingLetterChangedListener(new LetterView.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {

						// Letters with no contacts only flash the overlay. The search entry jumps
						// to the top, and any other letter jumps to its first contact.
						if (letterView.hasAlpha(s)) {
							if (letterView.isSearchString(s)) {
								contactListView.setSelection(0);
							} else {
								// Header views are counted before the adapter's rows, so a letter
								// at adapter position 5 with one header selects list position 6.
								int position = letterView.getAlphaPosition(s);
								contactListView
										.setSelection(contactListView
												.getHeaderViewsCount()
												+ position);
							}
						}
						letterOver.setLetter(s);
						letterOver.showForWhile();
					}
				});
	}

	private void initAddressView() {

		searchLoaclLayout = (RelativeLayout) contactAddressLayoutItems
				.findViewById(R.id.search_local_relative);
		searchLocalListView = (ListView) contactAddressLayoutItems
				.findViewById(R.id.search_local_listView);
		showLocalLayout = (RelativeLayout) contactAddressLayoutItems
				.findViewById(R.id.local_relative);
		localExpandableListView = (ExpandableListView) contactAddressLayoutItems
				.findViewById(R.id.localShowExpandableListView);
		addressProgressBarLayout = (RelativeLayout) contactAddressLayoutItems
				.findViewById(R.id.location_progressbar_relative_layout);
	}

	/**
	 * Keeps the hosting search activity. It is used for the window width, for the search box, and
	 * for running search tasks. onDestroy sets it back to null.
	 */
	public void initSearchView(SearchEditTextActivity searchActivity) {

		this.searchActivity = searchActivity;
	}

	/**
	 * Loads every contact on an AsyncTask worker and then, on the main thread, refreshes the
	 * search hint and suggestions.
	 */
	public void setSearchView() {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... paramVarArgs) {

				if (contactBook == null) {
					contactBook = ContactBook.getInstance();
				}
				contactBook.getAllContactInfos(context);
				return null;
			}

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Void result) {

				super.onPostExecute(result);
				setSearchHintContent();
			}
		}.execute();

	}

	/**
	 * Shows the contact count in the hint, for example "搜索120位联系人" for 120 contacts. It passes
	 * ContactBook's search strings to the search box as suggestions. It does nothing until both
	 * the search view and contactBook exist.
	 */
	public void setSearchHintContent() {

		if (soubdSearch != null && contactBook != null) {
			soubdSearch
					.setEditTextViewHint("搜索"
							+ contactBook.getAllContactList().size()
							+ "位联系人");

			Set<String> contactSearchContent = contactBook
					.getContactSearchContent();
			contactSearchStartContent.clear();
			// The suggestion list is a field that is cleared and refilled, so the search view
			// keeps the same list object across calls.
			contactSearchStartContent.addAll(Collections
					.synchronizedSet(contactSearchContent));
			soubdSearch.setSearchEditActivity(searchActivity,
					contactSearchStartContent, callBack);
		}
	}

	/**
	 * Loads one tab by type code from getTypeName. If that tab is in search mode, it sends handler
	 * message 2 so the search results are refreshed instead. Otherwise it shows a progress layout
	 * and starts the tab's loader, and the loader's Handler message later hides the progress and
	 * shows the list.
	 */
	private void setPageView(int pageIndex) {

		// config and contactBook are created on demand, because the two- and three-argument
		// constructors leave contactBook unset.
		if (config == null) {
			config = new SettingConfigDao(context);
		}
		if (contactBook == null) {
			contactBook = ContactBook.getInstance();
			contactBook.addListener(finishContact);
		}
		switch (pageIndex) {
		case 0:
			// Each case checks its own search layout first. A visible search layout means a query
			// is active, so the search results are refreshed and the normal list is left alone.
			if (searchRelative.getVisibility() == View.VISIBLE) {
				handler.sendEmptyMessage(2);
				return;
			}
			soubdSearch.setVisibility(View.VISIBLE);

			contactRelativeLayout.setVisibility(View.GONE);
			allContactProgressBarLayout.setVisibility(View.VISIBLE);
			letterView.setLetterViewBackGroup();
			// Uses the cached list when it is not empty and changeFlag is false. Otherwise it asks
			// ContactBook for a full load, and finishContact.finish sends message 1 when
			// ContactBook reports that the load is done.
			if (!contactBook.changeFlag && contactBook.getAllContactList() != null
					&& contactBook.getAllContactList().size() > 0) {
				viewHandler.sendEmptyMessage(1);
			} else {
				contactBook.getAllContactInfos(context);
			}
			break;
		case 1:
			if (searchRelaGroup.getVisibility() == View.VISIBLE) {
				handler.sendEmptyMessage(2);
				return;
			}
			soubdSearch.setVisibility(View.VISIBLE);

			relativeGroup.setVisibility(View.GONE);
			groupProgressBarLayout.setVisibility(View.VISIBLE);

			// Groups are shown here only when already loaded. Otherwise the progress layout stays
			// until finishGroup posts message 2.
			if (!contactBook.groupchangeFlag
					&& contactBook.getGroupLists() != null && isGroupPrepare()) {
				// 如果群组不为空，那么直接显示
				viewHandler.sendEmptyMessage(2);
			}
			break;
		
		case 2:
			Log.e("recent", "begin ");
			if (searchLatetyRelative.getVisibility() == View.VISIBLE) {
				Log.e("recent", "search ");
				handler.sendEmptyMessage(2);
				return;
			}
			soubdSearch.setVisibility(View.VISIBLE);
			latetyRelative.setVisibility(View.GONE);
			latelyPeopleProgessbarLayout.setVisibility(View.VISIBLE);
			Log.e("recent", "no search ");
			// Recent contacts are computed from the contact list. When that is still empty, a full
			// load is started and finishContact.finish schedules getRecentContacts if this tab is
			// still current.
			if (contactBook.getAllContactList() != null
					&& contactBook.getAllContactList().size() > 0) {
				Log.e("recent", "getRecentContacts");
				ExecutorTask.getInstance().executeTask(getRecentContacts);
			} else {
				Log.e("recent", "getAllContacts");
				contactBook.getAllContactInfos(context);
			}
			break;
		case 3:
			if (searchCreateRelative.getVisibility() == View.VISIBLE) {
				handler.sendEmptyMessage(2);
				return;
			}
			soubdSearch.setVisibility(View.VISIBLE);

			createRelative.setVisibility(View.GONE);
			createContactProgressBarLayout.setVisibility(View.VISIBLE);
			// Schedules the creation-time grouping whenever a contact list object exists, even an
			// empty one.
			if (contactBook.getAllContactList() != null) {
				ExecutorTask.getInstance().executeTask(getCreateTimeContacts);
				Log.e("create", "getCreateTimeContacts");
			}
			break;
		case 4:
			if (searchStatus.getVisibility() == View.VISIBLE) {
				handler.sendEmptyMessage(2);
				return;
			}
			showContactLoginStatusView();
			break;
		case 5:
			if (searchLoaclLayout.getVisibility() == View.VISIBLE) {
				handler.sendEmptyMessage(2);
				return;
			}
			soubdSearch.setVisibility(View.VISIBLE);
			showLocalLayout.setVisibility(View.GONE);
			addressProgressBarLayout.setVisibility(View.VISIBLE);
			// 查看是否显示附近的人弹出框
			pageSize = 2;
			// May show the login or location dialog before the fetch. getLocations still runs and
			// reports the same condition as a toast.
			showStatusDialog();
			ExecutorTask.getInstance().executeTask(getLocations);
			break;
		// The keypad tab loads nothing, and the search box is hidden because search does not apply
		// to it.
		case 6:
			soubdSearch.setVisibility(View.GONE);
		    break;
		}
	}

	/**
	 * Not logged in: the login dialog shows unless its "don't show again" flag is set. If that
	 * flag is set, the location dialog shows instead unless location is on or its own flag is set.
	 * Logged in: only the location check applies.
	 */
	private void showStatusDialog() {

		boolean loginStatus = isLoginUser();
		if (!loginStatus) {
			// 未登录
			boolean isContact = sp.getBoolean(
					LOGIN_STATUS_DIALOG, false);
			if (!isContact) {
				showLoginTabDialog(false);
			} else {
				if (!isShowStatusContent()) {
					// 如果为没有显示状态栏内容的话
					showLocationStatusDialog(false);
				}
			}
		} else {
			// 登录之后，
			if (!isShowStatusContent()) {
				// 如果为没有显示状态栏内容的话
				showLocationStatusDialog(false);
			}
		}
	}

	/**
	 * True when location is on in settings, so no location dialog is needed. Otherwise it returns
	 * the saved "don't show again" flag of the location dialog.
	 */
	private boolean isShowStatusContent() {

		boolean flag = false;
		if (!config.getStartLocation()) {
			flag = sp.getBoolean(SelectContactView.LOCATION_STATUS_DIALOG,
					false);
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Reads ContactBook's count of contacts without a group and treats any value of 0 or more as
	 * groups being ready.
	 */
	private boolean isGroupPrepare() {

		return ContactBook.getInstance().getNotHaveGroupContactsCount() >= 0;
	}

	/*----------------------开启线程---------------------------*/
	private void updateApplicationItemInfoList(final int visibleItemCount) {


		// Runs on the message thread pool. It fetches the next location page at pageSize, moves
		// pageSize on when data comes back, and asks headler to redraw and select the requested
		// position. All of this, including setting refreshable back to true, happens only while
		// location is on in settings.
		Runnable runnable = new Runnable() {

			public void run() {
				
				if (config.getStartLocation()) {
					float latitude = LocationService.getInstance()
							.getLatitude();
					float longitude = LocationService.getInstance()
							.getLongitude();
					
					NearFriendLocalInfoBean locationContactInfos = contactBook
							.getLocationContactInfos(latitude,
									longitude, pageSize);
					// Only a non-null page advances the counter, so a failed fetch retries the
					// same page on the next trigger.
					if (locationContactInfos != null) {
						pageSize++;
					}
					refreshable = true;
					Message message = new Message();
					message.what = 1;
					message.obj = visibleItemCount;
					headler.sendMessage(message);
				}
			}
		};
		MsgSmsThreadPool.getGetMsgThreadPool().execute(runnable);
	}

	/**
	 * Redraws the pager, keeps the grid's current index within range, and shows that tab. It then
	 * saves the current tab order to the "arthrodial" preference, which initLoadData reads on the
	 * next build.
	 */
	public void stopContactTitle() {


		pagerAdapter.notifyDataSetChanged();
		int index = dragGridView.getCurPageIndex();
		// Clamps to the last tab. For example, an index of 6 with 6 tabs becomes 5.
		if (index >= listNames.size()) {
			index = listNames.size() - 1;
		}
		this.dragGridView.setSelection(index);
		int type = getTypeName(listNames.get(index));
		// The recent tab is loaded explicitly because setSelectContactType skips it.
		if (type == 2) {
			setPageView(2);
		}
		pagerView.setCurrentItem(index);

		SharedPreferences sp = context.getSharedPreferences("Common",
				Context.MODE_PRIVATE);

		// Stores the tab order as type codes. Tabs labelled 联系人, 最近联系, 群组 are saved as "0,2,1".
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < listNames.size(); i++) {
			buffer.append(getTypeName(listNames.get(i)));
			if (i != listNames.size() - 1)
				buffer.append(",");

		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("arthrodial", buffer.toString());
		editor.commit();
	}

	/**
	 * Maps a tab label to its type code: 0 contacts, 1 groups, 2 recent, 3 creation time, 4
	 * status, 5 location, 6 keypad. Any other label, including null, falls through to 0.
	 */
	private int getTypeName(String content) {

		int result = 0;

		if ("联系人".equals(content)) {
			result = 0;
		} else if ("群组".equals(content)) {
			result = 1;
		} else if ("最近联系".equals(content)) {
			result = 2;
		} else if ("添加时间".equals(content)) {
			result = 3;
		} else if ("状态".equals(content)) {
			result = 4;
		} else if ("位置".equals(content)) {
			result = 5;
		} else if ("新添号码".equals(content)) {
			result = 6;
		}
		return result;
	}

	/**
	 * Shows a dialog asking the user to log in, with a "don't show again" checkbox. The layout and
	 * Dialog are made once and reused, but the text, checked state and listeners are set again on
	 * every call. The confirm button opens LoginActivity.
	 */
	public void showLoginTabDialog(final boolean isCheckBox) {

		// Returns early when the hosting activity is finishing, since a dialog shown on a
		// finishing activity cannot be attached to a window.
		if (getContext() instanceof Activity
				&& ((Activity) getContext()).isFinishing()) {
			return;
		}//如果宿主页面已经不在。直接终止
		
		if (locationStatusView == null) {
			locationStatusView = LayoutInflater.from(context).inflate(
					R.layout.start_off_location_service, null);
		}
		TextView message = (TextView) locationStatusView
				.findViewById(R.id.message_content);

		final CheckBox off_message_info_status = (CheckBox) locationStatusView
				.findViewById(R.id.off_message_info_status);
		Button cancel = (Button) locationStatusView.findViewById(R.id.select_cancel);
		Button confirm = (Button) locationStatusView
				.findViewById(R.id.select_confirm);
		off_message_info_status.setChecked(isCheckBox);
		// Created once and not cancelable by back press or outside touch, so the user has to pick
		// cancel or confirm.
		if (loginBundler == null) {
			loginBundler = new Dialog(context, R.style.dialog);
			loginBundler.setCancelable(false);
			loginBundler.setCanceledOnTouchOutside(false);
		}
		// The text depends on the current tab: the location tab (type 5) mentions both login and
		// location, and every other tab mentions contact status.
		int typeName = getTypeName(listNames.get(pagerView.getCurrentItem()));

		if (typeName == 5) {
			message.setText("请先登录和开启地理位置，即可查看附近的人");
		} else {
			message.setText("请先登录，即可查看联系人的不同状态");
		}
		loginBundler.setContentView(locationStatusView);

		DialogUitls.getInstance()
				.setDialogAttr(context, loginBundler);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				loginBundler.dismiss();

			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				loginBundler.dismiss();
				// 弹出登录界面
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);

			}
		});

		// The checkbox is saved under a different key on each tab: the status tab writes
		// STATUS_LOGINSTATUS_DIALOG and every other tab writes LOGIN_STATUS_DIALOG.
		// showContactLoginStatusView and showStatusDialog check those keys separately.
		off_message_info_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				buttonView.setChecked(isChecked);
				synchronized (buttonView) {
					SharedPreferences.Editor editor = sp.edit();
					int index = pagerView.getCurrentItem();
					if (getTypeName(listNames.get(index)) == 4) {
						editor.putBoolean(STATUS_LOGINSTATUS_DIALOG, isChecked);
					} else {
						editor.putBoolean(LOGIN_STATUS_DIALOG, isChecked);
					}
					editor.commit();
				}
			}
		});
		// Checks the activity state again just before show and skips show when the dialog is
		// already up. Repeated tab switches reuse this one dialog.
		if(!loginBundler.isShowing()&&(!(getContext() instanceof Activity)||!((Activity)getContext()).isFinishing())){
			loginBundler.show();
		}
	}

	/**
	 * Asks the user to turn on location in settings. Confirm opens SystemConfigActivity, and the
	 * checkbox saves LOCATION_STATUS_DIALOG so isShowStatusContent will suppress the dialog.
	 */
	private void showLocationStatusDialog(final boolean isCheckBox) {

		if (startLocationStatusView == null) {
			startLocationStatusView = LayoutInflater.from(context).inflate(
					R.layout.start_off_location_service, null);
		}

		TextView message_content = (TextView) startLocationStatusView
				.findViewById(R.id.message_content);

		final CheckBox off_message_info_status = (CheckBox) startLocationStatusView
				.findViewById(R.id.off_message_info_status);
		Button select_cancel = (Button) startLocationStatusView
				.findViewById(R.id.select_cancel);
		Button select_confirm = (Button) startLocationStatusView
				.findViewById(R.id.select_confirm);
		off_message_info_status.setChecked(isCheckBox);
		// The message text, content view and dialog attributes are set only when the dialog is
		// first built. Later calls only reset the checkbox and listeners.
		if (locationBundler == null) {
			locationBundler = new Dialog(context, R.style.dialog);
			locationBundler.setCancelable(false);
			locationBundler.setCanceledOnTouchOutside(false);
			message_content.setText("请先在设置中开启地理位置，即可查看附近的人");
			locationBundler.setContentView(startLocationStatusView);
			DialogUitls.getInstance().setDialogAttr(context, locationBundler);
		} 
		// Listeners are attached again on each call. They only dismiss the shared dialog, so
		// replacing them changes nothing.
		select_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				locationBundler.dismiss();

			}
		});

		select_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				locationBundler.dismiss();
				// 弹出配置界面
				Intent intent = new Intent(context, SystemConfigActivity.class);
				context.startActivity(intent);
			}
		});

		off_message_info_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				buttonView.setChecked(isChecked);
				synchronized (buttonView) {
					SharedPreferences.Editor editor = sp.edit();
					editor
							.putBoolean(LOCATION_STATUS_DIALOG,
									isChecked);
					editor.commit();
				}
			}
		});
		if(!locationBundler.isShowing()){
			locationBundler.show();
		}
	}

	/**
	 * Takes down the two dialogs and removes a queued SearchRunnable, so no search runs against
	 * this view while it is stopped.
	 */
	public void onStop() {

		setVistShowDialog();
		if (handler != null) {
			if (searchRunnable == null) {
				searchRunnable = new SearchRunnable();
			}
			handler.removeCallbacks(searchRunnable);
		}
	}

	/**
	 * Each dialog is dismissed only if it was created and is showing.
	 */
	public void setVistShowDialog() {


		if (locationBundler != null && locationBundler.isShowing()) {
			locationBundler.dismiss();
		} 
		if (loginBundler != null && loginBundler.isShowing()) {
			loginBundler.dismiss();
		}
	}

	/**
	 * Rebuilds the three parallel tab lists from the comma-separated order saved under
	 * "arthrodial". Any missing type codes 0 to 5 are appended first, and the grid is then sized
	 * to one tabItemWidth per tab.
	 */
	public void initLoadData(Context context) {

		listNames.clear();
		viewLists.clear();
		listImages.clear();
		// With nothing saved, the order is contacts, groups, status, location, recent, creation
		// time.
		String arthrodial = sp.getString("arthrodial", "0,1,4,5,2,3");
		// Each missing code is appended. Saved "0,2" becomes "0,2,1,3,4,5", and an empty string
		// becomes "0", then "0,1,2,3,4,5". The checks use String.contains, so a code counts as
		// present wherever it occurs in the string.
		if (!arthrodial.contains("0")) {
			if (arthrodial.contains(",")) {
				arthrodial += ",0";
			} else {
				arthrodial += "0";
			}
		}// 添加联系人
		if (!arthrodial.contains("1")) {
			arthrodial += ",1";
		}// 添加群组
		if (!arthrodial.contains("2")) {
			arthrodial += ",2";
		}// 添加状态
		if (!arthrodial.contains("3")) {
			arthrodial += ",3";
		}// 添加位置
		if (!arthrodial.contains("4")) {

			arthrodial += ",4";
		}// 添加最近联系人
		if (!arthrodial.contains("5")) {

			arthrodial += ",5";
		}// 添加时间
		// Codes other than 0 to 5 match none of the branches below and add no tab.
		String[] splitContent = arthrodial.split(",");

		List<String> splists = Arrays.asList(splitContent);
		int count = splists.size();
		for (int i = 0; i < count; i++) {
			String content = splists.get(i);
			if (content.equals("0")) {
				listNames.add("联系人");
				viewLists.add(contactView);
				listImages.add(R.drawable.common_select_contact_table_item);
			} else if (content.equals("1")) {
				listNames.add("群组");
				viewLists.add(groupView);
				listImages.add(R.drawable.common_select_contact_table_item);
			} else if (content.equals("4")) {
				// The status and location tabs are left out entirely for a non-normal picker type
				// when nobody is logged in. The tab count, and every later index into listNames,
				// then shrinks by up to two.
				if (selectContactType == SelectContactType.normal) {
					listNames.add("状态");
					viewLists.add(contactStatusLayoutItems);
					listImages.add(R.drawable.common_select_contact_table_item);
				} else {
					if (isLoginUser()) {
						listNames.add("状态");
						viewLists.add(contactStatusLayoutItems);
						listImages
								.add(R.drawable.common_select_contact_table_item);
					}
				}
			} else if (content.equals("5")) {
				if (selectContactType == SelectContactType.normal) {
					listNames.add("位置");
					viewLists.add(contactAddressLayoutItems);
					listImages.add(R.drawable.common_select_contact_table_item);
				} else {
					if (isLoginUser()) {
						listNames.add("位置");
						viewLists.add(contactAddressLayoutItems);
						listImages
								.add(R.drawable.common_select_contact_table_item);
					}
				}
			} else if (content.equals("2")) {
				listNames.add("最近联系");
				viewLists.add(recentView);
				listImages.add(R.drawable.common_select_contact_table_item);
			} else if (content.equals("3")) {
				listNames.add("添加时间");
				viewLists.add(contactCreateLayout);
				listImages.add(R.drawable.common_select_contact_table_item);
			}
		}

		// The grid gets one column per tab. For example, 6 tabs at 270 pixels make a 1620-pixel
		// grid that horizontalDScrollView can scroll.
		ViewGroup.LayoutParams params = dragGridView.getLayoutParams();
		int dishtypes = listNames.size();
		params.width = (int) (tabItemWidth * dishtypes);
		dragGridView.setLayoutParams(params);
		dragGridView.setNumColumns(listNames.size());
		dragGridView.setSelection(1);
		// The pager adapter wraps viewLists by reference, so after the first build a notify is
		// enough to pick up the rebuilt list.
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		} else {
			pagerAdapter = new BaseViewPager(viewLists);
			pagerView.setAdapter(pagerAdapter);
		}
	}
	/**
	 * Returns manually typed numbers first, followed by every ContactBook contact whose collect
	 * checkbox is set. The result is a new list on each call.
	 */
	public List<ContactShowEntity> getSelectContacts() {
		List<ContactShowEntity> allCollectContacts = new ArrayList<ContactShowEntity>();
		List<ContactShowEntity> allContactList = ContactBook.getInstance().getAllContactList();
		// When ContactBook has no contact list yet, the result is empty, and the manually typed
		// numbers are not included either.
		if (allContactList != null) {
			allCollectContacts.addAll(selectContactListView);
			for (ContactShowEntity contactShowEntity : allContactList) {
				if (contactShowEntity.isCollectCheckBox()) {
					allCollectContacts.add(contactShowEntity);
				}
			}
		}
		return allCollectContacts;
	}

	/* (○‵‵○)(ㄟ･ω･)ㄟ内部类获取接收回调广播 */
	private class MyCollectResultBroadcastRevice extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {


			// A missing extra defaults to 0, which matches no branch, so such broadcasts are
			// ignored.
			int resultCode = intent.getIntExtra(RESULT_CODE, 0);
			// An edit result refreshes only the current tab's search adapter, if that tab has been
			// searched.
			if (resultCode == EDITCONTACTRESULT) {
				int index = SelectContactView.this.getTypeName(listNames
						.get(SelectContactView.this.pagerView.getCurrentItem()));
				switch (index) {
				case 0:
					if (contactSearchAdapter != null) {
						contactSearchAdapter.notifyDataSetChanged();
					}
					break;
				case 1:
					if (groupSearchAdapter != null) {
						groupSearchAdapter.notifyDataSetChanged();
					}
					break;
				case 2:
					if (letraySearchAdapter != null) {
						letraySearchAdapter.notifyDataSetChanged();
					}
					break;
				case 3:
					if (createTimeSearchAdapter != null) {
						createTimeSearchAdapter.notifyDataSetChanged();
					}
					break;
				case 4:
					if (statusSearchAdapter != null) {
						statusSearchAdapter.notifyDataSetChanged();
					}
					break;
				case 5:
					if (locationSearchAdapter != null) {
						locationSearchAdapter.notifyDataSetChanged();
					}
					break;
				}
			} else if (resultCode == NORMALRESULT) {
				notifyByCollect();
			}else if(resultCode==DELETECONTACT){
				if(selectContactListView!=null){
					selectContactListView.clear();
				}
				notifyByCollect();
			}
		}
	}

	// 收藏之后更新
	private void notifyByCollect() {

		// Redraws the current tab's normal adapter and its search adapter, either of which may
		// still be null. The status tab starts a new status fetch instead of just redrawing.
		int index = getTypeName(listNames.get(pagerView.getCurrentItem()));
		switch (index) {
		case 0:
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (contactSearchAdapter != null) {
				contactSearchAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			if (groupAdapter != null) {
				groupAdapter.notifyDataSetChanged();
			}
			if (groupSearchAdapter != null) {
				groupSearchAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			if (latetyAdapter != null) {
				latetyAdapter.notifyDataSetChanged();
			}
			if (letraySearchAdapter != null) {
				letraySearchAdapter.notifyDataSetChanged();
			}
			break;

		case 3:
			if (createBaseAdapter != null) {
				createBaseAdapter.notifyDataSetChanged();
			}
			if (createTimeSearchAdapter != null) {
				createTimeSearchAdapter.notifyDataSetChanged();
			}
			break;
		case 4:
			// Status rows depend on the server, so the whole fetch runs again.
			showContactLoginStatusView();
			if (statusSearchAdapter != null) {
				statusSearchAdapter.notifyDataSetChanged();
			}
			break;
		case 5:
			if (locationBaseAdapter != null) {
				locationBaseAdapter.notifyDataSetChanged();
			}
			if (locationSearchAdapter != null) {
				locationSearchAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Reacts to a deleted contact on the current tab. In search mode the stored result for that
	 * tab is pruned through searchDeleteNotifyAdapter, and otherwise the normal adapter is
	 * refreshed.
	 */
	private void notifyView(String cur_contact_id) {

		String name = listNames.get(pagerView.getCurrentItem());
		switch (getTypeName(name)) {
		case 0:
			if (searchRelative.getVisibility() == View.VISIBLE) {
				searchDeleteNotifyAdapter(contactSearchAdapter, name, cur_contact_id);
			} else if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case 1:
			if (searchRelaGroup.getVisibility() == View.VISIBLE) {
				searchDeleteNotifyAdapter(groupSearchAdapter, name, cur_contact_id);
			} else if (groupAdapter != null) {
				groupAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			if (searchLatetyRelative.getVisibility() == View.VISIBLE) {
				searchDeleteNotifyAdapter(letraySearchAdapter, name, cur_contact_id);
			} else if (latetyAdapter != null) {
				// The recent tab's adapter holds copies of the interval lists, so it is given
				// fresh copies instead of just redrawing.
				resetLatestData();
			}
			break;
		case 3:
			if (searchCreateRelative.getVisibility() == View.VISIBLE) {
				searchDeleteNotifyAdapter(createTimeSearchAdapter, name, cur_contact_id);
			} else if (createBaseAdapter != null) {
				createBaseAdapter.notifyDataSetChanged();
			}
			break;
		case 4:
			if (searchStatus.getVisibility() == View.VISIBLE) {
				searchDeleteNotifyAdapter(statusSearchAdapter, name, cur_contact_id);
			} else {
				showContactLoginStatusView();
			}
			break;
		case 5:
			if (searchLoaclLayout.getVisibility() == View.VISIBLE) {
				searchDeleteNotifyAdapter(locationSearchAdapter, name, cur_contact_id);
			} else if (locationBaseAdapter != null) {
				locationBaseAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Removes the contact from the stored search result for this tab name, then redraws. A
	 * non-empty id lets the adapter update only that contact. An empty or null id falls back to a
	 * full redraw.
	 */
	private void searchDeleteNotifyAdapter(SearchContactBaseAdapter adapter,
			String name, String cur_contact_id) {

		SearchContactSelectEntity.deleteEntity(name, cur_contact_id);
		if (TextUtils.isEmpty(cur_contact_id)) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetChangedForLocal(cur_contact_id);
		}
	}

	/**
	 * Shows the progress layout and starts getContactStatus. The login prompt appears only when
	 * nobody is logged in and the status-tab "don't show again" flag is not set.
	 */
	private void showContactLoginStatusView() {

		Log.i("showContactLoginStatusView", "showContactLoginStatusView");
		soubdSearch.setVisibility(View.VISIBLE);
		statusLayout.setVisibility(View.GONE);
		statusprogressBarLayout.setVisibility(View.VISIBLE);
		// The fetch still runs for a user who is not logged in, and GetStatusFinish then shows the
		// OFFLINE toast.
		if (!isLoginUser() && !sp.getBoolean(STATUS_LOGINSTATUS_DIALOG, false)) {
			showLoginTabDialog(false);
		}
		ExecutorTask.getInstance().executeTask(getContactStatus);
	}

	/**
	 * Unchecks every contact in ContactBook on the message thread pool, then broadcasts
	 * DELETECONTACT. Any registered SelectContactView clears its typed numbers and redraws. When
	 * ContactBook has no list, nothing is sent.
	 */
	public static void clearSelectContacts() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				List<ContactShowEntity> allContactList = ContactBook
						.getInstance().getAllContactList();
				if (allContactList != null) {
					for (ContactShowEntity contactShowEntity : allContactList) {
						contactShowEntity.setCollectCheckBox(false);
					}
					Intent intent = new Intent();
					intent.setAction(COLLECTCONTACTBROADCAST);
					intent.putExtra(RESULT_CODE, DELETECONTACT);
					// Sent through the application context because this static method has no view
					// context.
					AppSystem.getInstance().getContext()
					.sendBroadcast(intent);
				}
			}
		};
		MsgSmsThreadPool.getGetMsgThreadPool().execute(runnable);
	}

	/**
	 * Undoes what the constructors and initView set up: it removes the letter overlay and the
	 * ContactBook listener, clears selections, releases every held view, finishes the search box
	 * and unregisters the receiver.
	 */
	public void onDestroy() {

		if (letterOver != null) {
			letterOver.removeView();
			letterOver = null;
		}
		if (contactBook != null) {
			contactBook.removeListener(finishContact);
		}
		// Contact selections are kept in the shared ContactBook, so they are cleared here.
		SelectContactView.clearSelectContacts();
		CommonUtils.releaseResources(searchStatus);
		CommonUtils.releaseResources(searchStatusListView);
		CommonUtils.releaseResources(statusLayout);
		CommonUtils.releaseResources(statusprogressBarLayout);
		CommonUtils.releaseResources(searchCreateRelative);
		CommonUtils.releaseResources(searchCreateListView);
		CommonUtils.releaseResources(createRelative);
		CommonUtils.releaseResources(createContactProgressBarLayout);
		CommonUtils.releaseResources(searchLatetyRelative);
		CommonUtils.releaseResources(searchLatetyListview);
		CommonUtils.releaseResources(latetyRelative);
		CommonUtils.releaseResources(latelyPeopleProgessbarLayout);
		CommonUtils.releaseResources(searchRelative);
		CommonUtils.releaseResources(contactRelativeLayout);
		CommonUtils.releaseResources(searchContactListView);
		CommonUtils.releaseResources(contactListView);
		CommonUtils.releaseResources(allContactProgressBarLayout);
		CommonUtils.releaseResources(searchRelaGroup);
		CommonUtils.releaseResources(searchGroupListView);
		CommonUtils.releaseResources(relativeGroup);
		CommonUtils.releaseResources(groupProgressBarLayout);
		CommonUtils.releaseResources(contactView);
		CommonUtils.releaseResources(groupView);
		CommonUtils.releaseResources(recentView);
		CommonUtils.releaseResources(contactCreateLayout);
		CommonUtils.releaseResources(contactAddressLayoutItems);
		CommonUtils.releaseResources(contactStatusLayoutItems);
		CommonUtils.releaseResources(contactSelectAddTab);
		CommonUtils.releaseResources(pagerView);
		CommonUtils.releaseResources(dragGridView);
		CommonUtils.releaseResources(horizontalDScrollView);
		Log.i("soubdSearch", "finish");
		if (soubdSearch != null) {
			soubdSearch.finish();
		}
		CommonUtils.releaseResources(soubdSearch);
		CommonUtils.releaseResources(commonSelectContactView);
		// Matches the registerReceiver call in initReceiver.
		context.unregisterReceiver(broadcast);
		this.searchActivity = null;
		if (contactSearchStartContent != null) {
			contactSearchStartContent.clear();
		}
	}

	/**
	 * Runs one search for the latest text from callBack. It wraps the filtering in a BaseTask,
	 * shows a blank ProgressDialog while the task runs, and reports back through handler messages
	 * 1 and 2.
	 */
	public class SearchRunnable implements Runnable {

		private ProgressDialog dialog;

		private String searchContent;

		public void setSearchContent(String searchContent) {

			this.searchContent = searchContent;
		}

		@Override
		public void run() {

			// prepareTask shows the progress dialog, and both success and fail dismiss it.
			BaseTask task = new BaseTask() {

				@Override
				public void doTask() throws JHException {

					List<ContactShowEntity> mapItemForSearch = ContactBook
							.getInstance().getAllContactList();
					synchronized (this) {
						String name = listNames.get(pagerView
								.getCurrentItem());
						List<ContactShowEntity> mapItem = new LinkedList<ContactShowEntity>();
						// The empty result list is stored under the current tab's name before it
						// is filled. The handler's getMapItem(name) later reads this same list.
						SearchContactSelectEntity.addMapItem(name, mapItem);
						if (!TextUtils.isEmpty(searchContent)) {
							for (int i = 0; i < mapItemForSearch.size(); i++) {
								// Each contact decides through isCollect whether it matches the
								// trimmed query. Matching contacts keep their order in
								// ContactBook.
								if (mapItemForSearch.get(i).isCollect(
										searchContent.trim())) {
									mapItem.add(mapItemForSearch.get(i));
								}
							}
							// Sends the message from the task's thread. The handler then shows the
							// stored results on the main thread.
							handler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessage(1);
						}
					}
				}

				@Override
				public void fail(String errorMessage) {

					super.fail(errorMessage);
					if (dialog != null) {
						dialog.dismiss();
					}
				}

				@Override
				public void prepareTask(Void... params) {

					super.prepareTask(params);
					dialog = ProgressDialog.show(context, "", "");
				}

				@Override
				public void success() {

					super.success();
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			};
			// Runs the task through the search activity when one is set, otherwise on a new
			// BaseExcutor.
			if (searchActivity != null) {
				searchActivity.excuteTask(task);
			} else {
				BaseExcutor excutor = new BaseExcutor(task);
				excutor.execute();
			}
		}
	}

	private LocationBaseAadapter locationBaseAdapter;
	/**
	 * Overrides dispatchMessage instead of handleMessage, so every message arrives here directly.
	 * The codes mean: 1 contacts ready, 2 groups ready, 3 recent ready, 4 creation time ready.
	 * Each case redraws only if its tab is still the current one.
	 */
	private Handler viewHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {

			switch (msg.what) {
			// Refreshes the search hint for every contact load, even when the contact tab is not
			// showing.
			case 1:
				setSearchHintContent();
				int index = getTypeName(listNames.get(pagerView
						.getCurrentItem()));
				if (index == 0) {
					List<ContactShowEntity> contactEntities = new ArrayList<ContactShowEntity>();
					contactEntities.addAll(contactBook
							.getAllCollectedContactsLists());
					// Counts distinct collected (favourite) contacts. The HashSet skips
					// duplicates, so an entity listed twice counts once. The count becomes the
					// letter index offset and the adapter's favourite count.
					HashSet<ContactShowEntity> tmpSet = new HashSet<ContactShowEntity>();
					int count = 0;
					for (ContactShowEntity entity : contactEntities) {
						if (entity.isCollect() && !tmpSet.contains(entity)) {
							tmpSet.add(entity);
							count++;
						}
					}
					System.out.println("count===" + count);
					System.out.println("contactBook==="
							+ contactBook.getAllCollectedContactsLists().size());
					// The favourite count is written into ContactBook and read back for both the
					// letter view and the adapter.
					contactBook.setResultCollect(count);
					letterView.setVisibility(View.VISIBLE);
					letterView.setOffset(contactBook.getResultCollect());
					letterView.setItems(contactEntities);
					letterView.refreshAlpha();

					// 通讯录
					if (adapter != null) {
						adapter.resetData(contactEntities);
						adapter.setFavorCount(contactBook
								.getResultCollect());
						allContactProgressBarLayout
								.setVisibility(View.GONE);
						contactRelativeLayout.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					} else {
						adapter = new ContactListBaseAdapter(
								context, letterView, contactEntities,
								selectContactType, deleteListener);
						contactListView.setAdapter(adapter);
						contactListView
								.setOnScrollListener(new AbsListView.OnScrollListener() {

									@Override
									public void onScrollStateChanged(
											AbsListView view, int scrollState) {

										// A fling marks the adapter as scrolling. Going idle
										// clears the flag and schedules notifyData two seconds
										// later, replacing any earlier schedule. Touch scrolling
										// also counts as scrolling.
										if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
											adapter
													.setSrollerStatus(true);

										} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
											adapter
											.setSrollerStatus(false);
											handler
													.removeCallbacks(notifyData);
											handler
													.postDelayed(
															notifyData,
															2000);

										} else {
											adapter
													.setSrollerStatus(true);
										}

									}

									@Override
									public void onScroll(
											AbsListView view,
											int firstVisibleItem,
											int visibleItemCount,
											int totalItemCount) {

									}
								});
						adapter.setFavorCount(contactBook
								.getResultCollect());
					}
					allContactProgressBarLayout
							.setVisibility(View.GONE);
					contactRelativeLayout.setVisibility(View.VISIBLE);
				}
				break;
			// Copies the group list so the adapter works on a snapshot. The group-to-contacts map,
			// however, is passed from ContactBook as it is.
			case 2:
				if (getTypeName(listNames.get(pagerView
						.getCurrentItem())) == 1) {

					List<GroupEntity> groups = new ArrayList<GroupEntity>();
					groups.addAll(contactBook.getGroupLists());
					if (groupAdapter == null) {
						// 群组条目
						groupAdapter = new GroupListBaseAdapter(
								context, groups, contactBook
										.getGroupMaps(),
								selectContactType, groupListView,
								deleteListener);
						groupListView.setGroupIndicator(null);
						groupListView.setAdapter(groupAdapter);
						groupListView
								.setOnScrollListener(new AbsListView.OnScrollListener() {

									@Override
									public void onScrollStateChanged(
											AbsListView view,
											int scrollState) {

										if (scrollState == 0) {
											groupAdapter
													.setSollorStatus(false);
											groupAdapter
													.notifyDataSetChanged();
										} else {
											groupAdapter
													.setSollorStatus(true);
										}
									}

									@Override
									public void onScroll(
											AbsListView view,
											int firstVisibleItem,
											int visibleItemCount,
											int totalItemCount) {

									}
								});

					} else {
						groupAdapter.resetData(groups);
						groupAdapter.notifyDataSetChanged();
					}
					groupProgressBarLayout.setVisibility(View.GONE);
					relativeGroup.setVisibility(View.VISIBLE);

				}
				break;
			   
			// The first time, each interval's contacts are copied into new lists. Later loads go
			// through resetLatestData, which makes the same copies.
			case 3:
				if (getTypeName(listNames.get(pagerView.getCurrentItem())) == 2) {
					if (latetyAdapter == null) {
						Map<DateUtil.DateIntervalEnum, List<ContactShowEntity>> tmpIntervals = new HashMap<DateUtil.DateIntervalEnum, List<ContactShowEntity>>();
						Set<DateUtil.DateIntervalEnum> dates = contactBook
								.getLastContactTimes().keySet();
						for (DateUtil.DateIntervalEnum date : dates) {
							List<ContactShowEntity> entitys = new ArrayList<ContactShowEntity>();
							entitys.addAll(contactBook.getLastContactTimes().get(
									date));
							tmpIntervals.put(date, entitys);
						}
						List<LatteyEntity> entitys = new ArrayList<LatteyEntity>();
						entitys.addAll(contactBook.getTntervals());
						latetyAdapter = new LatetyContactAdapter(
								context, tmpIntervals, entitys,
								selectContactType,
								lastTimeShowExpandableListView,
								deleteListener);
						lastTimeShowExpandableListView
								.setGroupIndicator(null);
						lastTimeShowExpandableListView
								.setAdapter(latetyAdapter);
						lastTimeShowExpandableListView
								.setOnScrollListener(new AbsListView.OnScrollListener() {

									@Override
									public void onScrollStateChanged(
											AbsListView view,
											int scrollState) {

										if (scrollState == 0) {
											latetyAdapter
													.setSollorStatus(false);
											latetyAdapter
													.notifyDataSetChanged();
										} else {
											latetyAdapter
													.setSollorStatus(true);
										}
									}

									@Override
									public void onScroll(
											AbsListView view,
											int firstVisibleItem,
											int visibleItemCount,
											int totalItemCount) {

									}
								});
					} else {
						SelectContactView.this
								.resetLatestData();
					}
					latelyPeopleProgessbarLayout.setVisibility(View.GONE);
					latetyRelative.setVisibility(View.VISIBLE);

				}
				break;
			// The creation-time adapter is built from ContactBook's map and key list. Later loads
			// only redraw it, so the lists have to be the ones that were passed in the first time.
			case 4:
				if (SelectContactView.this
						.getTypeName(listNames
								.get(pagerView.getCurrentItem())) == 3) {
					creatContactMpas = contactBook
							.getCreatContactMpas();
					createContactTimes = contactBook
							.getCreateContactTimes();
					if (createBaseAdapter == null) {

						createBaseAdapter = new CreateContactBaseAdapter(
								context, creatContactMpas,
								createContactTimes, selectContactType,
								createExpandableListView,
								deleteListener);
						createExpandableListView.setGroupIndicator(null);
						createExpandableListView
								.setAdapter(createBaseAdapter);
						createExpandableListView
								.setOnScrollListener(new AbsListView.OnScrollListener() {

									@Override
									public void onScrollStateChanged(
											AbsListView view,
											int scrollState) {

										if (scrollState == 0) {
											createBaseAdapter
													.setSollorStatus(false);
											createBaseAdapter
													.notifyDataSetChanged();
										} else {
											createBaseAdapter
													.setSollorStatus(true);
										}
									}

									@Override
									public void onScroll(
											AbsListView view,
											int firstVisibleItem,
											int visibleItemCount,
											int totalItemCount) {

									}
								});
					} else {
						createBaseAdapter.notifyDataSetChanged();
					}
					createContactProgressBarLayout
							.setVisibility(View.GONE);
					createRelative.setVisibility(View.VISIBLE);

				}
				break;
			}
		}
	};
	/**
	 * ContactBook calls this listener, registered by the first constructor or by setPageView.
	 * finish posts message 1 and starts the recent or creation-time grouping if one of those tabs
	 * is current. finishGroup posts message 2.
	 */
	private ContactBook.FinishLoad finishContact = new ContactBook.FinishLoad() {
		@Override
		public void finish() {

			Log.i("contact", "finish");
			viewHandler.sendEmptyMessage(1);
			// Those two tabs are built from the contact list, so their grouping can only start
			// once contacts have finished loading.
			if (getTypeName(listNames.get(pagerView.getCurrentItem())) == 2) {
				ExecutorTask.getInstance().executeTask(getRecentContacts);
			}
			if (getTypeName(listNames.get(pagerView.getCurrentItem())) == 3) {
				ExecutorTask.getInstance().executeTask(getCreateTimeContacts);
			}
		}

		@Override
		public void finishGroup() {
			viewHandler.sendEmptyMessage(2);
		}
	};

	/**
	 * Gives the recent adapter fresh copies of ContactBook's interval lists and interval keys, the
	 * same way it is first built in viewHandler case 3. latetyAdapter must already exist.
	 */
	private void resetLatestData() {
		Map<DateUtil.DateIntervalEnum, List<ContactShowEntity>> tmpIntervals = new HashMap<DateUtil.DateIntervalEnum, List<ContactShowEntity>>();
		Set<DateUtil.DateIntervalEnum> dates = contactBook.getLastContactTimes().keySet();
		for (DateUtil.DateIntervalEnum date : dates) {
			List<ContactShowEntity> entitys = new ArrayList<ContactShowEntity>();
			entitys.addAll(contactBook.getLastContactTimes().get(date));
			tmpIntervals.put(date, entitys);
		}
		List<LatteyEntity> entitys = new ArrayList<LatteyEntity>();
		entitys.addAll(contactBook.getTntervals());
		latetyAdapter.resetData(tmpIntervals, entitys);
	}

}
