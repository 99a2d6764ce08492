/*
 * Binds a list of Session objects to rows of a list view. A text session shows its body and a
 * draft mark; any other session shows a call-type icon and its first number. Every row also gets a
 * name, message count, read color, head image and date. The list is either replaced by
 * addSessionList or patched in place by addSessionList1 on a pool thread, which then posts to the
 * handler so notifyDataSetChanged runs on the thread that built the adapter. Selection lives in
 * the static isSelectedDialog list, shared by every instance, and checkboxes appear only when
 * messageType is 2.
 */
package com.jh.freesms.message.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;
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
import com.jh.freesms.message.presenter.SessionNewPresenter;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.ExpressionUtil;
import com.jh.freesms.message.utils.MessageDateUtils;
import com.jh.freesms.message.utils.MsgSmsThreadPool;
import com.jh.freesms.message.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class SessionListViewAdapter extends BaseAdapter {

	/**
	 * Shared by all adapter instances; membership is tested with List.contains and removeAll, so
	 * it depends on how Session defines equality.
	 */
	public static List<Session> isSelectedDialog = new ArrayList<Session>();

	private LayoutInflater inflater;
	private Activity context;
	private List<Session> sessionListDialog = new ArrayList<Session>();
	/**
	 * While true, getView shows the default head instead of calling setPresonTitle, which avoids
	 * photo lookups during scrolling.
	 */
	private boolean scorllState = false;
	/**
	 * Read by initCheckBox: 2 shows checkboxes; 0, 1 and 9 hide them; any other value leaves the
	 * recycled row's checkbox as it was.
	 */
	private int messageType = 0;
	private MessageDateUtils dateUtil;
	private SessionNewPresenter presenter;

	public SessionListViewAdapter(Activity context, SessionNewPresenter presenter) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		dateUtil = new MessageDateUtils();
		this.presenter = presenter;
	}

	public void switchListItem(int itemtype) {
		this.messageType = itemtype;
	}

	public int getMessageType() {
		return this.messageType;
	}

	public List<Session> getSessionList() {
		return sessionListDialog;
	}

	public void addSessionList(List<Session> listSession) {
		AppLog.e("PERP1", "addSessionList");
		// The caller's list is kept by reference, so the delete methods and addSessionList1 change
		// that same list.
		this.sessionListDialog = listSession;

		AppLog.e("PERP2", "addSessionList");
		notifyDataSetChanged();

		AppLog.e("PERP3", "addSessionList");
	}

	/**
	 * Overwrites entries from index i onward on a pool thread; for example, i = 20 with 5 sessions
	 * replaces positions 20 to 24. An index past the end throws, and the exception is caught and
	 * logged. Entries already set stay replaced.
	 */
	public void addSessionList1(final List<Session> listSession, final int i) {

		MsgSmsThreadPool.getGetMsgThreadPool().execute(new Runnable() {

			@Override
			public void run() {

				try {

					for (int j = 0; j < listSession.size(); j++) {

						sessionListDialog.set(i + j, listSession.get(j));
					}

				} catch (Exception e) {

					AppLog.e("", e.toString());
				}

				// Sent even after a failure, so the view always refreshes from whatever the list
				// now holds.
				handler.sendEmptyMessage(0);

			}
		});

	}

	/**
	 * Created with no Looper argument, so it handles messages on the thread that constructed the
	 * adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				notifyDataSetChanged();
			}
		}

	};

	public void setSrollerStatus(boolean flag) {
		this.scorllState = flag;
	}

	public void clearSessionList() {
		sessionListDialog.clear();
		notifyDataSetChanged();
	}

	/**
	 * Replaces any earlier selection with every session currently in the list.
	 */
	public void selectAllDialogs() {
		isSelectedDialog.clear();
		isSelectedDialog.addAll(sessionListDialog);
		notifyDataSetChanged();
	}

	public void cancleSelectAllDialogs() {
		isSelectedDialog.clear();
		notifyDataSetChanged();
	}

	public void deleteDialogs(List<Session> sessionList) {
		sessionListDialog.removeAll(sessionList);
		isSelectedDialog.removeAll(sessionList);
		notifyDataSetChanged();
	}

	public void deleteDialog(Session session) {
		sessionListDialog.remove(session);
		isSelectedDialog.remove(session);
		notifyDataSetChanged();
	}

	/**
	 * Removes the selected sessions from the list first, then empties the selection, so no removed
	 * session stays marked.
	 */
	public void deleteDialogs() {
		sessionListDialog.removeAll(isSelectedDialog);
		isSelectedDialog.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than throwing.
		return sessionListDialog == null ? 0 : sessionListDialog.size();
	}

	@Override
	public Object getItem(int position) {
		return sessionListDialog.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isSelected(int position) {
		// True when the shared selection holds the session at this position.
		return isSelectedDialog.contains(sessionListDialog.get(position));
	}

	/**
	 * Looks up each row view once and stores the holder as the view's tag, so getView can reuse it
	 * for recycled rows.
	 */
	public void sessionCreateHolder(View view, DialogViewHolder viewHolder) {
		viewHolder.checkBox = (CheckBox) view.findViewById(R.id.unselectedit);
		viewHolder.imageFromPhone = (ImageView) view.findViewById(R.id.imageFromPhone);
		viewHolder.textContent = (TextView) view.findViewById(R.id.textContent);
		viewHolder.textDate = (TextView) view.findViewById(R.id.textDate);
		viewHolder.textName = (TextView) view.findViewById(R.id.textName);
		viewHolder.textSessionListItemMessageCount = (TextView) view
				.findViewById(R.id.textSessionListItemMessageCount);
		viewHolder.textSessionListItemDraftInd = (TextView) view
				.findViewById(R.id.textSessionListItemDraftInd);
		viewHolder.personTitle = (HeadImageView) view.findViewById(com.jh.common.test.R.id.common_app_head_view);

		view.setTag(viewHolder);
	}

	public void initCheckBox(DialogViewHolder viewHolder, int position) {
		switch (messageType) {
		case 0:
			viewHolder.checkBox.setVisibility(View.GONE);
			break;
		case 1:
			viewHolder.checkBox.setVisibility(View.GONE);
			break;
		case 2:
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setChecked(isSelected(position));

			break;
		case 9:
			viewHolder.checkBox.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DialogViewHolder viewHolder = null;
		View view = convertView;
		if (view == null) {
			// A new row gets a fresh holder; a recycled row reads it back from its tag.
			view = inflater.inflate(R.layout.talklistitem, null);
			viewHolder = new DialogViewHolder();
			sessionCreateHolder(view, viewHolder);
		} else {
			viewHolder = (DialogViewHolder) view.getTag();
		}

		initCheckBox(viewHolder, position);

		Session session = sessionListDialog.get(position);
		String sessionName = session.getSessionName();
		List<String> numberList = session.getNumberList();
		Long date = session.getDate();
		String body = session.getSessionBody();
		String messgeContent = "";
		if (!TextUtils.isEmpty(body)) {
			messgeContent = NumberUtil.checkUrlAmdGetType(body);
		}

		// The span is rebuilt on every bind from the URL-checked body and stored on the session;
		// an empty body yields a span built from "".
		sessionListDialog.get(position).setContentSpan(
				ExpressionUtil.getExpressionString(context, messgeContent));
		if (session.isSmsSession()) {
			viewHolder.imageFromPhone.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(sessionListDialog.get(position)
					.getSessionBody())) {
				// Falls back to the plain URL-checked text when no span was produced.
				if (sessionListDialog.get(position).getContentSpan() != null)
					viewHolder.textContent
							.setText(sessionListDialog.get(position)
									.getContentSpan());
				else
					viewHolder.textContent.setText(messgeContent);
			} else {
				viewHolder.textContent.setText("");
			}

			if (session.isDraft()) {
				viewHolder.textSessionListItemDraftInd.setVisibility(View.VISIBLE);
			} else {
				viewHolder.textSessionListItemDraftInd.setVisibility(View.GONE);
			}

		} else {
			viewHolder.imageFromPhone.setVisibility(View.VISIBLE);

			viewHolder.textSessionListItemDraftInd.setVisibility(View.GONE);
			int callType = session.getCallType();
			if (callType == CallLog.Calls.INCOMING_TYPE) {
				viewHolder.imageFromPhone
						.setImageResource(R.drawable.message_call_incomeing);
			} else if (callType == CallLog.Calls.MISSED_TYPE) {
				viewHolder.imageFromPhone
						.setImageResource(R.drawable.message_call_missing);
			} else if (callType == CallLog.Calls.OUTGOING_TYPE) {
				viewHolder.imageFromPhone
						.setImageResource(R.drawable.message_call_outgoing);
			}

			// Call sessions show the first number; an empty number list throws here.
			viewHolder.textContent.setText(sessionListDialog.get(position)
					.getNumberList().get(0));
		}

		// With no name, the numbers joined by commas are shown and written back to the session, so
		// later binds find a name.
		if (TextUtils.isEmpty(sessionName)) {
			viewHolder.textName.setText(getNumberSessionName(numberList));
			sessionListDialog.get(position).setSessionName(
					getNumberSessionName(numberList));
		} else {
			viewHolder.textName.setText(sessionName);
		}

		setMessageDisplay(session, viewHolder);

		// Head images load only while the list is not scrolling; otherwise the generic head is
		// shown with no text.
		if (!scorllState) {
			setPresonTitle(session, viewHolder);
		} else {
			viewHolder.personTitle.setDefaultResId(R.drawable.common_head_view);
			viewHolder.personTitle.setDefaultContent(null);
		}

		dateUtil.setOldTime(date);
		AppLog.v("草稿日期----------", date.toString());
		viewHolder.textDate.setText(dateUtil.getShowTime());
		return view;
	}

	/**
	 * 用逗号拼接号码成为会话名称
	 * 
	 * @param numbers
	 * @return
	 */
	public String getNumberSessionName(List<String> numbers) {
		// Appends each number with a trailing comma, then cuts the last character. For example,
		// ["123", "456"] builds "123,456," and returns "123,456"; an empty list returns "".
		StringBuffer stringBuffer = new StringBuffer();
		for (String number : numbers) {
			stringBuffer.append(number).append(",");
		}
		int length = stringBuffer.toString().length();
		if (length == 0) {
			return "";
		}
		return stringBuffer.toString().substring(0, length - 1);
	}

	public void setMessageDisplay(Session session, DialogViewHolder viewHolder) {
		int messageSum = session.getMessageSum();
		// A count is shown only above 1; for example, 3 messages display "(3)".
		if (messageSum > 1) {
			viewHolder.textSessionListItemMessageCount.setVisibility(View.VISIBLE);
			viewHolder.textSessionListItemMessageCount.setText("(" + messageSum + ")");
		} else {
			viewHolder.textSessionListItemMessageCount.setVisibility(View.GONE);
		}

		// Read and unread sessions differ only in name color.
		if (session.isReaded()) {
			viewHolder.textName.setTextColor(context.getResources().getColor(
					R.color.session_list_item_name_text_color));
		} else {
			viewHolder.textName.setTextColor(context.getResources().getColor(
					R.color.session_list_item_name_text_color_unread));
		}
	}

	public void setPresonTitle(Session session, DialogViewHolder viewHolder) {
		List<String> numberList = session.getNumberList();
		String sessionName = session.getSessionName();
		// More than one number gives the group image with no text. Exactly one number gives the
		// common head with the session name, and a photo is requested only when there is exactly
		// one contact id. With no numbers the head is left as it was.
		if (numberList.size() > 1 && numberList != null) {
			viewHolder.personTitle
					.setDefaultResId(R.drawable.session_group_headview);
			viewHolder.personTitle.setDefaultContent(null);
		} else if (numberList.size() == 1) {
			viewHolder.personTitle.setDefaultResId(R.drawable.common_head_view);
			viewHolder.personTitle.setDefaultContent(sessionName);

			if (session.getContactId() != null
					&& session.getContactId().size() == 1) {
				ContactHeadImage.getInstance().preparePhoto(context,
						viewHolder.personTitle, session.getContactId().get(0));
			}
		}
	}

	public static class DialogViewHolder {
		public CheckBox checkBox;
		public ImageView imageFromPhone;
		public HeadImageView personTitle;
		public TextView textContent;
		public TextView textDate;
		public TextView textName;
		public TextView textSessionListItemMessageCount;
		public TextView textSessionListItemDraftInd;
	}

}
