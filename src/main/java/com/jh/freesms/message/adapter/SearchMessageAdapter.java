/*
 * Backs a list view of message sessions found by a search, binding each one into the shared
 * session-list row layout with the search tag shown in red. Callers replace the rows with
 * addSearchResult or append batches with addListSearchItems, and each call refreshes the view. On
 * every bind showSearchMessage resolves the session's display name from the contact book. It then
 * highlights the name and body with the presenter's current tag, picks an avatar and formats the
 * date through one shared MessageDateUtils.
 */
package com.jh.freesms.message.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.headview.HeadImageView;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.utils.ContactHeadImage;
import com.jh.freesms.message.framework.Session;
import com.jh.freesms.message.presenter.SessionNewPresenter;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.ExpressionUtil;
import com.jh.freesms.message.utils.MessageDateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索消息的适配器
 */
public class SearchMessageAdapter extends BaseAdapter{
	
	public static final String TAG = "SearchMessageAdapter";

	/**
	 * Holds the sessions shown; a row's position is its index here, and every adapter method reads
	 * this list directly.
	 */
	private List<Session> searchSession = new ArrayList<Session>();//用来存放那些用户搜搜索出来的聊天记录
	private Activity context;
	private  MessageDateUtils dateUtil;
	private LayoutInflater inflater;
	private SessionNewPresenter presenter;
	 /**
	  * Clears and nulls the result list and drops the presenter; the other methods dereference
	  * both fields, so no call may follow this one.
	  */
	 public void destroy() {
	    	
	    	//释放存放搜索聊天列表的集合内存
	    	if(searchSession!=null){
	    		if(searchSession.size()>0){
	    			  searchSession.clear();
	    		}
	    		searchSession=null;
	    	}
	    	
	    	//释放用于搜索操作，检测会话数据内存
	    	if(this.presenter !=null){
	    		this.presenter=null;
	    	}
	    }
	
	public SearchMessageAdapter(Activity context , SessionNewPresenter presenter) {
		this.context = context;
		inflater=LayoutInflater.from(context);
		this.dateUtil = new MessageDateUtils();
		// The presenter is kept for its search tag, which is read again on every bind so
		// highlighting follows the latest query.
		this.presenter=presenter;
	}
     
	/**
	 * 通过高亮文本
	 */
	public SpannableString getSearchResult(String content){
		
		//高亮显示
		SpannableString style=null;
		// Returns null when there is no search tag and also when the tag does not occur in
		// content; callers treat null as plain text.
		if(TextUtils.isEmpty(presenter.getSearchTag())){
			return null;
		}
		// Pattern.quote makes the tag match literally, so characters such as '.' or '+' in a query
		// are not regex syntax; letter case is ignored.
		Pattern p = Pattern.compile(Pattern.quote(presenter.getSearchTag()), Pattern.CASE_INSENSITIVE);  
		
		Matcher m=p.matcher(content);
		  
	
	   if(m.find()){
		   style=new SpannableString(content);
	   }
	   
       int end;
       // find(i) resets the matcher and searches from i, and end moves past each match, so spans
       // never overlap. For tag "an" in "Anna and" the spans are [0,2) and [5,7), then find(7)
       // fails. If the first find failed, find(0) fails too, so the null style is never used.
       for(int i=0; m.find(i); i=end)
	   {
		   String key = m.group();
		   int start= m.start();
		   end  =m.start()+key.length();
	     style.setSpan(new ForegroundColorSpan(Color.RED), start , end,
	                       Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	   }
       
       return style;
	}
	
	/**
	 * Replaces the current results, unlike addListSearchItems, which appends.
	 */
	public void addSearchResult(List<Session> result){
		searchSession.clear();
		searchSession.addAll(result);
		notifyDataSetChanged();
	}
	
	/**
	 * 	清除搜索结果集合信息
	 */
	public void clearSearchResult(){
		 searchSession.clear();//清空搜索结果
		 notifyDataSetChanged();//刷新状态
	}
	
	/**
	 * Returns the adapter's own list, not a copy; changes to it show only after
	 * notifyDataSetChanged.
	 */
	public List<Session> getSearchResult(){
		return  searchSession;
	}
	
	
	/**
	 * 对搜索出来的消息列表数据添加到会话集合中
	 * @param result
	 */
	public void addListSearchItems(List<Session> result) {
		// Appends a further batch after the existing results and keeps earlier rows in place.
		searchSession.addAll(result);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
         return searchSession.size();
	}

	@Override
	public Object getItem(int position) {
		return searchSession.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it changes when the results are replaced.
		return position;
	}
	
	
	/**
	 * 根据会话中的号码从通讯录获取到本地联系人，取得本地联系人的姓名,如果找不到联系人，取其手机号为会话的名称
	 * @param session
	 */
	public void refreshSearchName(Session session){
		
	 // A known number contributes the contact's name and id, and an unknown number contributes the
	 // number itself and an empty id.
	 List<String> numberList = session.getNumberList();
     ContactBook contactBookTemp = ContactBook.getInstance();
	 List<String> contactId = new ArrayList<String>();
	if(numberList != null && numberList.size() > 0)
	{
		if(numberList.size() > 1)
		{
			// For several numbers the names are joined with commas, and empty numbers are skipped
			// without adding an id. For 111 (contact Ann) and 222 (unknown) the name becomes
			// "Ann,222" and the ids are Ann's id and "".
			StringBuffer buffer = new StringBuffer();
			for (int j=0 ; j<numberList.size(); j++)
			{
				if(!TextUtils.isEmpty(numberList.get(j)))
				{
					if(contactBookTemp.getContactByPhone(numberList.get(j))!=null)
					{
						ContactShowEntity contactShow = contactBookTemp.getContactByPhone(numberList.get(j));
						buffer.append(contactShow.getName()).append(",");
						contactId.add(contactShow.getContactId());
						
					}else{
						buffer.append(numberList.get(j)).append(",");
						contactId.add("");						
					}
				}
			}
			int length = buffer.toString().length();
			// Drops the trailing comma left by the loop.
			String name = buffer.toString().substring(0, length - 1).toString();
			session.setSessionName(name);
			session.setContactId(contactId);
			
		}else if(numberList.size() == 1)
		{
			AppLog.v(TAG, "搜索结果手机号"+numberList.get(0));
			if(!TextUtils.isEmpty(numberList.get(0)))
			{
				if(contactBookTemp.getContactByPhone(numberList.get(0))!=null)
				{
					
					ContactShowEntity contactShow = contactBookTemp.getContactByPhone(numberList.get(0));
					session.setSessionName(contactShow.getName());
					contactId.add(contactShow.getContactId());	
					session.setContactId(contactId);
				}else{
					//未找到联系人时以手机号作为名称
					session.setSessionName(numberList.get(0));
					contactId.add("");
					session.setContactId(contactId);
				}
			}else{
				// A single empty number gives an empty name and one empty id.
				session.setSessionName("");
				contactId.add("");
				session.setContactId(contactId);
			}
		}
	}else{
		// With no numbers the name becomes null and the id list stays empty.
		session.setSessionName(null);
		session.setContactId(contactId);
	}
		
	}
	


	@Override
	public View getView(int position,  View convertView, ViewGroup parent) {
		SessionListViewAdapter.DialogViewHolder viewHolder = null;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.talklistitem, null);
			viewHolder = new SessionListViewAdapter.DialogViewHolder();
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.unselectedit);
			viewHolder.imageFromPhone = (ImageView) convertView.findViewById(R.id.imageFromPhone);
			viewHolder.textContent = (TextView) convertView.findViewById(R.id.textContent);
			viewHolder.textDate = (TextView) convertView.findViewById(R.id.textDate);
			viewHolder.textName = (TextView) convertView.findViewById(R.id.textName);
			viewHolder.textSessionListItemDraftInd = (TextView) convertView.findViewById(R.id.textSessionListItemDraftInd);
			viewHolder.textSessionListItemMessageCount =(TextView) convertView.findViewById(R.id.textSessionListItemMessageCount);
			viewHolder.personTitle = (HeadImageView) convertView.findViewById(com.jh.common.test.R.id.common_app_head_view);
			// The view holder is stored under this tag key and read back with the same key when a
			// row view is reused.
			convertView.setTag(-16772870, viewHolder);
		}
		else
		{
			viewHolder = (SessionListViewAdapter.DialogViewHolder) convertView.getTag(-16772870);
		}
		
		//显示搜索结果
		showSearchMessage(position, viewHolder);
		
		return convertView;
	}



	/**
	 * 显示搜索到的聊天记录信息
	 */
	public void showSearchMessage(int position, SessionListViewAdapter.DialogViewHolder viewHolder ) {
		
	
		//不显示当前会话类中未读消息文本
		viewHolder.textSessionListItemMessageCount.setVisibility(View.GONE);
		
		//通过会话中的号码从本地联系人集合中取得联系人的姓名，显示在列表中
		refreshSearchName(searchSession.get(position));

		// refreshSearchName has just run, so the session name and contact ids match the contact
		// book at bind time.
		List<String> numberList = searchSession.get(position).getNumberList();///得到联系人电话号码集合，
		
		if (searchSession.get(position).isDraft()) {
			viewHolder.textSessionListItemDraftInd.setVisibility(View.VISIBLE);//如果为草稿则显示草稿文本
		} else {
			viewHolder.textSessionListItemDraftInd.setVisibility(View.GONE);
		}
		
		viewHolder.textName.setTextColor(context.getResources().getColor(R.color.session_list_item_name_text_color));
		// The row layout is shared with the session list, so its selection box and phone icon are
		// hidden for search rows.
		viewHolder.checkBox.setVisibility(View.GONE);
		viewHolder.imageFromPhone.setVisibility(View.GONE);
		
		long date = searchSession.get(position).getDate();
		//名称
	    String sessionName = searchSession.get(position).getSessionName();
	    //内容
	    String body =searchSession.get(position).getSessionBody();
	   
	    //设置高亮文本
	    SpannableString span=ExpressionUtil.getSearchResult(context, body, presenter.getSearchTag());
	    // The highlighted body is stored on the session and read back below; if it is null, the
	    // plain body is shown.
	    searchSession.get(position).setContentSpan(span);
	    
	    SpannableString syle=null;
	    // The name is highlighted only when it is non-empty and contains the tag; otherwise the
	    // plain name is shown.
	    if(!TextUtils.isEmpty(sessionName) && (syle=getSearchResult(sessionName))!=null){
	    	 viewHolder.textName.setText(syle);//设置聊天名称
	    }else{
	    	 viewHolder.textName.setText(sessionName);//设置聊天名称
	    }
	 	    
	    //设置高亮处理
	    if(searchSession.get(position).getContentSpan()!=null){
	    	viewHolder.textContent.setText(searchSession.get(position).getContentSpan());//设置文本内容
	    }else{
	    	viewHolder.textContent.setText(body);//设置文本内容
	    }
	       
	    // More than one number shows the group drawable. Exactly one number shows the contact's
	    // head, loaded with the single id stored by refreshSearchName, which is empty for an
	    // unknown number.
	    if(numberList != null && numberList.size() > 1)
		{
			//设置多个人的图标
			viewHolder.personTitle.setBackgroundResource(R.drawable.session_group_headview);
		}else if(numberList != null && numberList.size() == 1)
		{
			//设置单人的头像，需要判断头像
			viewHolder.personTitle.setDefaultContent(sessionName);
			//设置头像信息
			if(searchSession.get(position).getContactId() != null)
			{
				ContactHeadImage.getInstance().preparePhoto(context, viewHolder.personTitle,searchSession.get(position).getContactId().get(0));
				
			}
		}
		
	    //设置日期，保证更新后会话日期能改变
		dateUtil.setOldTime(date);
		// setOldTime must come before getShowTime because the one formatter is shared across all
		// rows and keeps the last date set.
		viewHolder.textDate.setText(dateUtil.getShowTime());//设置显示时间
	
	}
	
}
