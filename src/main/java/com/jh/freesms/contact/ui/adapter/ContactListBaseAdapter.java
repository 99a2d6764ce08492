package com.jh.freesms.contact.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.ui.listener.ContactDeleteLongClickListener;
import com.jh.freesms.contact.ui.listener.ContactLongClickListener;
import com.jh.freesms.contact.ui.view.LetterView;
import com.jh.freesms.contact.ui.view.SelectContactView;
import com.jh.util.PinYin;

import java.util.HashMap;
import java.util.List;

/**
 * 联系人tab的列表：前面是关注的联系人，后面是按拼音排列的全部联系人，每个字母的第一个联系人上显示字母
 *
 */
public class ContactListBaseAdapter extends BaseSignListAdapter {

	private LetterView letterView;

	/** 列表开头关注的联系人个数 */
	private int favorCount;

	public ContactListBaseAdapter(Context context, LetterView letterView, List<ContactShowEntity> contacts,
			SelectContactView.SelectContactType type, ContactLongClickListener.DeleteFlushListener deleteListener) {
		super(context, contacts, type);
		this.letterView = letterView;
		onLongClickListener = new ContactDeleteLongClickListener(context, this, deleteListener);
	}

	public void resetData(List<ContactShowEntity> contacts) {
		setListData(contacts);
		// 列表换了，字母索引按新的列表重新计算
		letterView.setItems(contacts);
		letterView.refreshAlpha();
	}

	public void setFavorCount(int favorCount) {
		this.favorCount = favorCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		TextView alpha = (TextView) row.findViewById(R.id.contact_item_alpha);
		showAlpha(position, contactLists.get(position), alpha);
		return row;
	}

	/**
	 * 第一个关注的联系人上显示"关注"，每个字母的第一个联系人上显示字母
	 */
	private void showAlpha(int position, ContactShowEntity contact, TextView alpha) {
		if (favorCount > 0) {
			if (position == 0) {
				alpha.setVisibility(View.VISIBLE);
				alpha.setText("关注");
				return;
			} else if (position < favorCount) {
				alpha.setVisibility(View.GONE);
				return;
			}
		}
		String title = PinYin.getAlphaFromPinYin(contact.getPinYinName());
		HashMap<String, Integer> alphaIndexer = letterView.getAlphaIndexer();
		Integer alphaIndex = alphaIndexer.get(title);
		if (alphaIndex != null && alphaIndex.intValue() == position) {
			alpha.setVisibility(View.VISIBLE);
			alpha.setText(title);
		} else {
			alpha.setVisibility(View.GONE);
		}
	}

}
