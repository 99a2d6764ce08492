/*
 * Fetches joke categories, and pages of jokes per category, from an HTTP service on background
 * AsyncTasks, then passes the parsed lists to a caller-supplied Handler. Categories arrive with
 * what 0; jokes arrive with what 1 and the category id in the bundle under "TYPEID". Callers share
 * one instance from getInstance and must call setHandler before any download finishes, because
 * both onPostExecute methods post to that field. The remaining methods wrap LocalMsgDBService to
 * insert, delete and query cached categories and jokes. linkPresenter opens contact selection from
 * the Activity given to setCurrentActivity.
 */
package com.jh.freesms.message.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jh.freesms.contact.ui.activity.SelectContactActivity;
import com.jh.freesms.message.activity.MessageModelActivity;
import com.jh.freesms.message.db.LocalMsgDBService;
import com.jh.freesms.message.dto.ReturnJokeDTO;
import com.jh.freesms.message.dto.ReturnJokeDTORequest;
import com.jh.freesms.message.dto.ReturnJokeTypeDTO;
import com.jh.freesms.message.net.HttpClientHelper;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.NetWorkUtils;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageTemplatePresenter implements IPresenter {

	/**
	 * All three constants are 0, so any of them passed as a command id reaches the
	 * MESSAGE_TEMPLATE_BACK case in performCommand.
	 */
	public static final int MESSAGE_TEMPLATE_TYPE = 0;
	public static final int MESSAGE_TEMPLATE_INFORMATION = 0;
	public static final int MESSAGE_TEMPLATE_BACK = 0;

	private int templateState = MESSAGE_TEMPLATE_TYPE;
	/**
	 * Shared instance, created on the first getInstance call and kept for the life of the process.
	 */
	private static MessageTemplatePresenter mMTP = null;
	private Activity context;
	private ReturnJokeTypeDTO currentJokeType;
	private ReturnJokeDTO currentJokeInfor;
	private int messageState;
	private DownLoadJokeTypeTask downLoadTypeTask;
	private DownLoadJokesTask downLoadJokesTask;
	private Handler handler;

	private List<ReturnJokeTypeDTO> listJokeType = new ArrayList<ReturnJokeTypeDTO>();
	private List<ReturnJokeDTO> listJoke = new ArrayList<ReturnJokeDTO>();
	
	private List<ReturnJokeTypeDTO> localListJokeType = new ArrayList<ReturnJokeTypeDTO>();
	private List<ReturnJokeDTO> localListJoke = new ArrayList<ReturnJokeDTO>();
	
	public MessageTemplatePresenter() {

	}

	/**
	 * The outer null check skips locking once the instance exists; the inner check under the class
	 * lock stops two racing threads from each creating one.
	 */
	public static MessageTemplatePresenter getInstance() {
		if (null == mMTP) {
			synchronized (MessageTemplatePresenter.class) {
				if (null == mMTP) {
					mMTP = new MessageTemplatePresenter();
				}
			}
		}
		return mMTP;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setCurrentJokesType(ReturnJokeTypeDTO currentJokeType) {
		this.currentJokeType = currentJokeType;
	}

	public ReturnJokeTypeDTO getCurrentJokesType() {
		return currentJokeType;
	}

	/**
	 * Replaces the cached category list with every category stored in the local database; the
	 * activity is used only to reach LocalMsgDBService.
	 */
	public void getLocalJokesType(Activity context) {
		localListJokeType=LocalMsgDBService.getInstance(context).queryAllJokeTypeList();
		
	}

	public void setCurrentJokeInfor(ReturnJokeDTO currentJokeInfor) {
		this.currentJokeInfor = currentJokeInfor;
	}
	
	public ReturnJokeDTO getCurrentJokeInfor(){
		return currentJokeInfor;
	}
	
	public void getLocalJokes(Activity context) {
		localListJoke = LocalMsgDBService.getInstance(context).queryAllJokeList();
	}
	
	@Override
	public void performNotify(int notifyType, String object) {
		
	}

	@Override
	public void performCommand(Activity acitvity, int commandID) {
		switch (commandID) {
		// Since this constant is 0, command id 0 finishes the given activity and every other id
		// does nothing.
		case MESSAGE_TEMPLATE_BACK:
			acitvity.finish();
			break;
		default:
			break;
		}
	}

	public void setTemplateState(int type) {
		this.templateState = type;
	}

	public void setCurrentActivity(Activity context) {
		this.context = context;
	}

	/**
	 * The activity must be a MessageModelActivity, or the cast throws ClassCastException.
	 */
	public void showDialog(Activity context, int id) {
		MessageModelActivity activity = (MessageModelActivity) context;
		activity.showDialog(id);
	}
	
	//下载各分类的段子
	public void showTemplateInformation(String typeId,int pageIndex,int pageSize) {

		
		// No headers are passed; the type id goes in as the execute argument, and the task stores
		// it so onPostExecute can put it in the Handler message under "TYPEID".
		downLoadJokesTask = new DownLoadJokesTask(null,pageIndex,pageSize);
		downLoadJokesTask.execute( typeId);

	}

	public void showTemplateType() {

		downLoadTypeTask = new DownLoadJokeTypeTask();

		// execute receives an array holding one null, so doInBackground passes null headers to
		// getJokeTypeListFromNet.
		Map<String, String> map = null;
		downLoadTypeTask.execute( map);
	}
	
	@Override
	public void linkActivity(Activity activity, int linkType) {
	}

	@Override
	public void linkPresenter(IPresenter presenter, int linkType) {
		 switch(linkType){
		 case 0://群发短信给好友
			 // linkType 0 opens SelectContactActivity with extra "forwardMessageActivity" = 1,
			 // started from the Activity set by setCurrentActivity; other link types do nothing.
			 Intent intent=new Intent(this.context, SelectContactActivity.class);
			 intent.putExtra("forwardMessageActivity", 1);
			 context.startActivity(intent);
			 break;
		 }
	}
	
	
	/**
	 * 从网络获取段子分类集合
	 * @param headers
	 * @return
	 */
	public List<ReturnJokeTypeDTO> getJokeTypeListFromNet(Map<String, String> headers
			) {
		AppLog.v("DownLoadJokeTypeTask", "getJokeTypeListFromNet" );
		Log.e("模板", "开始访问网络。。");
		 
		String result = HttpClientHelper.request(
				"http://contact.example/AMP.Contact.BP.JokeTypeQueryBP.svc/Do",
				null, headers);
		Log.e("模板", "访问网络结束。。");
		AppLog.v("DownLoadJokeTypeTask", "result=" + result );
		List<ReturnJokeTypeDTO> list=new ArrayList<ReturnJokeTypeDTO>();
		// Network availability is checked only after the request returns, so an empty list comes
		// back both when the response is empty and when the network is then reported down.
		boolean isNetOK=NetWorkUtils.checkNetworkAvailable();
		if (TextUtils.isEmpty(result) || ! isNetOK){
			// 网络不佳，不做任何处理
		}else{
		// 数据不为空，返回给客户端
		try {
			// Each array element is read as a string and parsed by Gson into a DTO; a
			// three-element array yields three DTOs, and a JSONException returns whatever was
			// parsed before it.
			JSONArray ja = new JSONArray(result);
			for (int i = 0; i < ja.length(); i++) {
				String json = ja.optString(i);

				ReturnJokeTypeDTO dto = GsonUtil.parseMessage(json,
						ReturnJokeTypeDTO.class);

				list.add(dto);
			}

		} catch (JSONException e) {
				e.printStackTrace();
		}
		}
		return list;
	}

	
	public List<ReturnJokeDTO> getJokeListFromNet( Map<String, String> headers, int pageNo,
			int PageSize,String typeId) {
		// 调用网络公共组建，获取短信列表
		boolean isNetOK=NetWorkUtils.checkNetworkAvailable();
		// Returns null, not an empty list, when typeId is empty or there is no network, so the
		// Handler can receive a null obj with what 1.
		if (TextUtils.isEmpty(typeId) ||!isNetOK){
			return null;
		}
		ReturnJokeDTORequest rjds = new ReturnJokeDTORequest();
		rjds.setPageNo(pageNo);
		rjds.setPageSize(PageSize);
		rjds.setTypeId(typeId);
		// Page number, page size and type id are serialized into the JSON request body.
		String json = GsonUtil.format(rjds);
		String result = HttpClientHelper
				.request("http://contact.example/AMP.Contact.BP.JokQueryBP.svc/Do",
						json, headers);
		try {
			JSONArray array = new JSONArray(result);
			List<ReturnJokeDTO> list = new ArrayList<ReturnJokeDTO>();
			for (int i = 0; i < array.length(); i++) {
				String jsonString = array.optString(i);
				if (jsonString != null) {
					ReturnJokeDTO dto = GsonUtil.parseMessage(jsonString,
							ReturnJokeDTO.class);
					// Each joke is stamped with the category it was requested for, so the stored
					// rows keep that category.
					dto.setTypeId(typeId);
					list.add(dto);
				}
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed response gives null here, unlike the category method, which returns a
			// possibly empty list.
			return null;
		}

	}

	
	public void insertJokeTypeListToDb(Context context,List<ReturnJokeTypeDTO> list){
		LocalMsgDBService.getInstance(context).insertJokeTypeList(list);
	}

	
	public void insertJokeItemListtoDb(Context context,List<ReturnJokeDTO> list){
		LocalMsgDBService.getInstance(context).insertJokeItemList(list);
	}
	
	
	public void deleteJokeTypeListFromDb(Context context){
		LocalMsgDBService.getInstance(context).deleteJokeTypeList();
	}
	
	
	public void deleteJokeItemListByIdFromDb(Context context,String TypeId){
		LocalMsgDBService.getInstance(context).deleteJokeItemListById(TypeId);
	}

	
	public void deleteJokeItemListALLFromDb(Context context){
		LocalMsgDBService.getInstance(context).deleteJokeItemListALL();
	}

	
	public List<ReturnJokeTypeDTO> getAllJokeTypeListFromDb(Context context){
		
		return LocalMsgDBService.getInstance(context).queryAllJokeTypeList();
	}
	
	
	public List<ReturnJokeDTO> queryAllJokeListFromDb(Context context){
		return LocalMsgDBService.getInstance(context).queryAllJokeList();
	}
	
	
	public List<ReturnJokeDTO> queryAllJokeListFromDbByTypeId(Context context,String TypeId){
		return LocalMsgDBService.getInstance(context).queryJokeListById(TypeId);
	}
	
	/**
	 * Runs getJokeTypeListFromNet off the main thread and posts the list to the handler with what
	 * 0.
	 */
	class DownLoadJokeTypeTask extends
			AsyncTask<Map<String, String>, Void, List<ReturnJokeTypeDTO>> {

		@Override
		protected List<ReturnJokeTypeDTO> doInBackground(
				Map<String, String>... params) {
			AppLog.v("DownLoadJokeTypeTask", "doInBackground" );
			Map<String, String> map=null;
				if (params != null) {
					map = params[0];
				} 	
			return getJokeTypeListFromNet(map);

		}

		@Override
		protected void onPostExecute(List<ReturnJokeTypeDTO> result) {
			super.onPostExecute(result);
			Message message = new Message();

			// result is not null here, because getJokeTypeListFromNet always returns a list.
			AppLog.v("DownLoadJokeTypeTask", ""+ result.size() );
			message.what = 0;
			message.obj = result;

			// Throws if setHandler was never called, since handler is then null.
			handler.sendMessage(message);
		}

	}

	/**
	 * Holds one request's paging values; typeId is filled in doInBackground and read in
	 * onPostExecute, which AsyncTask runs afterwards on the main thread.
	 */
	class DownLoadJokesTask extends AsyncTask<String, Void, List<ReturnJokeDTO>> {
	
		private String typeId;
		private int pageNo;
		private int PageSize;
		private Map<String, String> headers;

		public DownLoadJokesTask( Map<String, String> headers,
				int pageNo, int PageSize) {
			this.headers = headers;
			this.pageNo = pageNo;
			this.PageSize = PageSize;
		}

		@Override
		protected List<ReturnJokeDTO> doInBackground(String... params) {
			typeId = params[0];
			return getJokeListFromNet(headers, pageNo, PageSize, typeId);
		}

		@Override
		protected void onPostExecute(List<ReturnJokeDTO> result) {
			super.onPostExecute(result);
			Message message = new Message();
			// obj may be null when getJokeListFromNet bailed out or failed to parse.
			message.what = 1;
			message.obj = result;
			Bundle data=new Bundle();
			data.putString("TYPEID", typeId);
			message.setData(data);
			handler.sendMessage(message);
		}
	}
}
