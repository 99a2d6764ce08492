/*
 * Shows one contact's details read-only. From this screen the user can star the contact, play its
 * recorded nickname, signature or note audio, call or text its numbers, and open the editor.
 * onCreate binds the views, reads the "ContactId" extra and runs a BaseTask that fetches the
 * ContactEntity from ContactBook; the task's success callback fills the header and calls
 * satrtLoadContactData, which reveals sections and inflates one row per phone, mail, IM, address
 * and note field. In the "other" block, a row whose running index equals the total from
 * resultListNotnullCount gets the mymembercardbg background. Star taps change the in-memory flag
 * at once, a delayed Runnable writes it to ContactBook, and result code 11 from the editor is
 * passed back to this screen's caller.
 */
package com.jh.freesms.contactmgn.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.common.app.util.ActivityManagerTool;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.headview.HeadImageView;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactEntity;
import com.jh.freesms.contact.model.ContactFieldEntity;
import com.jh.freesms.contact.model.ContactFieldEnum;
import com.jh.freesms.contact.model.GroupEntity;
import com.jh.freesms.contact.ui.listener.CallTelListener;
import com.jh.freesms.contact.ui.listener.SmsSendListener;
import com.jh.freesms.contact.utils.ContactHeadImage;
import com.jh.freesms.contactmgn.ui.contact.ContactDetailAndEditActivity;
import com.jh.freesms.contactmgn.ui.listener.AudiaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人查看界面
 */
public class LookContactActivity extends BaseCollectActivity implements
		OnClickListener {

	/**
	 * Milliseconds the collect-status write waits after the latest star tap; each tap cancels the
	 * pending write and restarts this wait.
	 */
	private static final int DELAY = 1000;

	private Button back;
	private Button btnedit;
	private TextView txtname;
	private ImageView imgstart;
	private LinearLayout lycellphonea;
	private ContactEntity mContactEntity;
	private TextView txtbirthdaynvalue;
	/**
	 * Number of phone rows already filled. initData and initphoneregData fill a row only when its
	 * list index equals this value and then advance it, so on the first load indexes 0, 1, 2 and
	 * so on each match in turn.
	 */
	private int num;
	/**
	 * These field lists are copied from the contact in satrtLoadContactData; notelist is also read
	 * by resultListNotnullCount, so it must be assigned before that count runs.
	 */
	private List<ContactFieldEntity> phonelist;
	private List<ContactFieldEntity> mailelist;
	private TextView username;
	private LinearLayout lyemaile;
	private LinearLayout lybeizhu;
	private ImageView nickNameUrlPlay;
	private ImageView signNameUrlPlay;
	private TextView txtlookchengwei;
	private TextView txtshuming;
	private TextView edtshuming;
	private TextView edtzhuwuname;
	private List<ContactFieldEntity> imlist;
	private List<ContactFieldEntity> notelist;
	private List<ContactFieldEntity> addresslist;
	private LinearLayout mylycellphoneaddress;
	private LinearLayout mylycellhometown;
	private LinearLayout mylycellphoneim;
	private HeadImageView headImagePhoto;
	private TextView companyNameEditView;
	private TextView txtgrpvalue;
	private LinearLayout laygopcontent;
	private TextView txthometownvalue;
	private TextView txtrelationvalue;
	private LinearLayout lycellphone;
	private RelativeLayout reycompanyname;
	private RelativeLayout reyzhuwu;
	private TextView txtlookchengweiname;
	private LinearLayout lyliner;
	private LinearLayout lyother;
	private RelativeLayout laylookchengwei;
	private LinearLayout mylycellphonebirthday;
	private LinearLayout mylycellrelation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lookcontact);
		// initView must follow setContentView because findViewById only finds views of the
		// inflated layout, and every later step uses the fields it sets.
		initView();
		txtname.setText("查看详情");
		Intent intent = getIntent();
		if (intent != null) {
			final String contactId = intent.getStringExtra("ContactId");
			// With no "ContactId" extra nothing is loaded and the screen keeps the layout's
			// default content, though the listeners are still attached below.
			if (contactId != null) {
				
				BaseTask task = new BaseTask() {
					
					@Override
					public void doTask() throws JHException {
						// Looks the contact up by its id; a null result leaves mContactEntity
						// null, and success() then changes nothing.
						mContactEntity = ContactBook.getInstance().getContactByContactID(contactId);
					}
					
					@Override
					public void success() {
						super.success();
						
						// Fills the screen only when a contact was found. The star icon mirrors
						// isCollected(), and the head view shows the name as placeholder content,
						// or the default drawable when the name is empty, before the stored bitmap
						// is applied.
						if (mContactEntity != null) {
							// 启动联系人数据的加载
							satrtLoadContactData(mContactEntity);
							if (mContactEntity.isCollected()) {
								imgstart.setBackgroundResource(R.drawable.newstartselect);
							} else {
								imgstart.setBackgroundResource(R.drawable.newstartnomal);
							}
							
							if (mContactEntity != null && !TextUtils.isEmpty(mContactEntity.getName())) {
								headImagePhoto.setDefaultContent(mContactEntity.getName());
							} else {
								headImagePhoto.setDefaultResId(R.drawable.newctimg);
							}
							// Kept in a field so onDestroy can recycle it.
							saveBitmap= ContactHeadImage.getInstance().getHeadImageViewBitmap(LookContactActivity.this, mContactEntity.getId());
							headImagePhoto.setHeadImageBitmap(saveBitmap);
						}
					}
				};
				
				excuteTask(task);
				
			}
		}
		// Listeners are attached even when no contact id was given; the star listener returns
		// early while mContactEntity is null.
		initListener();

	}

	/**
	 * 启动联系人数据的加载
	 *  
	 * @param mContactEntity
	 */
	private void satrtLoadContactData(final ContactEntity mContactEntity) {

		// 显示姓名
		String userName = mContactEntity.getName();
		// The name is set only when it is not null; the nickname and signature rows stay hidden
		// unless their text or audio URL is present.
		if (userName != null) {
			username.setText(userName);
		}

		// 显示绰号
		String nickName = mContactEntity.getNickName();
		// A non-empty nickname reveals the nickname row, its label and its divider. The audio
		// check below reveals the same three views, so either text or audio is enough to show the
		// row.
		if (!TextUtils.isEmpty(nickName)) {

			laylookchengwei.setVisibility(View.VISIBLE);
			txtlookchengweiname.setVisibility(View.VISIBLE);
			lyliner.setVisibility(View.VISIBLE);
			txtlookchengwei.setText(nickName);
		}

		// 显示昵称
		String signName = mContactEntity.getSignName();
		if (!TextUtils.isEmpty(signName)) {

			txtshuming.setVisibility(View.VISIBLE);

			edtshuming.setText(signName);
		}
		//显示绰号语音
		if ((!TextUtils.isEmpty(mContactEntity.getNickNameAudioUrl()))
				&& (!"null".equalsIgnoreCase(mContactEntity
						.getNickNameAudioUrl()))) {
			// The audio URL counts only when it is non-empty and is not the literal string "null"
			// in any letter case, so "NULL" keeps the play icon hidden.
			laylookchengwei.setVisibility(View.VISIBLE);
			txtlookchengweiname.setVisibility(View.VISIBLE);
			lyliner.setVisibility(View.VISIBLE);
			if (nickNameUrlPlay.getVisibility() == View.GONE) {
				nickNameUrlPlay.setVisibility(View.VISIBLE);
			}
		}
		//显示昵称语音
		if (((mContactEntity.getSignNameAudioUrl() != null)
				&& (!"null".equalsIgnoreCase(mContactEntity
						.getSignNameAudioUrl())) && (!"".equalsIgnoreCase(mContactEntity
						.getSignNameAudioUrl())))) {
			// Same test as for the nickname audio, written as separate null, "null" and "" checks.
			txtshuming.setVisibility(View.VISIBLE);
			if (signNameUrlPlay.getVisibility() == View.GONE) {
				signNameUrlPlay.setVisibility(View.VISIBLE);
			}
		}
		// Any of these lists may be null. Null and empty are handled differently below, because
		// the phone and mail branches test only for null.
		phonelist = mContactEntity.getFields(ContactFieldEnum.PHONE_FIELD);
		mailelist = mContactEntity.getFields(ContactFieldEnum.MAIL_FIELD);
		imlist = mContactEntity.getFields(ContactFieldEnum.IM_FIELD);
		notelist = mContactEntity.getFields(ContactFieldEnum.NOTE_FIELD);
		addresslist = mContactEntity.getFields(ContactFieldEnum.ADDRESS_FIELD);

		// Must run after the assignments above because resultListNotnullCount iterates the
		// notelist field. The result is the number of rows expected in the other block and marks
		// which row counts as last.
		int count = resultListNotnullCount(); // 统计不为空的item个数

		// 加载手机和邮箱数据
		if (phonelist != null && mailelist != null) {

			lycellphone.setVisibility(View.VISIBLE);
			for (int i = 0; i < phonelist.size(); i++) {
				// loadcellphone only inflates the row; initData adds it to lycellphonea.
				RelativeLayout newView = loadcellphone();
				newView.setBackgroundResource(R.drawable.lookctbeimodile);
				// The rows are inflated with a null parent, so the root layout params from the XML
				// are dropped; full width with wrap-content height is set here instead.
				LinearLayout.LayoutParams mItemContainerpicLP = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				newView.setLayoutParams(mItemContainerpicLP);
				initData(phonelist.get(i), newView, i);
			}

			for (int i = 0; i < mailelist.size(); i++) {
				// The last mail uses the mymencardcommonreg layout, filled through the mybername
				// and mybernamevalue ids, while earlier mails use lookcontactemileitem.
				if (i == mailelist.size() - 1) {
					RelativeLayout viewreg = loademailereg();
					viewreg.setBackgroundResource(R.drawable.mymembercardbg);
					LinearLayout.LayoutParams mItemContainerpicLPs = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					viewreg.setLayoutParams(mItemContainerpicLPs);
					initemileregData(mailelist.get(i), viewreg);
				} else {
					RelativeLayout newView = loademaile();
					newView.setBackgroundResource(R.drawable.lookctbeimodile);
					LinearLayout.LayoutParams mItemContainerpicLP = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					newView.setLayoutParams(mItemContainerpicLP);
					initemileData(mailelist.get(i), newView);
				}
			}

		} else if (phonelist == null && mailelist != null) {
			lycellphone.setVisibility(View.VISIBLE);

			for (int i = 0; i < mailelist.size(); i++) {
				if (i == mailelist.size() - 1) {
					RelativeLayout viewreg = loademailereg();
					viewreg.setBackgroundResource(R.drawable.mymembercardbg);
					LinearLayout.LayoutParams mItemContainerpicLPs = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					viewreg.setLayoutParams(mItemContainerpicLPs);
					initemileregData(mailelist.get(i), viewreg);
				} else {
					RelativeLayout newView = loademaile();
					newView.setBackgroundResource(R.drawable.lookctbeimodile);
					LinearLayout.LayoutParams mItemContainerpicLP = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					newView.setLayoutParams(mItemContainerpicLP);
					initemileData(mailelist.get(i), newView);
				}

			}
		} else if (phonelist != null && mailelist == null) {
			lycellphone.setVisibility(View.VISIBLE);
			for (int i = 0; i < phonelist.size(); i++) {
				// The last phone comes from loadcephonereg, which inflates the same phone item but
				// adds it to the container itself before initphoneregData fills it.
				if (i == phonelist.size() - 1) {

					RelativeLayout viewreg = loadcephonereg();
					viewreg.setBackgroundResource(R.drawable.mymembercardbg);
					LinearLayout.LayoutParams mItemContainerpicLP = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					viewreg.setLayoutParams(mItemContainerpicLP);
					initphoneregData(phonelist.get(i), viewreg, i);
				} else {
					RelativeLayout newView = loadcellphone();
					newView.setBackgroundResource(R.drawable.lookctbeimodile);
					LinearLayout.LayoutParams mItemContainerpicLP = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					newView.setLayoutParams(mItemContainerpicLP);
					initData(phonelist.get(i), newView, i);
				}
			}

		}

		// 加载IM/备注/地址数据
		if ((imlist != null && imlist.size() > 0)
				|| (notelist != null && notelist.size() > 0)
				|| (addresslist != null && addresslist.size() > 0)
				|| !TextUtils.isEmpty(mContactEntity.getRelation())
				|| !TextUtils.isEmpty(mContactEntity.getHomeTown())
				|| !TextUtils.isEmpty(mContactEntity.getBirthday())
				|| !TextUtils.isEmpty(mContactEntity.getCompany())
				|| !TextUtils.isEmpty(mContactEntity.getDuty())
				|| mContactEntity.getGroupEntitys().size() != 0) {

			lyother.setVisibility(View.VISIBLE);
			// index counts the rows filled so far, in this fixed order: IM, address, company,
			// duty, hometown, relation, birthday, groups, then one step per non-empty note. The
			// row whose index equals count gets mymembercardbg.
			int index = 0;
			if (imlist != null && imlist.size() > 0) {
				index++;
				// Each section is filled only while its container is still GONE, so it is
				// populated at most once.
				if (mylycellphoneim.getVisibility() == View.GONE) {
					mylycellphoneim.setVisibility(View.VISIBLE);
					for (int i = 0; i < imlist.size(); i++) {
						ContactFieldEntity contactFieldEntity = imlist.get(i);
						if (contactFieldEntity != null) {
							// Example: take a contact with two IM entries, null address and note
							// lists, and no other data. count is 1 and index is 1, so the second
							// entry (i = 1, i + 1 = 2) takes the Reg variant and the first entry
							// takes the plain one.
							if (index == count && i + 1 == imlist.size()) {
								lookcontactimReg(contactFieldEntity);
							} else {
								lookcontactim(contactFieldEntity);
							}
						}
					}
				}
			}

			if (addresslist != null && addresslist.size() > 0) {
				index++;
				if (mylycellphoneaddress.getVisibility() == View.GONE) {
					mylycellphoneaddress.setVisibility(View.VISIBLE);

					for (int i = 0; i < addresslist.size(); i++) {
						ContactFieldEntity contactFieldEntity = addresslist
								.get(i);
						if (index == count && i + 1 == addresslist.size()) {
							lookcontactaddressReg(contactFieldEntity);
						} else {
							lookcontactaddress(contactFieldEntity);
						}
					}

				}
			}
			if (!TextUtils.isEmpty(mContactEntity.getCompany())) {
				index++;
				if (reycompanyname.getVisibility() == View.GONE) {
					reycompanyname.setVisibility(View.VISIBLE);
					String company = mContactEntity.getCompany();
					companyNameEditView.setText(company);
					// The company row also writes the duty text into edtzhuwuname, the same view
					// the duty row below sets.
					edtzhuwuname
							.setText(mContactEntity.getDuty() == null ? ""
									: mContactEntity.getDuty());
					if (index == count) {
						reycompanyname
								.setBackgroundResource(R.drawable.mymembercardbg);
					} else {
						reycompanyname
								.setBackgroundResource(R.drawable.lookctbeimodile);
					}
				}
			}
			if (!TextUtils.isEmpty(mContactEntity.getDuty())) {
				index++;
				if (reyzhuwu.getVisibility() == View.GONE) {
					reyzhuwu.setVisibility(View.VISIBLE);
					edtzhuwuname
							.setText(mContactEntity.getDuty() == null ? ""
									: mContactEntity.getDuty());
					if (index == count) {
						reyzhuwu
								.setBackgroundResource(R.drawable.mymembercardbg);
					} else {
						reyzhuwu
								.setBackgroundResource(R.drawable.lookctbeimodile);
					}
				}
			}

			if (!TextUtils.isEmpty(mContactEntity.getHomeTown())) {
				index++;
				if (mylycellhometown.getVisibility() == View.GONE) {
					mylycellhometown.setVisibility(View.VISIBLE);
					txthometownvalue.setText(mContactEntity
							.getHomeTown());
					if (index == count) {
						mylycellhometown
								.setBackgroundResource(R.drawable.mymembercardbg);
					} else {
						mylycellhometown
								.setBackgroundResource(R.drawable.lookctbeimodile);
					}
				}
			}
			if (!TextUtils.isEmpty(mContactEntity.getRelation())) {
				index++;
				if (mylycellrelation.getVisibility() == View.GONE) {
					mylycellrelation.setVisibility(View.VISIBLE);
					txtrelationvalue
							.setText(mContactEntity.getRelation());
					if (index == count) {
						mylycellrelation
								.setBackgroundResource(R.drawable.mymembercardbg);
					} else {
						mylycellrelation
								.setBackgroundResource(R.drawable.lookctbeimodile);
					}
				}
			}

			if (!TextUtils.isEmpty(mContactEntity.getBirthday())) {
				index++;
				if (mylycellphonebirthday.getVisibility() == View.GONE) {
					mylycellphonebirthday.setVisibility(View.VISIBLE);
					txtbirthdaynvalue
							.setText(mContactEntity.getBirthday());
					if (index == count) {
						mylycellphonebirthday
								.setBackgroundResource(R.drawable.mymembercardbg);
					} else {
						mylycellphonebirthday
								.setBackgroundResource(R.drawable.lookctbeimodile);
					}
				}
			}
			
			// Groups are copied into a new list and joined with commas, so groups "A" and "B" give
			// "A,B".
			if (mContactEntity.getGroupEntitys().size() != 0) {
				index++;
				if (laygopcontent.getVisibility() == View.GONE) {
					laygopcontent.setVisibility(View.VISIBLE);

					List<GroupEntity> groupvalue = new ArrayList<GroupEntity>();
					groupvalue.addAll(mContactEntity.getGroupEntitys());
					String group = "";
					for (GroupEntity valuse : groupvalue) {
						if (group.equals("")) {
							group = group + valuse.getGroupName();
						} else {
							group = group + "," + valuse.getGroupName();
						}
					}
					txtgrpvalue.setText(group);
					if (index == count) {
						laygopcontent
								.setBackgroundResource(R.drawable.mymembercardbg);
					} else {
						laygopcontent
								.setBackgroundResource(R.drawable.lookctbeimodile);
					}
				}
			}
			// Notes with null or empty values are skipped without advancing index, which matches
			// how resultListNotnullCount counts them. The Reg row is used only when index reaches
			// count on the list's final element.
			if (notelist != null) {
				
				for (int i = 0; i < notelist.size(); i++) {
					ContactFieldEntity contactFieldEntity = notelist.get(i);
					if (contactFieldEntity.getFieldValue() != null
							&& !"".equals(contactFieldEntity.getFieldValue())) {
						index++;
						lybeizhu.setVisibility(View.VISIBLE);
						if (index == count && i + 1 == notelist.size()) {
							RelativeLayout view = loadbeizhuReg();
							loadbeizhuData(contactFieldEntity, view);
						} else {
							RelativeLayout view = loadbeizhu();
							loadbeizhuData(contactFieldEntity, view);
						}
					}
				}
			}
			
		} else {
			lyother.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts the rows the other block should show, in the same categories satrtLoadContactData
	 * walks. The IM and address lists count once each whenever non-null, even if empty; each
	 * non-blank company, duty, hometown, relation and birthday counts once; a non-empty group set
	 * counts once; and each note with a non-empty value counts once. Example: an IM list, a
	 * company and notes "x" and "" give 3. The note loop iterates the notelist field, so that
	 * field must already hold the note list.
	 */
	private int resultListNotnullCount() {
		int count = 0;
		if (mContactEntity.getFields(ContactFieldEnum.IM_FIELD) != null) {
			count++;
		}
		if (mContactEntity.getFields(ContactFieldEnum.ADDRESS_FIELD) != null) {
			count++;
		}
		if (mContactEntity.getCompany() != null
				&& !TextUtils.isEmpty(mContactEntity.getCompany())) {
			count++;
		}
		if (mContactEntity.getDuty() != null
				&& !TextUtils.isEmpty(mContactEntity.getDuty())) {
			count++;
		}
		if (mContactEntity.getHomeTown() != null
				&& !TextUtils.isEmpty(mContactEntity.getHomeTown())) {
			count++;
		}
		if (mContactEntity.getRelation() != null
				&& !TextUtils.isEmpty(mContactEntity.getRelation())) {
			count++;
		}
		if (mContactEntity.getBirthday() != null
				&& !TextUtils.isEmpty(mContactEntity.getBirthday())) {
			count++;
		}
		if (mContactEntity.getGroupEntitys().size() != 0) {
			count++;
		}
		if (mContactEntity.getFields(ContactFieldEnum.NOTE_FIELD) != null) {
			for (int i = 0; i < notelist.size(); i++) {
				ContactFieldEntity contactFieldEntity = notelist.get(i);
				if (contactFieldEntity.getFieldValue() != null
						&& !"".equals(contactFieldEntity.getFieldValue())) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Fills the final phone row when only phones exist; like initData, it acts only when i equals
	 * num. The number is wrapped in a one-element list and set as the tag of both the call and SMS
	 * icons, which get CallTelListener and SmsSendListener.
	 */
	private void initphoneregData(ContactFieldEntity contactFieldEntity,
			RelativeLayout view, int i) {
		if (i == num) {
			
			TextView lookphone = (TextView) view.findViewById(R.id.lookphone);
			TextView lookphonevalue = (TextView) view
					.findViewById(R.id.lookphonevalue);
			ImageView imgcellphone = (ImageView) view
					.findViewById(R.id.imgcellphone);
			ImageView imgduanxine = (ImageView) view
					.findViewById(R.id.imgduanxin);
			List<String> strList = new ArrayList<String>();
			strList.add(contactFieldEntity.getFieldValue());
			lookphone.setText(contactFieldEntity.getFieldName());
			lookphonevalue.setText(contactFieldEntity.getFieldValue());
			imgcellphone.setTag(strList);
			imgcellphone.setOnClickListener(new CallTelListener());
			imgduanxine.setTag(strList);
			imgduanxine.setOnClickListener(new SmsSendListener());
			num++;
		}
	}

	/**
	 * Inflates the same phone item as loadcellphone but adds it to lycellphonea right away, so the
	 * caller must not add it again.
	 */
	private RelativeLayout loadcephonereg() {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.lookcontact_phoneitem, null);
		lycellphonea.addView(view);
		return view;
	}

	/**
	 * Fills the last mail row; the value is trimmed before display.
	 */
	private void initemileregData(ContactFieldEntity contactFieldEntity,
			RelativeLayout view) {
		TextView mybername = (TextView) view.findViewById(R.id.mybername);
		TextView mybernamevalue = (TextView) view
				.findViewById(R.id.mybernamevalue);
		mybername.setText(contactFieldEntity.getFieldName());
		mybernamevalue.setText(contactFieldEntity.getFieldValue().trim());
	}

	/**
	 * Fills a non-final mail row through the lookemile and lookemailevalue ids, trimming the
	 * value.
	 */
	private void initemileData(ContactFieldEntity contactFieldEntity,
			RelativeLayout view2) {
		TextView mlookphone = (TextView) view2.findViewById(R.id.lookemile);
		TextView txtphonevalue = (TextView) view2
				.findViewById(R.id.lookemailevalue);
		mlookphone.setText(contactFieldEntity.getFieldName());
		txtphonevalue.setText(contactFieldEntity.getFieldValue().trim());
	}

	/**
	 * Adds itself to lyemaile; the caller then only sets the background and params.
	 */
	private RelativeLayout loademailereg() {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.mymencardcommonreg, null);
		lyemaile.addView(view);
		return view;
	}

	/**
	 * The address and IM rows and their Reg variants share the mymbercommon_item layout and differ
	 * only in container and background; only lookcontactimReg trims the value.
	 */
	private void lookcontactaddress(ContactFieldEntity contactFieldEntity) {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.mymbercommon_item, null);
		view.setBackgroundResource(R.drawable.lookctbeimodile);
		mylycellphoneaddress.addView(view);
		TextView myname = (TextView) view.findViewById(R.id.mybername);
		TextView mynamevalue = (TextView) view.findViewById(R.id.mybernamevalue);
		myname.setText(contactFieldEntity.getFieldName());
		mynamevalue.setText(contactFieldEntity.getFieldValue());
	}

	/**
	 * Used for the address row that is last in its list and whose index equals count.
	 */
	private void lookcontactaddressReg(ContactFieldEntity contactFieldEntity) {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.mymbercommon_item, null);
		view.setBackgroundResource(R.drawable.mymembercardbg);
		mylycellphoneaddress.addView(view);
		TextView myname = (TextView) view.findViewById(R.id.mybername);
		TextView mynamevalue = (TextView) view.findViewById(R.id.mybernamevalue);
		myname.setText(contactFieldEntity.getFieldName());
		mynamevalue.setText(contactFieldEntity.getFieldValue());
	}

	private void lookcontactim(ContactFieldEntity contactFieldEntity) {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.mymbercommon_item, null);
		view.setBackgroundResource(R.drawable.lookctbeimodile);
		mylycellphoneim.addView(view);
		TextView myname = (TextView) view.findViewById(R.id.mybername);
		TextView mynamevalue = (TextView) view.findViewById(R.id.mybernamevalue);
		myname.setText(contactFieldEntity.getFieldName());
		mynamevalue.setText(contactFieldEntity.getFieldValue());
	}

	private void lookcontactimReg(ContactFieldEntity contactFieldEntity) {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.mymbercommon_item, null);
		view.setBackgroundResource(R.drawable.mymembercardbg);
		mylycellphoneim.addView(view);
		TextView myname = (TextView) view.findViewById(R.id.mybername);
		TextView mynamevalue = (TextView) view.findViewById(R.id.mybernamevalue);
		myname.setText(contactFieldEntity.getFieldName());
		mynamevalue.setText(contactFieldEntity.getFieldValue().trim());
	}

	/**
	 * The note value is split on commas. The first part is shown, and when there are exactly two
	 * parts with a non-empty second part, the play icon is shown and plays that second part
	 * through AudiaPlayer. Example: "call back,x" shows "call back" with a play icon, while
	 * "a,b,c" shows "a" and no icon.
	 */
	private void loadbeizhuData(ContactFieldEntity contactFieldEntity,
			RelativeLayout views) {
		TextView mlookphone = (TextView) views.findViewById(R.id.lookbeizhu);
		TextView txtphonevalue = (TextView) views
				.findViewById(R.id.lookbeizhuvalue);
		ImageView playNoteContent = (ImageView) views.findViewById(R.id.lookctimgyuyin);
		final String[] notes = contactFieldEntity.getFieldValue().split(",");
		mlookphone.setText(contactFieldEntity.getFieldName() + "：");
		txtphonevalue.setText(notes[0]);
		if (notes.length == 2 && !TextUtils.isEmpty(notes[1])) {
			playNoteContent.setVisibility(View.VISIBLE);
			playNoteContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AudiaPlayer.getInstance().play(LookContactActivity.this,
							notes[1]);
				}
			});
		}
	}

	/**
	 * Adds a note row to lybeizhu with explicit full-width params, because inflating with a null
	 * parent drops the XML root params; loadbeizhuReg differs only in background.
	 */
	private RelativeLayout loadbeizhu() {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.lookctnoteitem, null);
		LinearLayout.LayoutParams mItemContainerpicLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(mItemContainerpicLP);
		view.setBackgroundResource(R.drawable.lookctbeimodile);
		lybeizhu.addView(view);
		return view;
	}

	private RelativeLayout loadbeizhuReg() {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.lookctnoteitem, null);
		LinearLayout.LayoutParams mItemContainerpicLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(mItemContainerpicLP);
		view.setBackgroundResource(R.drawable.mymembercardbg);
		lybeizhu.addView(view);
		return view;
	}

	/**
	 * Adds a non-final mail row to lyemaile and returns it for filling.
	 */
	private RelativeLayout loademaile() {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.lookcontactemileitem, null);
		lyemaile.addView(view);
		return view;
	}

	/**
	 * Returns an inflated phone row without attaching it; initData adds it.
	 */
	private RelativeLayout loadcellphone() {
		RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.lookcontact_phoneitem, null);
		return view;
	}
 
	/**
	 * Adds the row to lycellphonea first, so the row is attached even when i does not match num,
	 * and its texts then stay empty.
	 */
	private void initData(ContactFieldEntity contactFieldEntity,
			RelativeLayout view, final int i) {
		lycellphonea.addView(view);

		if (i == num) {
			TextView mlookphone = (TextView) view.findViewById(R.id.lookphone);
			TextView txtphonevalue = (TextView) view
					.findViewById(R.id.lookphonevalue);
			ImageView imgcellphone = (ImageView) view
					.findViewById(R.id.imgcellphone);
			ImageView imgduanxin = (ImageView) view
					.findViewById(R.id.imgduanxin);
			List<String> strList = new ArrayList<String>();
			strList.add(contactFieldEntity.getFieldValue());
			imgcellphone.setTag(strList);
			imgcellphone.setOnClickListener(new CallTelListener());
			imgduanxin.setTag(strList);
			imgduanxin.setOnClickListener(new SmsSendListener());
			mlookphone.setText(contactFieldEntity.getFieldName());
			txtphonevalue.setText(contactFieldEntity.getFieldValue());
			num++;
		}
	}

	private void initListener() {
		back.setOnClickListener(this);

		btnedit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The editor receives the loaded contact and a startActivity value of 3 and is
				// launched with request code 1; onActivityResult reacts only to result code 11.
				Intent editIntent = new Intent(LookContactActivity.this,
						ContactDetailAndEditActivity.class);
				editIntent.putExtra("lookcontact", mContactEntity);
				editIntent
						.putExtra("startActivity", 3);
				startActivityForResult(editIntent, 1);
			}
		});
		
		/**
		 * 绰号播放
		 */
		nickNameUrlPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plays the URL as stored. Only null is filtered here; the icon's visibility rule
				// is what keeps empty and "null" URLs unplayable.
				if (mContactEntity.getNickNameAudioUrl() != null) {
					String audiofilepage = mContactEntity.getNickNameAudioUrl();
					AudiaPlayer.getInstance().play(LookContactActivity.this,
							audiofilepage);
				}
			}
		});
		
		/**
		 * 昵称播放
		 */
		signNameUrlPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContactEntity.getSignNameAudioUrl() != null) {
					String audiofilepage = mContactEntity.getSignNameAudioUrl();
					AudiaPlayer.getInstance().play(LookContactActivity.this,
							audiofilepage);
				}
			}
		});
		
		imgstart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContactEntity == null) {
					return;
				}
				// Cancelling any pending write before posting a new one debounces taps. Two taps
				// within a second flip the flag to true and then to false, and only one write, of
				// false, runs a second after the last tap.
				handler.removeCallbacks(runnable);
				if (mContactEntity.isCollected()) {
					mContactEntity.setCollected(false);
					handler.postDelayed(runnable, DELAY);
					imgstart.setBackgroundResource(R.drawable.newstartnomal);
				} else {
					mContactEntity.setCollected(true);
					handler.postDelayed(runnable, DELAY);
					imgstart.setBackgroundResource(R.drawable.newstartselect);
				}
			}
		});
	}

	/**
	 * The Handler binds to the looper of the thread that creates the activity, so the delayed
	 * write runs on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Writes the contact's current in-memory collect flag, keyed by its id, to ContactBook, using
	 * whichever value the flag holds when the delay ends.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 修改数据库联系人的收藏情况
			synchronized (mContactEntity) {
				if (mContactEntity.isCollected()) {
					ContactBook.getInstance().setContactCollectStatus(
							mContactEntity.getId(), true);
				} else {
					ContactBook.getInstance().setContactCollectStatus(
							mContactEntity.getId(), false);
				}
			}
		}
	};
	
	/**
	 * Stops any audio started from this screen when the screen is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		AudiaPlayer.getInstance().stopPlaying();
	}
	

	/**
	 * Binds every view field. Some layout ids differ from the field names: username is
	 * R.id.edtname and headImagePhoto is R.id.touxiang.
	 */
	private void initView() {
		back = (Button) findViewById(R.id.back);
		btnedit = (Button) findViewById(R.id.btnedit);
		txtname = (TextView) findViewById(R.id.txtname);
		lycellphonea = (LinearLayout) findViewById(R.id.lycellphonea);
		imgstart = (ImageView) findViewById(R.id.imgstart);
		username = (TextView) findViewById(R.id.edtname);
		lyemaile = (LinearLayout) findViewById(R.id.lyemaile);
		lybeizhu = (LinearLayout) findViewById(R.id.lybeizhu);
		nickNameUrlPlay = (ImageView) findViewById(R.id.imgyuyin);
		signNameUrlPlay = (ImageView) findViewById(R.id.imgyuyins);
		txtlookchengwei = (TextView) findViewById(R.id.txtlookchengwei);
		edtshuming = (TextView) findViewById(R.id.edtshuming);
		mylycellphoneaddress = (LinearLayout) findViewById(R.id.mylycellphoneaddress);
		mylycellhometown = (LinearLayout) findViewById(R.id.mylycellhometown);
		mylycellrelation = (LinearLayout) findViewById(R.id.mylycellrelation);
		mylycellphonebirthday = (LinearLayout) findViewById(R.id.mylycellphonebirthday);
		headImagePhoto = (HeadImageView) findViewById(R.id.touxiang);
		companyNameEditView = (TextView) findViewById(R.id.edtcomname);
		edtzhuwuname = (TextView) findViewById(R.id.edtzhuwuname);
		laygopcontent = (LinearLayout) findViewById(R.id.laygopcontent);
		txtgrpvalue = (TextView) findViewById(R.id.txtgrpvalue);
		txthometownvalue = (TextView) findViewById(R.id.txthometownvalue);
		txtrelationvalue = (TextView) findViewById(R.id.txtrelationvalue);
		txtbirthdaynvalue = (TextView) findViewById(R.id.txtbirthdaynvalue);
		lyother = (LinearLayout) findViewById(R.id.lyother);
		mylycellphoneim = (LinearLayout) findViewById(R.id.mylycellphoneim);
		lycellphone = (LinearLayout) findViewById(R.id.lycellphone);
		reycompanyname = (RelativeLayout) findViewById(R.id.reycompanyname);
		reyzhuwu = (RelativeLayout) findViewById(R.id.reyzhuwu);
		txtlookchengweiname = (TextView) findViewById(R.id.txtlookchengweiname);
		lyliner = (LinearLayout) findViewById(R.id.lyliner);
		txtshuming = (TextView) findViewById(R.id.txtshuming);
		laylookchengwei = (RelativeLayout) findViewById(R.id.laylookchengwei);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is routed here; the other buttons have their own listeners.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 11 from any child activity is passed to this activity's caller and closes
		// this screen; other results leave it open.
		if (resultCode == 11) {
			setResult(11);
			finish();
		}
	}
	/**
	 * Set in the load task's success callback; it stays null if no contact was loaded.
	 */
	private Bitmap saveBitmap;
	@Override
	protected void onDestroy() {
		// Unregisters from ActivityManagerTool and releases the head view and its bitmap before
		// the superclass teardown.
		ActivityManagerTool.getInstance().removeActivity(this);
		//headImagePhoto资源释放
		 CommonUtils.releaseResources(headImagePhoto);
		//释放头像Bitmap内存
		CommonUtils.recycleBitmap(saveBitmap);
		super.onDestroy();
	}
}
