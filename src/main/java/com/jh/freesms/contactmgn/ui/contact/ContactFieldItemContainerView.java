/*
 * Builds the editable block for one multi-valued contact field kind: a header with a title and an
 * add button, followed by one ContactFieldItemView row per value. Each row attaches its own layout
 * to this block's layout, then the block records it in itemViewList, so the list and the on-screen
 * rows stay in step. Every add or remove asks the activity's second area view to restyle the
 * header of the last visible container. getItemNames lazily builds a name list shared by all rows,
 * and rows may add custom names to it. createContactFieldEntities asks each row in order to write
 * its value into the contact, stopping at the first row that fails.
 */
package com.jh.freesms.contactmgn.ui.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactEntity;
import com.jh.freesms.contact.model.ContactFieldEntity;
import com.jh.freesms.contact.model.ContactFieldEnum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 联系人属性容器视图，可容纳多个联系人属性。
 * 
 * 
 */
public class ContactFieldItemContainerView extends ContactFieldView {

	/** 容纳的联系人属性视图对象 */
	protected List<ContactFieldItemView> itemViewList = new ArrayList<ContactFieldItemView>();

	/** 容器头部 */
	protected RelativeLayout headView;

	/** 联系人对象 */
	protected ContactEntity contactEntity;

	/** 可用的字段名称，eg.手机、家庭、公司 */
	private List<String> itemNames;

	public ContactFieldItemContainerView(BaseEditContactActivity activity,
			ContactFieldEnum contactFieldEnum) {
		super(activity, contactFieldEnum);
		contactEntity = activity.getContactEntity();
		// The phone kind inflates its own layout, and every other kind shares a second one; both
		// must contain the header, title and add-button ids looked up below.
		if (contactFieldEnum == ContactFieldEnum.PHONE_FIELD) {
			fieldView = (LinearLayout) LayoutInflater.from(activity).inflate(
					R.layout.editphone_item, null);
		} else {
			fieldView = (LinearLayout) LayoutInflater.from(activity).inflate(
					R.layout.editphonereg, null);
		}
		headView = (RelativeLayout) fieldView
				.findViewById(R.id.contact_field_container_head_view);
		TextView titleTextView = (TextView) fieldView
				.findViewById(R.id.txtphonename);
		titleTextView.setText(contactFieldEnum.getUiDisplayText());

		// 给添加按钮添加添加属性事件
		ImageButton addBtn = (ImageButton) fieldView
				.findViewById(R.id.imgphone);
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null entity makes a blank row named with the kind's first default name.
				addItemView(null);
			}

		});
		// Runs last because the rows attach themselves to fieldView, which must already be
		// inflated.
		initItemView();
	}

	/**
	 * 初始化联系人属性项视图
	 */
	protected void initItemView() {
		List<ContactFieldEntity> fields = contactEntity.getFields(this.contactFieldEnum);
		// Existing values give one row each and show the block; with no values, kinds marked
		// default-display get one blank row, and all other kinds start hidden.
		if(fields != null && fields.size() != 0){
			for (ContactFieldEntity fieldEntity : fields) {
				addItemView(fieldEntity);
			}
			super.show();
		}else if(this.contactFieldEnum.isDefaultDisplay()){
			addItemView(null);
		}else{
			super.hide();
		}
	}

	/**
	 * 设置头部方角
	 */
	public void setHeadFangJiao() {
		headView.setBackgroundResource(R.drawable.newctgraybg);
	}

	/**
	 * 设置头部圆角
	 */
	public void setHeadYuanJiao() {
		headView.setBackgroundResource(R.drawable.mybottombg);
	}

	/** 添加一项 */
	public void addItemView(ContactFieldEntity fieldEntity) {
		ContactFieldItemView itemView = new ContactFieldItemView(activity, this,
				fieldEntity);
		// The row is listed only after its constructor returns, so while that constructor runs,
		// hasItem still reflects the earlier rows.
		itemViewList.add(itemView);
		// Restyling is skipped when the activity has no second area view to return.
		if(getActivity()!=null&&getActivity().getSecondAreaView()!=null){
			getActivity().getSecondAreaView().setLastFieldContainerYuanJiaoHead();
		}
	}

	/** 删除一项 */
	public void removeItemView(ContactFieldItemView itemView) {
		// Removing from the list first makes hasItem report the new count when the headers are
		// restyled.
		itemViewList.remove(itemView);
		getActivity().getSecondAreaView().setLastFieldContainerYuanJiaoHead();
	}

	public BaseEditContactActivity getActivity() {
		return activity;
	}

	public LinearLayout getContainerView() {
		return fieldView;
	}

	public boolean hasItem() {
		return this.itemViewList.size() > 0;
	}

	public ContactFieldEnum getContactFieldEnum() {
		return contactFieldEnum;
	}

	/**
	 * Copies the enum's default names into a list of its own, so custom names added later leave
	 * the enum's array unchanged; addItemName and removeItemName use this field directly and need
	 * this method to have run first.
	 */
	public List<String> getItemNames() {
		if (this.itemNames == null) {
			this.itemNames = new ArrayList<String>(
					contactFieldEnum.getDefaultItemNames().length);
			for (String itemName : contactFieldEnum.getDefaultItemNames()) {
				itemNames.add(itemName);
			}
		}
		return itemNames;
	}

	public boolean addItemName(String itemName) {
		boolean added = true;
		// A duplicate name is refused with false; a new name goes just before the last entry, so
		// [a, b, c] plus x becomes [a, b, x, c]; this needs a non-empty list.
		if (itemNames.contains(itemName)) {
			added = false;
		} else {
			// 插入倒数第二的位置
			itemNames.add(itemNames.size() - 1, itemName);
		}
		return added;
	}

	public void removeItemName(String itemName) {
		itemNames.remove(itemName);
	}

	public ContactEntity getContactEntity() {
		return contactEntity;
	}

	public boolean createContactFieldEntities() {
		boolean pass = true;
		// A hidden block adds no entities and counts as passing.
		if(this.isShow()){
			for (ContactFieldItemView view : this.itemViewList) {
				if (!view.createContactFieldEntity()) {
					pass = false;
					break;
				}
			}
		}
		return pass;
	}
	
	public void constractContactForSunsing(){
		for (ContactFieldItemView view : this.itemViewList) {
			view.constractContactForSunsing();
		}
	}
	
	@Override
	public void show(ContactFieldEnum field) {
		super.show(field);
		// Showing this kind again when all its rows were deleted brings back one blank row.
		if(field == this.contactFieldEnum && !this.hasItem()){
			this.addItemView(null);
		}
	}
}
