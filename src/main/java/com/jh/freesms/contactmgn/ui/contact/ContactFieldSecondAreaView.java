/*
 * Builds the secondary section of the contact edit screen. It holds four item containers (phone,
 * mail, IM, address) inserted at the top of the section, a company view, and the inner
 * OtherFieldView for birthday, hometown and relation. show and hide pass the requested field kind
 * to every part, and each part acts only on its own kind. After visibility changes,
 * setLastFieldContainerYuanJiaoHead picks square or round headers for the non-phone containers.
 * createContactEntity writes the edited values into the activity's shared ContactEntity, stopping
 * at the first container that fails validation, and writes company and other fields only when all
 * containers pass.
 */
package com.jh.freesms.contactmgn.ui.contact;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactEntity;
import com.jh.freesms.contact.model.ContactFieldEnum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 联系人二级字段区域视图
 * 
 * 
 */
public class ContactFieldSecondAreaView {

	/** 联系人视图主界面 */
	private BaseEditContactActivity activity;

	/** 联系人视图二级区域容器对象 */
	private LinearLayout view;

	/** 联系人对象 */
	private ContactEntity contactEntity;

	/** 联系人属性容器视图表 */
	private List<ContactFieldItemContainerView> fieldContainerList = new ArrayList<ContactFieldItemContainerView>();

	/** 手机字段容器对象 */
	private ContactFieldItemContainerView phoneFieldContainer;

	/** 邮箱字段容器对象 */
	private ContactFieldItemContainerView mailFieldContainer;

	/** 网络ID字段容器对象 */
	private ContactFieldItemContainerView imFieldContainer;

	/** 网址字段容器对象 */
	private ContactFieldItemContainerView addressFieldContainer;

	/** 公司字段视图对象 */
	private CompanyFieldView companyView;

	/** 其它字段视图对象 */
	private OtherFieldView otherFieldView;

	/**
	 * 构造函数
	 * 
	 * @param activityLayout
	 *            二级字段区域顶层布局，一般为当前Activity的布局对象，通过findViewById可以获取当前Activity中对应布局组件对象
	 */
	public ContactFieldSecondAreaView(BaseEditContactActivity activity,
			View activityLayout) {
		this.activity = activity;
		this.contactEntity = activity.getContactEntity();
		// The section layout is looked up in the activity layout, and the company and other-field
		// views are found inside it below.
		view = (LinearLayout) activityLayout.findViewById(R.id.myeditsecond);
		// 添加手机属性字段视图对象,加在索引0的位置
		phoneFieldContainer = new ContactFieldItemContainerView(activity,
				ContactFieldEnum.PHONE_FIELD);
		// Indexes 0 to 3 put the four containers in this fixed order ahead of the layout's own
		// children; the list order matches, and the header logic relies on it.
		view.addView(phoneFieldContainer.getContainerView(), 0);
		fieldContainerList.add(phoneFieldContainer);

		// 添加邮箱属性字段视图对象
		mailFieldContainer = new ContactFieldItemContainerView(activity,
				ContactFieldEnum.MAIL_FIELD);
		view.addView(mailFieldContainer.getContainerView(), 1);
		fieldContainerList.add(mailFieldContainer);

		// 添加网络ID属性字段视图对象
		imFieldContainer = new ContactFieldItemContainerView(activity,
				ContactFieldEnum.IM_FIELD);
		view.addView(imFieldContainer.getContainerView(), 2);
		fieldContainerList.add(imFieldContainer);

		// 添加网址属性字段视图对象
		addressFieldContainer = new ContactFieldItemContainerView(activity,
				ContactFieldEnum.ADDRESS_FIELD);
		view.addView(addressFieldContainer.getContainerView(), 3);
		fieldContainerList.add(addressFieldContainer);

		// 添加公司字段视图对象
		LinearLayout companyViewContainer = (LinearLayout) view
				.findViewById(R.id.lycompany);
		companyView = new CompanyFieldView(activity, companyViewContainer);
		// The company view is always shown at construction, and its current values are written
		// into contactEntity at once.
		companyView.show();
		companyView.createContactEntity();

		// 添加其他字段视图对象
		otherFieldView = new OtherFieldView();
	}

	/**
	 * 设置最后一个显示字段容器视图的头部为圆角头部
	 */
	public void setLastFieldContainerYuanJiaoHead() {
		// When the company or other section is visible, every non-phone container gets a square
		// header. Otherwise only the last visible non-phone container is restyled: square if it
		// has rows, round if empty. For example, with mail showing rows and IM and address hidden,
		// the scan skips index 3 and 2 and squares mail's header.
		boolean otherHasVisible = otherFieldView.isShow()
				|| companyView.isShow();
		if (!otherHasVisible) {
			// 其他字段视图和公司字段没有可见的则进行处理
			for (int i = fieldContainerList.size() - 1; i > 0; i--) {
				ContactFieldItemContainerView fieldContainer = fieldContainerList
						.get(i);
				if (fieldContainer.getContactFieldEnum() == ContactFieldEnum.PHONE_FIELD) {
					continue;
				} else if (fieldContainer.isShow()) {
					if (fieldContainer.hasItem()) {
						// 如果当前容器包含有属性项，则设置方角头部，否则设置圆角头部
						fieldContainer.setHeadFangJiao();
					} else {
						fieldContainer.setHeadYuanJiao();
					}
					break;
				}
			}
		} else {
			// 如果有则其他字段视图或公司字段视图可见，则其他容器方角头部
			for (ContactFieldItemContainerView fieldContainer : this.fieldContainerList) {
				if (fieldContainer.getContactFieldEnum() != ContactFieldEnum.PHONE_FIELD) {
					fieldContainer.setHeadFangJiao();
				}
			}
		}
	}

	/**
	 * 获取公司字段视图
	 * 
	 * @return 返回公司字段视图
	 */
	public CompanyFieldView getCompanyFieldView() {
		return companyView;
	}

	public void setOnDutyChangeListener(DutyChangeListener dutyChangeListener) {
		this.companyView.setOnDutyChangeListener(dutyChangeListener);
		// The listener is called once right away, so the caller matches the current company state
		// without waiting for a change.
		dutyChangeListener.onDutyChange();
	}

	/** 组装联系人对象数据 */
	public boolean createContactEntity() {
		// If a container fails, entities already appended by earlier containers stay in
		// contactEntity, and company and other fields are not written.
		boolean pass = true;
		for (ContactFieldItemContainerView view : fieldContainerList) {
			if(!view.createContactFieldEntities()){
				pass = false;
				break;
			}
		}
		if(pass){
			companyView.createContactEntity();
			otherFieldView.createContactEntity();
		}
		return pass;
	}

	public void constractContactForSunsing(){
		// Writes every part with no validation and no early stop.
		for (ContactFieldItemContainerView view : fieldContainerList) {
			view.constractContactForSunsing();
		}
		companyView.createContactEntity();
		otherFieldView.createContactEntity();
	}
	
	/**
	 * 显示指定联系人字段视图
	 * 
	 * @param field
	 *            需要显示的字段
	 */
	public void show(ContactFieldEnum field) {
		if (field == ContactFieldEnum.COMPANY_FIELD) {
			companyView.show();
		}
		// Every part receives the kind, and parts that do not own it ignore it, so a single call
		// reveals just the requested field.
		otherFieldView.show(field);
		for (ContactFieldItemContainerView containerView : this.fieldContainerList) {
			containerView.show(field);
		}
	}

	/**
	 * 隐藏指定联系人字段视图
	 * 
	 * @param field
	 *            需要隐藏的字段
	 */
	public void hide(ContactFieldEnum field) {
		otherFieldView.hide(field);
		for (ContactFieldItemContainerView containerView : this.fieldContainerList) {
			containerView.hide(field);
		}
	}

	/**
	 * 其他字段视图，包括:生日,籍贯,称呼
	 * 
	 * 
	 */
	private class OtherFieldView {

		/**
		 * Set by loadbirday before the dialog opens; the date listener then reuses it to build the
		 * chosen date.
		 */
		private Calendar cal = null;

		private LinearLayout otherItemLayout;

		// 生日相关组件
		private ContactFieldView birthdayView;
		private TextView edtbirthdayname;
		private ImageButton birthdayDelImg;

		// 籍贯相关组件
		private ContactFieldView hometownView;
		private EditText edthometownname;
		private ImageButton hometownDelImg;

		// 称呼相关组件
		/**
		 * 称呼属性字段视图对象 
		 * 注意：仅在ContactDetailAndEditActivity中创建
		 */
		private ContactFieldView relationView;
		/** 称呼属性字段的EditText组件 */
		private EditText edtrelationname;
		/** 称呼删除按钮 */
		private ImageButton relationDelImg;

		public OtherFieldView() {
			otherItemLayout = (LinearLayout) view
					.findViewById(R.id.linearotheritem);
			birthdayView = new ContactFieldView(activity,
					ContactFieldEnum.BIRTHDAY_FIELD, (LinearLayout) view
							.findViewById(R.id.lybirthday));
			hometownView = new ContactFieldView(activity,
					ContactFieldEnum.HOMETOWN_FIELD, (LinearLayout) view
							.findViewById(R.id.lyhometown));
			// The relation view exists only in ContactDetailAndEditActivity, so relationView may
			// be null, and every null check on it below handles the other screens.
			if (activity instanceof ContactDetailAndEditActivity) {
				relationView = new ContactFieldView(activity,
						ContactFieldEnum.RELATION_FIELD, (LinearLayout) view
								.findViewById(R.id.lyrelation));
			}

			edtbirthdayname = (TextView) view.findViewById(R.id.edtbirthdayname);
			edtbirthdayname.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadbirday();

				}

			});

			birthdayDelImg = (ImageButton) view.findViewById(R.id.detbirthdayimg);
			birthdayDelImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					edtbirthdayname.setText("");
					birthdayView.hide();
					hideWhenNone();
				}

			});
			edthometownname = (EditText) view.findViewById(R.id.edthometownname);

			hometownDelImg = (ImageButton) view.findViewById(R.id.dethometownimg);
			hometownDelImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					edthometownname.setText("");
					hometownView.hide();
					hideWhenNone();
				}

			});

			// 布局中有称呼组件时才处理称呼
			edtrelationname = (EditText) view.findViewById(R.id.edtrelationname);
			// The relation delete button and its initial value are wired only when the layout has
			// a relation text field.
			if (edtrelationname != null) {
				relationDelImg = (ImageButton) view.findViewById(R.id.detrelationimg);
				relationDelImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						edtrelationname.setText("");
						relationView.hide();
						hideWhenNone();
					}
				});
				if (!TextUtils.isEmpty(contactEntity.getRelation())
						&& relationView != null) {
					relationView.show();
					showWhenHas();
					edtrelationname.setText(contactEntity.getRelation());
				}
			}
			// Each stored value shows its field and fills the text, and showWhenHas then reveals
			// the shared wrapper layout.
			if (!TextUtils.isEmpty(contactEntity.getBirthday())) {
				birthdayView.show();
				showWhenHas();
				edtbirthdayname.setText(contactEntity.getBirthday());
			}
			if (!TextUtils.isEmpty(contactEntity.getHomeTown())) {
				hometownView.show();
				showWhenHas();
				edthometownname.setText(contactEntity.getHomeTown());
			}
		}

		private void show(ContactFieldEnum field) {
			if (field == ContactFieldEnum.BIRTHDAY_FIELD) {
				birthdayView.show();
				otherItemLayout.setVisibility(View.VISIBLE);
			} else if (field == ContactFieldEnum.HOMETOWN_FIELD) {
				hometownView.show();
				otherItemLayout.setVisibility(View.VISIBLE);
			} else if (field == ContactFieldEnum.RELATION_FIELD) {
				relationView.show();
				otherItemLayout.setVisibility(View.VISIBLE);
			}
			// Any change here can alter which section is last visible, so the container headers
			// are restyled.
			setLastFieldContainerYuanJiaoHead();
		}

		private void hide(ContactFieldEnum field) {
			if (field == ContactFieldEnum.BIRTHDAY_FIELD) {
				birthdayView.hide();
			} else if (field == ContactFieldEnum.HOMETOWN_FIELD) {
				hometownView.hide();
			} else if (field == ContactFieldEnum.RELATION_FIELD) {
				relationView.hide();
			}
			hideWhenNone();
		}

		/**
		 * 如果所有其它字段都不显示，则隐藏其它字段容器
		 * 
		 */
		private void hideWhenNone() {
			// The wrapper is hidden only when birthday, hometown and relation are all hidden; a
			// missing relation view counts as hidden.
			boolean hasVisible = this.birthdayView.isShow()
					|| this.hometownView.isShow();
			if (!hasVisible
					&& (this.relationView == null || !this.relationView.isShow())) {
				otherItemLayout.setVisibility(View.GONE);
			}
			setLastFieldContainerYuanJiaoHead();
		}

		private void showWhenHas() {
			if (this.birthdayView.isShow() || this.hometownView.isShow()
					|| (this.relationView != null && this.relationView.isShow())) {
				otherItemLayout.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * A stored birthday is split on '-' as year, month, day; the month is lowered by one
		 * because DatePickerDialog months start at 0, so "1990-05-17" opens at 1990, 4, 17. With
		 * no stored birthday, the dialog opens on today's date.
		 */
		private void loadbirday() {
			int year, month, day;
			cal = Calendar.getInstance();
			if (contactEntity != null) {
				String day1 = contactEntity.getBirthday();
				if (day1 != null && !day1.equals("")) {
					String[] array = day1.split("-");
					new DatePickerDialog(activity, mDateSetListener,
							Integer.valueOf(array[0]).intValue(), Integer
									.valueOf(array[1]).intValue() - 1,
							Integer.valueOf(array[2]).intValue()).show();
					return;
				}
			}
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
			new DatePickerDialog(activity, mDateSetListener, year, month, day).show();
		}

		private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The picked date is formatted back to yyyy-MM-dd, so 1990, 4, 17 shows
				// "1990-05-17"; the contact itself is updated only in createContactEntity.
				cal.set(year, monthOfYear, dayOfMonth);
				SimpleDateFormat birthdaySdf = new SimpleDateFormat("yyyy-MM-dd");
				edtbirthdayname.setText(birthdaySdf.format(cal.getTime()));
			}
		};

		/**
		 * A hidden birthday becomes null, while hidden hometown and relation become an empty
		 * string; relation is written only when the layout has its text field.
		 */
		private void createContactEntity() {
			if (this.birthdayView.isShow()) {
				contactEntity.setBirthday(edtbirthdayname.getText().toString());
			} else {
				contactEntity.setBirthday(null);
			}
			if (edtrelationname != null) {
				if (this.relationView != null && this.relationView.isShow()) {
					String relation = edtrelationname.getText().toString().trim();
					if (relation != null) {
						contactEntity.setRelation(relation);
					}
				} else {
					contactEntity.setRelation("");
				}
			}
			if (this.hometownView.isShow()) {
				String hometown = edthometownname.getText().toString().trim();
				if (hometown != null) {
					contactEntity.setHomeTown(hometown);
				}
			} else {
				contactEntity.setHomeTown("");
			}
		}

		private boolean isShow() {
			// Visibility of the wrapper stands for the whole other section, and
			// setLastFieldContainerYuanJiaoHead reads it.
			return otherItemLayout.getVisibility() == View.VISIBLE;
		}
	}

	/**
	 * Registered through setOnDutyChangeListener, which passes it to the company view and calls it
	 * once right away.
	 */
	public static interface DutyChangeListener {
		void onDutyChange();
	}
}
