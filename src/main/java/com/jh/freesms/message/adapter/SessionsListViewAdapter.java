/*
 * Binds a list of Session objects to list rows. It supports a search mode, which highlights
 * serarchStr in the body, and a batch-delete mode, whose checked sessions are kept in
 * delete_sessionHashSet. getView fills each row's read color, date, content span, message count,
 * shortened name, call icon and head image, and skips photo lookups while isScrolling is true. The
 * list is held by reference, and none of the setters here calls notifyDataSetChanged, so the
 * caller must refresh the view after changing mode, search text or delete set.
 */
package com.jh.freesms.message.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.headview.HeadImageView;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.utils.ContactHeadImage;
import com.jh.freesms.message.framework.Session;
import com.jh.freesms.message.utils.Constants;
import com.jh.freesms.message.utils.ExpressionUtil;
import com.jh.freesms.message.utils.ListUtil;
import com.jh.freesms.message.utils.MessageDateUtils;
import com.jh.freesms.message.utils.NumberUtil;

import java.util.HashSet;
import java.util.List;

public class SessionsListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity context;
	private List<Session> sessionList;
	private MessageDateUtils dateUtil;
	private boolean isScrolling;
	/**
	 * A HashSet, so checking a row depends on Session's hashCode and equals.
	 */
	public HashSet<Session> delete_sessionHashSet = new HashSet<Session>();
	/**
	 * One buffer shared by all rows, cleared before each count is written.
	 */
	private StringBuffer buffer = new StringBuffer();
	/**
	 * 1 hides checkboxes and 4 shows them. The initial 0 matches neither, so the checkbox keeps
	 * its inflated or recycled visibility.
	 */
	private int titlePositon;
	/**
	 * When non-empty, row content comes from a search highlight of the raw body instead of the
	 * expression span.
	 */
	private String serarchStr ;
	public String getSerarchStr() {
		return serarchStr;
	}

	public void setSerarchStr(String serarchStr) {
		this.serarchStr = serarchStr;
	}

	private Drawable defImage;
	private Drawable groupDefImage;

	/**
	 * Both default head drawables are loaded once here and reused for every row.
	 */
	public SessionsListViewAdapter(Activity context, List<Session> sessionList) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		dateUtil = new MessageDateUtils();
		this.sessionList = sessionList;

		defImage = context.getResources().getDrawable(
				R.drawable.common_head_view);
		groupDefImage = context.getResources().getDrawable(
				R.drawable.session_group_headview);
	}

	public int getCount() {
		// The count is 0 whenever ListUtil reports the list empty.
		return ListUtil.isEmptyForList(sessionList) ? 0 : sessionList.size();
	}

	public Session getItem(int position) {
		return ListUtil.isEmptyForList(sessionList) ? null : sessionList
				.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		CheckBox checkBox;
		ImageView imageFromPhone;
		HeadImageView personTitle;
		TextView textContent;
		TextView textDate;
		TextView textName;
		TextView textSessionListItemMessageCount;
		TextView textSessionListItemDraftInd;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.talklistitem, null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) view.findViewById(R.id.unselectedit);
			holder.imageFromPhone = (ImageView) view
					.findViewById(R.id.imageFromPhone);
			holder.textContent = (TextView) view.findViewById(R.id.textContent);
			holder.textDate = (TextView) view.findViewById(R.id.textDate);
			holder.textName = (TextView) view.findViewById(R.id.textName);
			holder.textSessionListItemMessageCount = (TextView) view
					.findViewById(R.id.textSessionListItemMessageCount);
			holder.textSessionListItemDraftInd = (TextView) view
					.findViewById(R.id.textSessionListItemDraftInd);
			holder.personTitle = (HeadImageView) view.findViewById(com.jh.common.test.R.id.common_app_head_view);

			// The holder is stored under a keyed tag, which leaves the plain tag free for the
			// checkbox in batch-delete mode.
			view.setTag(R.id.unselectedit, holder);
		} else {
			holder = (ViewHolder) view.getTag(R.id.unselectedit);
		}

		Session session = sessionList.get(position);
		// 1: 会话列表模式, 4: 批量删除模式
		if (titlePositon == 1) {
			holder.checkBox.setVisibility(View.GONE);
		} else if (titlePositon == 4) {
			view.setTag(holder.checkBox);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox
					.setChecked(delete_sessionHashSet.contains(session));
		}

		if (session.getRead() == Constants.SMS_DB_READ_READED.intValue()) {
			holder.textName.setTextColor(context.getResources().getColor(
					R.color.session_list_item_name_text_color));
		} else {
			holder.textName.setTextColor(context.getResources().getColor(
					R.color.session_list_item_name_text_color_unread));
		}

		long date = session.getDate();
		dateUtil.setOldTime(date);
		holder.textDate.setText(dateUtil.getShowTime());

		String body = session.getSessionBody();
		String messgeContent = "";
		if (!TextUtils.isEmpty(body)) {
			Log.i("body", body + body.length());
			messgeContent = NumberUtil.checkUrlAmdGetType(body);
		}
		// In search mode a null body leaves the session's previous span in place.
		if (serarchStr != null && serarchStr.length() != 0) {

			if (body != null) {
				session.setContentSpan(ExpressionUtil.getSearchResult(context,
						body, serarchStr));
			}

		} else {

			session.setContentSpan(ExpressionUtil.getExpressionString(context,
					messgeContent));

		}

		int messageSum = session.getMessageSum();
		// Unlike a count shown only above 1, this shows counts from 1 up; for example, 1 message
		// displays "(1)".
		if (messageSum >= 1) {
			buffer.delete(0, buffer.length());
			buffer.append("(").append(messageSum).append(")");
			holder.textSessionListItemMessageCount.setVisibility(View.VISIBLE);
			holder.textSessionListItemMessageCount.setText(buffer);
		} else {
			holder.textSessionListItemMessageCount.setVisibility(View.GONE);

		}

		String sessionName = session.getSessionName();
		// Shortens only names over 15 bytes in the default charset and over 10 characters. For
		// example, a 16-letter ASCII name becomes its first 10 letters plus "...", while a
		// 12-letter ASCII name (12 bytes) is shown whole.
		if (sessionName.getBytes().length > 15 && sessionName.length() > 10) {
			holder.textName.setText(sessionName.substring(0, 10) + "...");
		} else {
			holder.textName.setText(sessionName);
		}

		if (session.isSmsSession()) {
			holder.imageFromPhone.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(session.getSessionBody())) {
				if (session.getContentSpan() != null)
					holder.textContent.setText(session.getContentSpan());
				else
					holder.textContent.setText(messgeContent);
			} else {
				holder.textContent.setText("");
			}
		} else {

			holder.textSessionListItemDraftInd.setVisibility(View.GONE);
			holder.imageFromPhone.setVisibility(View.VISIBLE);
			int callType = session.getCallType();
			if (callType == CallLog.Calls.INCOMING_TYPE) {
				holder.imageFromPhone
						.setImageResource(R.drawable.message_call_incomeing);
			} else if (callType == CallLog.Calls.MISSED_TYPE) {
				holder.imageFromPhone
						.setImageResource(R.drawable.message_call_missing);
			} else if (callType == CallLog.Calls.OUTGOING_TYPE) {
				holder.imageFromPhone
						.setImageResource(R.drawable.message_call_outgoing);
			}
			// For a call session with a receiver, the first phone becomes the span only if none is
			// set yet.
			if (session.hasReceiver()) {
				if (session.getContentSpan() == null) {
					session.setContentSpan(new SpannableString(session
							.getFirstPhone()));
				}
				holder.textContent.setText(session.getContentSpan());
			}
		}

		// No receiver gives an empty default head. Otherwise the title name is shown, and when not
		// scrolling, multiple receivers or numbers give the group image; a single contact id
		// starts a photo load.
		if (!session.hasReceiver()) {
			holder.personTitle.setExactContent("", defImage);
		} else {
			holder.personTitle.setExactContent(session.getTitleName(), defImage);
			if (!isScrolling) {

				if (session.moreReceivers()) {

					holder.personTitle.setDefaultDrawable(groupDefImage);
				} else {
					if (session.getNumberList() != null
							&& session.getNumberList().size() > 1) {
						holder.personTitle.setDefaultDrawable(groupDefImage);
					} else {

						if (session.getContactId() != null
								&& session.getContactId().size() == 1) {
							ContactHeadImage.getInstance().preparePhoto(
									context, holder.personTitle,
									session.getContactId().get(0));
						}
					}
				}
			}
		}

		return view;
	}

	public List<Session> getSessionList() {
		return sessionList;
	}

	public void setSessionList(List<Session> sessionList) {
		this.sessionList = sessionList;
	}

	public boolean isScrolling() {
		return isScrolling;
	}

	public void setScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}

	public void switchTitle2Sessions() {
		titlePositon = 1;
	}

	public void switchTitle2BatchDelete() {
		titlePositon = 4;
	}

	public HashSet<Session> getDelete_sessionHashSet() {
		return delete_sessionHashSet;
	}

	public void setDelete_sessionHashSet(HashSet<Session> delete_sessionHashSet) {
		this.delete_sessionHashSet = delete_sessionHashSet;
	}

	/**
	 * Marks a session for deletion; its checkbox shows the change on the next bind in batch-delete
	 * mode.
	 */
	public void addDeletedSession(Session session) {
		delete_sessionHashSet.add(session);
	}

	public void removeDeletedSession(Session session) {
		delete_sessionHashSet.remove(session);
	}

}
