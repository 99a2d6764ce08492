/*
 * Handles taps on creation-time group headers in an expandable list. A tap on the last group loads
 * the contacts whose creation time is unknown into ContactBook and then refreshes the adapter.
 * groupPosition comes from GroupOnClickListener and is read after super.onClick has run.
 */
package com.jh.freesms.contact.ui.listener;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.ui.adapter.CreateContactBaseAdapter;
import com.jh.freesms.contact.utils.MyAsyncTask;

import java.util.List;

/**
 * 
 *  创建时间
 * 
 */
public class CreateTimeTabOnclickListener extends GroupOnClickListener {

	private ContactBook contactBook;

	private CreateContactBaseAdapter createListBaseAdapter;

	public CreateTimeTabOnclickListener(ExpandableListView listActivity,
			CreateContactBaseAdapter createListBaseAdapter) {
		super(listActivity);
		this.createListBaseAdapter = createListBaseAdapter;
		contactBook = ContactBook.getInstance();
	}

	@Override
	public void onClick(final View v) {
		super.onClick(v);
		final Context context = v.getContext();

		// 如果已经到最后一个分组了 说明要开始加载不知道创建时间的联系人
		if (groupPosition == contactBook.getCreateContactTimes().size() - 1) {

			// 如果不值存在一个时间就从第二个开始加载
			List<ContactShowEntity> notKownCreateTimeGroup = (List<ContactShowEntity>) contactBook
					.getCreatContactMpas().get(
							contactBook.getNotKownCreateTime());
			// No list yet: load starting from the first time. If a list exists, it reloads only
			// when there is a single time group; otherwise nothing happens.
			if (notKownCreateTimeGroup == null) {
				loadNotCreateTimeContactInfos(context, false);
			} else {
				//表示只有一个时间
				if (contactBook.getCreateContactTimes().size() == 1)
					loadNotCreateTimeContactInfos(context, true);

			}

		}

	}

	/**
	 * 
	 * 加载不知道创建时间的联系人
	 * 
	 * @param context
	 */
	public void loadNotCreateTimeContactInfos(final Context context,
			final boolean isOneCreateTimeGroup) {
		// doInBackground picks the ContactBook loader by the flag; onPostExecute then refreshes
		// the adapter.
		new MyAsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				if (!isOneCreateTimeGroup) {
					contactBook
							.getNotCreatTimeContactsByFirstCreateTime(context);
				} else {
					contactBook.getNotCreatTimeContactsByOneCreateTime(context);
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				createListBaseAdapter.notifyDataSetChanged();
			}

		}.execute();
	}

}
