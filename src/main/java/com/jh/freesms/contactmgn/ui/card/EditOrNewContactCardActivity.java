package com.jh.freesms.contactmgn.ui.card;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseTask;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.headview.HeadImageView;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.model.ContactEntity;
import com.jh.freesms.contact.model.ContactFieldEntity;
import com.jh.freesms.contact.model.ContactFieldEnum;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contactmgn.ui.contact.ContactNameArrayAdapter;

import java.util.List;

/**
 * 查看收到的联系人名片，保存为新联系人或合并到已有的联系人
 */
public class EditOrNewContactCardActivity extends BaseCollectActivity implements View.OnClickListener {

	public static final String CARD_DETAILES = "detailes";

	private ContactCardBean cardBean;

	/** 名片转成的联系人 */
	private ContactEntity cardContact;

	/** 要合并到的联系人ID */
	private String mergeContactId;

	/** 通讯录中的联系人，用于按姓名选择合并对象 */
	private List<ContactShowEntity> contacts;

	private TextView mergeContactTextView;
	private AutoCompleteTextView mergeNameTextView;
	private Button mergeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_or_new_contact_card);
		Intent intent = getIntent();
		if (intent != null) {
			cardBean = (ContactCardBean) intent.getSerializableExtra(CARD_DETAILES);
		}
		if (cardBean == null) {
			showToast("名片加载失败");
			finish();
			return;
		}
		cardContact = toContactEntity(cardBean);
		initView();
		loadContacts();
	}

	private void initView() {
		findViewById(R.id.card_back).setOnClickListener(this);
		findViewById(R.id.card_save_new).setOnClickListener(this);
		mergeButton = (Button) findViewById(R.id.card_merge);
		mergeButton.setOnClickListener(this);
		mergeButton.setEnabled(false);
		mergeContactTextView = (TextView) findViewById(R.id.card_merge_contact);
		mergeNameTextView = (AutoCompleteTextView) findViewById(R.id.card_merge_name);

		HeadImageView headView = (HeadImageView) findViewById(R.id.card_head);
		headView.setDefaultContent(cardBean.getName());
		byte[] head = cardBean.getHeadthumbByteArray();
		if (head != null && head.length > 0) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(head, 0, head.length);
			if (bitmap != null) {
				headView.setHeadImageBitmap(bitmap);
			}
		}
		((TextView) findViewById(R.id.card_name)).setText(cardBean.getName());
		((TextView) findViewById(R.id.card_company)).setText(cardBean.getCompany());
		((TextView) findViewById(R.id.card_duty)).setText(cardBean.getDuty());

		LinearLayout fieldsLayout = (LinearLayout) findViewById(R.id.card_fields);
		addFieldViews(fieldsLayout, cardBean.getPhones());
		addFieldViews(fieldsLayout, cardBean.getMails());
		addFieldViews(fieldsLayout, cardBean.getIms());
		addFieldViews(fieldsLayout, cardBean.getAddress());
		if (!TextUtils.isEmpty(cardBean.getHometown())) {
			addFieldView(fieldsLayout, ContactFieldEnum.HOMETOWN_FIELD.getUiDisplayText(), cardBean.getHometown());
		}

		mergeNameTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setMergeContact(view.getTag().toString());
			}
		});
	}

	private void addFieldViews(LinearLayout fieldsLayout, List<ContactFieldEntity> fields) {
		if (fields != null) {
			for (ContactFieldEntity field : fields) {
				if (!TextUtils.isEmpty(field.getFieldValue())) {
					addFieldView(fieldsLayout, field.getFieldName(), field.getFieldValue());
				}
			}
		}
	}

	private void addFieldView(LinearLayout fieldsLayout, String name, String value) {
		TextView fieldView = new TextView(this);
		if (TextUtils.isEmpty(name)) {
			fieldView.setText(value);
		} else {
			fieldView.setText(name + "：" + value);
		}
		fieldsLayout.addView(fieldView);
	}

	/**
	 * 加载通讯录：找出与名片同名同号码的联系人作为默认合并对象，并提供按姓名选择联系人
	 */
	private void loadContacts() {
		BaseTask task = new BaseTask() {

			private String sameContactId;

			@Override
			public void doTask() throws JHException {
				ContactBook contactBook = ContactBook.getInstance();
				sameContactId = contactBook.isMyContact(cardContact.getName(),
						cardContact.getFields(ContactFieldEnum.PHONE_FIELD));
				contacts = contactBook.getAllContactShowEntitiesCopyForSearch();
			}

			@Override
			public void success() {
				super.success();
				if (isFinishing()) {
					return;
				}
				mergeNameTextView.setAdapter(new ContactNameArrayAdapter(
						EditOrNewContactCardActivity.this, R.layout.autolistview_item,
						contacts, mergeNameTextView));
				if (sameContactId != null) {
					setMergeContact(sameContactId);
				}
			}
		};
		excuteTask(task);
	}

	private void setMergeContact(String contactId) {
		String name = "";
		if (contacts != null) {
			for (ContactShowEntity contact : contacts) {
				if (contact.getContactId().equals(contactId)) {
					name = contact.getName();
					break;
				}
			}
		}
		mergeContactId = contactId;
		mergeButton.setEnabled(true);
		mergeContactTextView.setText("合并到：" + name);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.card_back:
			finish();
			break;
		case R.id.card_save_new:
			saveContact(null);
			break;
		case R.id.card_merge:
			if (mergeContactId != null) {
				saveContact(mergeContactId);
			}
			break;
		}
	}

	/**
	 * 保存名片
	 * 
	 * @param contactId 为空时保存为新联系人，否则合并到该联系人
	 */
	private void saveContact(final String contactId) {
		BaseActivityTask task = new BaseActivityTask(this, "正在保存...") {

			private boolean result;

			@Override
			public void doTask() throws JHException {
				ContactBook contactBook = ContactBook.getInstance();
				if (contactId == null) {
					result = contactBook.addContact(EditOrNewContactCardActivity.this,
							toContactEntity(cardBean), null);
				} else {
					result = contactBook.saveMyMederContact(EditOrNewContactCardActivity.this,
							contactId, toContactEntity(cardBean));
				}
				if (!result) {
					throw new JHException("保存失败");
				}
			}

			@Override
			public void success() {
				super.success();
				showToast("保存成功");
				finish();
			}
		};
		excuteTask(task);
	}

	/**
	 * 名片转成联系人，每次保存都重新生成（保存时会写入联系人ID）
	 */
	private ContactEntity toContactEntity(ContactCardBean card) {
		ContactEntity entity = new ContactEntity();
		entity.setName(card.getName());
		entity.setCompany(card.getCompany());
		entity.setDuty(card.getDuty());
		entity.setHomeTown(card.getHometown());
		entity.setByteHeadthumb(card.getHeadthumbByteArray());
		addFields(entity, ContactFieldEnum.PHONE_FIELD, card.getPhones());
		addFields(entity, ContactFieldEnum.MAIL_FIELD, card.getMails());
		addFields(entity, ContactFieldEnum.IM_FIELD, card.getIms());
		addFields(entity, ContactFieldEnum.ADDRESS_FIELD, card.getAddress());
		return entity;
	}

	private void addFields(ContactEntity entity, ContactFieldEnum fieldType, List<ContactFieldEntity> fields) {
		if (fields != null) {
			for (ContactFieldEntity field : fields) {
				if (!TextUtils.isEmpty(field.getFieldValue())) {
					String fieldName = field.getFieldName();
					if (TextUtils.isEmpty(fieldName)) {
						fieldName = fieldType.getFirstItemName();
					}
					entity.addContactFieldEntity(new ContactFieldEntity(null, fieldType,
							field.getFieldValue(), fieldName));
				}
			}
		}
	}

}
