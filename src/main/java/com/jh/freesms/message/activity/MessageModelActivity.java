/*
 * Shows message templates at two levels: a list of template types, then the templates inside the
 * chosen type. Cached data from LocalMsgDBService is shown at once. When the network is up,
 * MessageTemplatePresenter is asked for fresh data, and results come back through the Handler
 * registered with it, keyed by msg.what (0 for types, 1 for template items). templateState and the
 * adapter's template type together decide what a click, long click, scroll or back press does.
 * Per-type page numbers for paged loading live in pageMap, which is restored from activity
 * preferences in onCreate and written back in onDestroy.
 */
package com.jh.freesms.message.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseToast;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.message.adapter.MessageTemplateAdapter;
import com.jh.freesms.message.db.LocalMsgDBService;
import com.jh.freesms.message.dto.ReturnJokeDTO;
import com.jh.freesms.message.dto.ReturnJokeTypeDTO;
import com.jh.freesms.message.listener.SessionMessageSelectedListener;
import com.jh.freesms.message.presenter.IPresenter;
import com.jh.freesms.message.presenter.MessageCollectPresenter;
import com.jh.freesms.message.presenter.MessageTemplatePresenter;
import com.jh.freesms.message.presenter.SendContentPresenter;
import com.jh.freesms.message.presenter.SessionNewPresenter;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.NetWorkUtils;
import com.jh.freesms.message.view.INavigationBar;
import com.jh.freesms.message.view.NavigationBar;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 模板界面
 */
public class MessageModelActivity extends BaseCollectActivity implements
		INavigationBar {
	public static final String TAG = "MessageModelActivity";
	/**
	 * Serves as a screen state and as the Handler message code for a type-list result, and matches
	 * the literal adapter type 0 used elsewhere.
	 */
	public static final int MESSAGE_TEMPLATE_TYPE = 0;
	public static final int MESSAGE_TEMPLATE_INFORMATION = 1;
	public static final int FROM_POP_MORE=0;
	public static final int NOT_FROM_POP_MORE=1;
	
	/**
	 * Dialog id for which onCreateDialog builds the copy, forward and collect menu;
	 * setSelectState(6) there uses the same value.
	 */
	public static final int MODELLONGCLICKDIALOG = 6;
	// 集合界面
	private MessageCollectPresenter collectPresenter;
	// 布局加载器
	private LayoutInflater inflater;
	// 是否是网络状态
	private boolean isNetWork;

	/**
	 * One adapter serves both levels; its template type switches it between type rows and template
	 * rows.
	 */
	private MessageTemplateAdapter templateDapter;
	/* 导航条 */
	private NavigationBar navigationbar;
	/* 弹出框中listitem */
	private ListView alertFunctionList;
	/* 弹出框中的标题 */
	private TextView alertTitle;
	/* 模板列表 */
	private ListView modelList;
	/* 弹出框中的布局 */
	private View alertView;
	/* appwindow */
	private Window window;
	/* listitem */
	private ArrayAdapter<String> alertListAdapter;
	/* handler */
	private Handler handler;
	/* 模板状态 */
	private int templateState;
	/* 模板类型列表数据 */
	private List<ReturnJokeTypeDTO> jokeList = new ArrayList<ReturnJokeTypeDTO>();
	/* 模板具体信息列表数据 */
	private List<ReturnJokeDTO> jokeInformation = new ArrayList<ReturnJokeDTO>();
	/**
	 * localListJokeType mirrors the database type table, and click positions index into it;
	 * localListJoke holds the cached templates of the type last opened.
	 */
	private List<ReturnJokeTypeDTO> localListJokeType = new ArrayList<ReturnJokeTypeDTO>();
	private List<ReturnJokeDTO> localListJoke = new ArrayList<ReturnJokeDTO>();
	/* 加载进度 */
	private LinearLayout messageTemplateProgress;
	/**
	 * Page size sent with every template request.
	 */
	private int newItems = 30;
	// 菜单状态
	public static final String MESSAGE_MODLE_STATE = "messagemodelstate";
	// 来自弹出框的状态值
	public static final String COMINGPOP = "comingpop";
	// 消息中类型id的键
	public static final String TYPEID = "TYPEID";
	// 用户点击模板copy
	public static final String COMINGTYPE = "joketype";
	public static final String COMINGNAME = "jokename";
	/**
	 * True only when the state extra equals COMINGPOP. When true, clicking a template hands its
	 * content to another presenter; when false, a long click opens the action dialog instead.
	 */
	private boolean messageModelState;
	private int itemCount;
	/**
	 * Only set here, so a first request for an uncached type always asks for page 1.
	 */
	private int currentPageIndex = 1;
	// 是否加载当前类型页的所有信息
	private boolean isloadingCurrentType = false;
	// 滚动监听器
	private MyonScrolListener myScroll;
	private TemplateTypeListener templateTypeListener;
	private ListLongItemClick listLongClick;

	private int lastItem;
	/**
	 * Becomes false once any type-list response arrives; a back press re-requests types only while
	 * it is still true.
	 */
	private boolean firstIn = true;
	// 当前模板类型id
	private String typeid;
	private Intent intent = null;
	// 当前模板类型和页数的映射
	private HashMap<String,Integer> pageMap;
	/**
	 * Preference key under which pageMap is stored as JSON.
	 */
	private static final String PAGES="pages";
	// 是否正在加载模板详细信息
	private boolean loadingInfo=false;
	// 已到达服务器端的尽头
	private boolean isEnd=false;
	// 弹出框选择监听
	private SessionMessageSelectedListener selectListener;
	
	/**
	 * Restores pageMap, or starts an empty map when the stored string is missing or empty. Values
	 * read back from untyped JSON need not be Integer, which is why getTemplatePage reads them
	 * through Number.
	 */
	private void initPages()
	{
		// Mode 0 is the private preference mode of this activity.
		SharedPreferences preference=getPreferences(0);
		String pagesStr =preference.getString(PAGES, null);
		if(pagesStr!=null&&pagesStr.length()>0)
		{
			pageMap=(HashMap<String,Integer>)GsonUtil.parseMessage(pagesStr, HashMap.class);
		}
		else
		{
			pageMap=new HashMap<String,Integer>();
		}
	}
	
	/**
	 * commit() writes synchronously, so the page map is stored before onDestroy continues.
	 */
	private void savePages()
	{
		SharedPreferences preference=getPreferences(0);
		preference.edit().putString(PAGES, GsonUtil.format(pageMap)).commit();
	}
	
	/**
	 * Unseen types start at page 1. Example: a type with two successful loads and no earlier entry
	 * holds 3, so the next request asks for page 3.
	 */
	private int getTemplatePage(String templateId)
	{
		if(pageMap.containsKey(templateId))
		{
			return ((Number) ((HashMap<?, ?>) pageMap).get(templateId)).intValue();
		}
		return 1;
	}
	
	private void addPageIndex(String templateId)
	{
		// A missing id reads as 1, so the first successful load stores 2.
		int currentPage=getTemplatePage(templateId)+1;
		pageMap.put(templateId, currentPage);
	}
	
	/**
	 * Order matters: initPages runs before anything reads pageMap, and the handler exists before
	 * it is handed to the presenter. There are three entry paths. A COMINGTYPE extra jumps
	 * straight to that type's cached templates. A launch from the popup shows cached types, or,
	 * when none are cached and the network is up, a progress view plus a network request. Any
	 * other launch shows cached types and, when online, also requests a refresh.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "进入模板界面了。。。。");
		setContentView(R.layout.message_model_layout);
		initPages();
		// 进度框
		messageTemplateProgress = (LinearLayout) this
				.findViewById(R.id.message_template_progress);
		inflater = LayoutInflater.from(this);
		// 是否是来自弹出框跳转 true 来自弹出框 false 直接
		messageModelState = isFromPop();
		AppLog.v(TAG, "是否从弹出框跳转" + messageModelState);
		templateState = MESSAGE_TEMPLATE_TYPE;
		modelList = (ListView) this.findViewById(R.id.modellist);
		/* 初始化导航条 */
		navigationbar = new NavigationBar(this);
		initNavigationBar();
		initHandler();
		// 查询本地数据
		localListJokeType = LocalMsgDBService.getInstance(this)
				.queryAllJokeTypeList();
		// Registered before any request is made, so every response reaches this activity's
		// handler.
		MessageTemplatePresenter.getInstance().setHandler(handler);
		MessageTemplatePresenter.getInstance().setCurrentActivity(this);
		// 是否有网络
		isNetWork = NetWorkUtils.checkNetworkAvailable();

		templateDapter = new MessageTemplateAdapter(this);
		templateDapter.setTemplateType(templateState);
		modelList.setAdapter(templateDapter);
		// 集合界面customer
		collectPresenter = new MessageCollectPresenter();
		collectPresenter.setCurrentActivity(this);
		// 弹出框监听器
		selectListener = new SessionMessageSelectedListener(this,
				collectPresenter);
		// 类型监听器
		templateTypeListener = new TemplateTypeListener();
		// 长按监听器
		listLongClick = new ListLongItemClick();
		modelList.setOnItemClickListener(templateTypeListener);
		modelList.setOnItemLongClickListener(listLongClick);
		myScroll = new MyonScrolListener();
		// 第一次加载类型或类型信息
		intent = getIntent();
		typeid = intent.getStringExtra(COMINGTYPE);
		// This path skips the type list entirely; setBackClick checks the same extra and leaves
		// instead of returning to types.
		if (!TextUtils.isEmpty(typeid)) {
			String name = intent.getStringExtra(COMINGNAME);
			List<ReturnJokeDTO> jokeList = LocalMsgDBService.getInstance(this)
					.queryJokeListById(typeid);
			showPopTemplateInformation(jokeList, name);
		} else if (messageModelState) {
			// Launched from the popup with cached types, no refresh is requested. With no cache
			// and no network, the list stays empty.
			if (localListJokeType.size() != 0) {
				showLocalJokeType();
			} else {
				if (isNetWork) {
					// Binds the listeners and the empty type list first, then hides the list
					// behind the progress view until the handler reveals it.
					showLocalJokeType();
					modelList.setVisibility(View.GONE);
					messageTemplateProgress.setVisibility(View.VISIBLE);
					MessageTemplatePresenter.getInstance().showTemplateType();
				}
			}
		} else {
			if (isNetWork) { // 有网络的
				if (localListJokeType.size() == 0) {
					modelList.setVisibility(View.GONE);
					messageTemplateProgress.setVisibility(View.VISIBLE);
					// 初始化数据
					MessageTemplatePresenter.getInstance().showTemplateType();
				} else {
					showLocalJokeType();
					MessageTemplatePresenter.getInstance().showTemplateType();
				}
			} else {
				showLocalJokeType();

			}
		}
	}

	/**
	 * 是否弹出框跳转
	 * 
	 * @return
	 */
	public boolean isFromPop() {
		boolean flag = false;
		intent = getIntent();
		if (intent != null && intent.hasExtra(MESSAGE_MODLE_STATE)
				&& intent.getCharSequenceExtra(MESSAGE_MODLE_STATE) != null
				&& !TextUtils.isEmpty(intent.getCharSequenceExtra(
						MESSAGE_MODLE_STATE).toString())
				&& intent.getCharSequenceExtra(MESSAGE_MODLE_STATE).toString()
						.equalsIgnoreCase(COMINGPOP)) {
			flag = true;
		}
		AppLog.v(TAG, "判断是否来自弹出框" + flag);
		return flag;
	}

	/**
	 * 资料是否更新
	 * 
	 * @return
	 */
	public boolean isChangeJokeType() {
		if (localListJokeType.size() == jokeList.size()) {
			for (int i = 0; i < jokeList.size(); i++) {
				String localName = localListJokeType.get(i).getName();
				String newName = jokeList.get(i).getName();

				String localDate = localListJokeType.get(i).getLastJokeTime()
						.toString();
				String newDate = jokeList.get(i).getLastJokeTime().toString();
				if (localName.equals(newName) && localDate.equals(newDate)) {

				} else {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}
	
	
	@Override
	protected void onDestroy()
	{
		// Saves the page map while the activity is still valid, before the superclass tears it
		// down.
		savePages();
		super.onDestroy();
	}

	/**
	 * Builds a new dialog view on each call, placed 20 pixels down and sized to wrap its content.
	 * Only MODELLONGCLICKDIALOG fills the menu and wires selectListener to it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mydialog = new Dialog(this,R.style.alertdialog);
		// 获取布局文件的内容
		alertView = inflater.inflate(R.layout.functiondialog, null);
		alertFunctionList = (ListView) alertView
				.findViewById(R.id.functionlist);
		alertTitle = (TextView) alertView.findViewById(R.id.selectedtitle);

		mydialog.setContentView(alertView);
		window = mydialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 20;
		window.setAttributes(wl);
		window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		String[] functions = null;
		switch (id) {

		case MODELLONGCLICKDIALOG:
			functions = new String[] { getString(R.string.message_copy),
					getString(R.string.message_tansfer),
					getString(R.string.message_collect_title) };
			alertListAdapter = new ArrayAdapter<String>(this,
					R.layout.message_template_information_item,
					R.id.templateInformation, functions);
			alertFunctionList.setAdapter(alertListAdapter);
			selectListener.setAlertAdapter(alertListAdapter);
			selectListener.setSelectState(6);
			alertFunctionList.setOnItemClickListener(selectListener);
			alertTitle.setText(getString(R.string.message_selected_title));
			break;
		default:
			break;
		}
		alertListAdapter.notifyDataSetChanged();
		return mydialog;
	}

	/**
	 * 更新模板类型
	 */
	public void updateJokeType() {
		List<ReturnJokeTypeDTO> newType = getNewsType();
		AppLog.v("最新数据数量", "" + newType.size());
		localListJokeType.clear();
		localListJokeType.addAll(jokeList);
		LocalMsgDBService.getInstance(MessageModelActivity.this)
				.deleteJokeTypeList();
		LocalMsgDBService.getInstance(MessageModelActivity.this)
				.insertJokeTypeList(jokeList);
		modelList.setAdapter(templateDapter);
		modelList.setOnScrollListener(null);
		modelList.setOnItemClickListener(templateTypeListener);
		templateDapter.setNewType(newType);
		templateDapter.setTemplateType(0);
		templateDapter.addTemplateType(jokeList);
		templateDapter.notifyDataSetChanged();

	}

	/**
	 * 获取最新资料
	 * 
	 * @return
	 */
	public List<ReturnJokeTypeDTO> getNewsType() {
		List<ReturnJokeTypeDTO> newType = new ArrayList<ReturnJokeTypeDTO>();
		if (localListJokeType.size() != jokeList.size()) {
			newType.addAll(jokeList);
		} else {
			// 添加新类型
			for (int i = 0; i < jokeList.size(); i++) {
				String localName = localListJokeType.get(i).getName();
				String newName = jokeList.get(i).getName();
				if (!localName.equals(newName)) {
					newType.add(jokeList.get(i));
				}
			}
			// 相同类型，但更新了内容
			for (int i = 0; i < jokeList.size(); i++) {
				String localDate = localListJokeType.get(i).getLastJokeTime()
						.toString();
				String newDate = jokeList.get(i).getLastJokeTime().toString();
				if (!localDate.equals(newDate)) {
					if (!newType.contains(jokeList.get(i))) {
						newType.add(jokeList.get(i));
					}
				}

			}

		}
		return newType;
	}

	/**
	 * 显示本地类型数据
	 */
	public void showLocalJokeType() {
		initNavigationBar();
		templateDapter.setTemplateType(0);
		modelList.setOnScrollListener(null);
		modelList.setOnItemClickListener(templateTypeListener);
		modelList.setOnItemLongClickListener(listLongClick);
		templateDapter.setNewType(null);
		templateDapter.addTemplateType(localListJokeType);
		templateDapter.notifyDataSetChanged();
	}

	/**
	 * 显示本地模板详细信息
	 * 
	 * @param name
	 */
	public void showLocalTemplateInformation(String name) {
		navigationbar.setNavigationBar(0, 0, name);
		navigationbar.setActionMiddleBarIndicator(false);
		navigationbar.setRightNavigationBarBtn(false);
		templateDapter.setTemplateType(1);
		templateDapter.addTemplateInforamtion(localListJoke);
		modelList.setAdapter(templateDapter);
		modelList.setOnItemLongClickListener(listLongClick);
		modelList.setOnScrollListener(myScroll);
		templateDapter.notifyDataSetChanged();

	}

	/**
	 * 信息直接跳转模式下的具体显示
	 * 
	 * @param data
	 */
	public void showPopTemplateInformation(List<ReturnJokeDTO> data, String name) {
		templateState = MESSAGE_TEMPLATE_INFORMATION;
		navigationbar.setNavigationBar(0, 0, name);
		navigationbar.setActionMiddleBarIndicator(false);
		navigationbar.setRightNavigationBarBtn(false);
		templateDapter.setTemplateType(1);
		templateDapter.addTemplateInforamtion(data);
		modelList.setAdapter(templateDapter);
		modelList.setOnItemLongClickListener(listLongClick);
		modelList.setOnScrollListener(myScroll);
		templateDapter.notifyDataSetChanged();

	}

	/**
	 * handler处理器
	 */
	public void initHandler() {
		// Created in onCreate on the main thread, so these branches run there and can touch views
		// directly.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				int type = msg.what;
				switch (type) {
				case MESSAGE_TEMPLATE_TYPE: {
					modelList.setOnScrollListener(null);
					// The type list is replaced, not merged, and the local cache and database
					// change only when the content differs and the server list is not empty.
					jokeList.clear();
					firstIn = false;
					modelList.setVisibility(View.VISIBLE);
					messageTemplateProgress.setVisibility(View.GONE);
					jokeList.addAll((List<ReturnJokeTypeDTO>) msg.obj);
					if (isChangeJokeType() && jokeList.size() != 0) {
						updateJokeType();
					}
					AppLog.v("从服务端获取的数量是", "" + jokeList.size());
					break;

				}
				case MESSAGE_TEMPLATE_INFORMATION: {
					// Clearing this lets the scroll listener issue the next page request.
					loadingInfo=false;
					messageTemplateProgress.setVisibility(View.GONE);
					// 只需要当前模板信息
					int size = ((List<ReturnJokeDTO>) msg.obj).size();
					if (size > 0) {
						String updatetypeid = msg.getData().getString(TYPEID);
						// A result is shown only if its TYPEID matches the open type; results for
						// a type the user has left are not displayed.
						if (updatetypeid != null && typeid != null
								&& updatetypeid.equalsIgnoreCase(typeid)) {
							addItemTemplateInformation((List<ReturnJokeDTO>) msg.obj);
						}
						// The page advances for the reported type even when it is not on screen,
						// so the next request for that type asks for the following page.
						addPageIndex(updatetypeid);
					} else {
						// An empty result shows a "load failed" toast, and the empty list is then
						// passed to insertJokeItemList.
						BaseToast.getInstance(MessageModelActivity.this, "加载失败")
								.show();
						jokeInformation.clear();
						jokeInformation.addAll((List<ReturnJokeDTO>) msg.obj);
						AppLog.v("更新本地数据---", "" + jokeInformation.size());
						LocalMsgDBService.getInstance(MessageModelActivity.this)
								.insertJokeItemList(jokeInformation);
					}
					break;
				}
				default:
					break;
				}
			}

		};
	}

	/**
	 * 添加模板具体信息
	 * 
	 * @param list
	 */
	public void addItemTemplateInformation(List<ReturnJokeDTO> list) {
		// Stores the new items in the database before appending them to the adapter, so what is
		// shown is also cached.
		templateDapter.setTemplateType(1);
		// 数据更新
		LocalMsgDBService.getInstance(MessageModelActivity.this)
				.insertJokeItemList(list);
		templateDapter.addTemplateInforItem(list);
		modelList.setAdapter(templateDapter);
		modelList.setOnScrollListener(myScroll);
		templateDapter.notifyDataSetChanged();
	}

	/**
	 * Returns true at the first index where the names match. It indexes the local list by the
	 * positions of the given list.
	 */
	public boolean isChangeType(List<ReturnJokeTypeDTO> list) {
		boolean flag = false;
		for (int i = 0; i < list.size(); i++) {
			String localName = localListJokeType.get(i).getName();
			String name = list.get(i).getName();
			if (localName.equals(name)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * When several entries share an id, the last one wins; null means no match.
	 */
	public ReturnJokeTypeDTO getJokeType(String id) {
		ReturnJokeTypeDTO type = null;
		for (int i = 0; i < jokeList.size(); i++) {
			if (jokeList.get(i).getTypeId().equals(id)) {
				type = jokeList.get(i);
			}
		}
		return type;
	}

	/**
	 * 模板监听器
	 */
	class TemplateTypeListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (templateState) {
			case MESSAGE_TEMPLATE_TYPE:
				templateState = MESSAGE_TEMPLATE_INFORMATION;
				templateDapter.setTemplateType(templateState);
				modelList.setOnScrollListener(null);
				// Click positions index localListJokeType, so the adapter rows must follow that
				// list's order.
				typeid = localListJokeType.get(position).getTypeId();
				MessageTemplatePresenter.getInstance().setCurrentJokesType(
						localListJokeType.get(position));
				localListJoke = LocalMsgDBService.getInstance(
						MessageModelActivity.this)
						.queryJokeListById(typeid);
				// With nothing cached for the type, the first page is requested and the progress
				// view is shown; the cached (possibly empty) list is displayed either way.
				if(localListJoke==null||localListJoke.size()==0)
				{
					MessageTemplatePresenter.getInstance().showTemplateInformation(typeid, currentPageIndex, newItems);
					messageTemplateProgress.setVisibility(View.VISIBLE);
				}
				if (!NetWorkUtils.checkNetworkAvailable()) {
					showLocalTemplateInformation(localListJokeType
							.get(position).getName());

				} else {
					// Only the online branch attaches the scroll listener, so offline browsing
					// never triggers page requests.
					showLocalTemplateInformation(localListJokeType
							.get(position).getName());
					templateDapter.getNewType();
					modelList.setOnScrollListener(myScroll);

				}
				break;
			case MESSAGE_TEMPLATE_INFORMATION:
				// 用户点击跳转发送消息界面
				if (messageModelState) {
					IPresenter sessionPresenter = FreeSMSApplication
							.getInstance().getSessionPresenter();
					IPresenter contentPresenter = FreeSMSApplication
							.getInstance().getContentPresenter();
					ReturnJokeDTO joke = (ReturnJokeDTO) templateDapter.getItem(position);
					MessageTemplatePresenter.getInstance()
							.setCurrentJokeInfor(joke);
					// The content goes to whichever of the two application presenters has the
					// matching type; each match then calls performCommand with 0, the same call
					// setBackClick makes at the type level.
					if (sessionPresenter instanceof SessionNewPresenter) {
						AppLog.v(TAG, "传送模版数据");
						SessionNewPresenter sessionNewPresenter = (SessionNewPresenter) sessionPresenter;
						sessionNewPresenter.setTemplateContent(joke
								.getContent());
						MessageTemplatePresenter.getInstance().performCommand(
								MessageModelActivity.this, 0);
					}
					if (contentPresenter instanceof SendContentPresenter) {
						SendContentPresenter sendContentPresenter = (SendContentPresenter) contentPresenter;
						sendContentPresenter.setTemplateContent(joke
								.getContent());
						MessageTemplatePresenter.getInstance().performCommand(
								MessageModelActivity.this, 0);
					}

				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 滚动监听器
	 */
	class MyonScrolListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Runs on every scroll state change. It asks for the stored next page only when the
			// last row is visible, the adapter holds fewer than 100 rows and no request is
			// pending. Example: 30 rows with last visible position 29 gives 30 >= 30, so a request
			// is made.
			if (view.getLastVisiblePosition() + 1 >= templateDapter.getCount()
					&& templateDapter.getCount() < 100 && !loadingInfo) {
				loadingInfo=true;
				isloadingCurrentType = true;
				MessageTemplatePresenter.getInstance().showTemplateInformation(
						typeid, getTemplatePage(typeid), newItems);

			}
		}
	}

	/**
	 * 长按监听器
	 */
	class ListLongItemClick implements AdapterView.OnItemLongClickListener {
		/**
		 * Opens the action dialog only outside popup mode and only on template rows. Returning
		 * false leaves the long press unconsumed.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			AppLog.v(TAG, "长按事件触发");
			AppLog.v(TAG, "是否弹出框跳转" + messageModelState);
			AppLog.v(TAG,
					"是否是模板信息" + templateDapter.getTemplateSate());
			if (!messageModelState
					&& templateDapter.getTemplateSate() == MESSAGE_TEMPLATE_INFORMATION) {
				ReturnJokeDTO joke = (ReturnJokeDTO) templateDapter
						.getItem(position);
				MessageTemplatePresenter.getInstance()
						.setCurrentJokeInfor(joke);
				MessageTemplatePresenter.getInstance().showDialog(
						MessageModelActivity.this, MODELLONGCLICKDIALOG);
			}
			return false;
		}
	}

	/**
	 * 拦截按键事件:后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 后退键
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			setBackClick();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 设置后退返回效果
	 */
	public void setBackClick() {
		AppLog.v("当前状态", "" + this.templateState);
		// Reset so that a response still in flight cannot block paging after the level changes.
		loadingInfo=false;

		// Switches on the adapter's state rather than templateState, so the back action follows
		// what the list is actually showing.
		switch (templateDapter.getTemplateSate()) {
		case MESSAGE_TEMPLATE_TYPE:
			MessageTemplatePresenter.getInstance().performCommand(
					MessageModelActivity.this, 0);
			break;
		case MESSAGE_TEMPLATE_INFORMATION:
			// 是否从复制按钮过来的
			String typeid = intent.getStringExtra(COMINGTYPE);
			if (!TextUtils.isEmpty(typeid)) {
				MessageTemplatePresenter.getInstance().performCommand(
						MessageModelActivity.this, 0);
			} else {
				this.templateState = MESSAGE_TEMPLATE_TYPE;
				templateDapter.setTemplateType(this.templateState);
				if (NetWorkUtils.checkNetworkAvailable()) {
					showLocalJokeType();
					// Types are requested again only if no type response has arrived since the
					// activity started.
					if (firstIn) {
						MessageTemplatePresenter.getInstance().showTemplateType();
					}
				} else {
					showLocalJokeType();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLeftNavigationBarButtonOnClick(View v) {
		setBackClick();

	}

	@Override
	public void onMiddleNavigationBarButtonOnClick(View v) {

	}

	@Override
	public void onRightNavigationBarButtonOnClick(View v) {

	}

	@Override
	public void initNavigationBar() {
		// Restores the default title and hides the middle indicator and right button, undoing the
		// per-type title set when templates are shown.
		navigationbar.setNavigationBar(0, 0,
				getString(R.string.message_model));
		navigationbar.setActionMiddleBarIndicator(false);
		navigationbar.setRightNavigationBarBtn(false);
	}

}
