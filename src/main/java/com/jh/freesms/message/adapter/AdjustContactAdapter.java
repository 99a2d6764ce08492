/*
 * Builds the list rows for a screen where each selected contact gets three tappable cells whose
 * meaning depends on the activity's adjust view state: state 1 picks a form of address (name,
 * nickname or none), state 2 picks a signature (name, sign name or none), and state 3 toggles up
 * to three phone numbers. Each row's choices live in the ContactInformation at the same index as
 * its contact, and getView paints selected or unselected backgrounds from them. Cell click
 * listeners write that state, send MESSAGE_ADJUST_CONTACT_CHANGE to the supplied handler and call
 * notifyDataSetChanged so rows redraw. Long-pressing the center cell in states 1 or 2 opens a
 * dialog that saves a new nickname or sign name through ContactBook.
 */
package com.jh.freesms.message.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.util.CommonUtils;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactCommonAttrEnum;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.common.utils.DialogUitls;
import com.jh.freesms.message.activity.AdjustContactActivity;
import com.jh.freesms.message.entity.ContactInformation;

import java.util.List;

public class AdjustContactAdapter extends BaseAdapter {

	public static final String TAG = "AdjustContactAdapter";

	/**
	 * The only message code this adapter sends, after every cell tap; the handler passed in
	 * decides what it triggers.
	 */
	public static final int MESSAGE_ADJUST_CONTACT_CHANGE = 0;

	private LayoutInflater inflater;
	/**
	 * One contact per row; getCount follows this list, so a null list shows an empty view.
	 */
	private List<ContactShowEntity> selectedContacts;
	/**
	 * Per-row choice state, read and written by row position, so it must line up index for index
	 * with selectedContacts and be at least as long.
	 */
	private List<ContactInformation> selectInformation;

	private Handler handler;

	/**
	 * Contact captured by the most recent long press; the dialog's confirm button reads it when
	 * saving, not when the dialog opens.
	 */
	private ContactShowEntity titleIdPositon;

	/**
	 * Always cast to AdjustContactActivity to read the view state, so the adapter only works
	 * inside that activity.
	 */
	private Activity activity;

	private boolean isSelectedAll = false;

	/**
	 * A single instance serves all rows because it takes the contact from the tapped view's tag
	 * rather than from its own fields.
	 */
	private ContactNickAndSignLongListener longListener;

	public AdjustContactAdapter(Activity activity,
			List<ContactShowEntity> simpleContacts,
			List<ContactInformation> selectInformation, Handler handler) {

		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.selectedContacts = simpleContacts;
		this.handler = handler;
		this.selectInformation = selectInformation;
		longListener = new ContactNickAndSignLongListener();
	}

	@Override
	public int getCount() {
		return selectedContacts != null ? selectedContacts.size() : 0;
	}

	@Override
	public Object getItem(int positon) {
		// Indexes the list directly, so an out-of-range position throws as List.get does.
		return selectedContacts.get(positon);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 
	 * @todo 昵称或签名选择的情况
	 * 
	 * @param type
	 * @param viewHolder
	 * @param position
	 * 
	 */
	public void setTitleAndSign(int type, ViewHolder viewHolder, int position) {
		// type is the tapped cell (0 left, 1 center, 2 right); state 1 stores it as the title,
		// state 2 as the sign, and any other state changes nothing. Example: tapping the center
		// cell in state 2 stores sign 1 and highlights only the center cell. The backgrounds set
		// here are redrawn from the stored value once Listener calls notifyDataSetChanged.
		int adjustType = ((AdjustContactActivity) activity)
				.getAdjustViewState();
		switch (type) {
		case 0: {
			switch (adjustType) {
			case 1:
				selectInformation.get(position).setTitle(0);
				viewHolder.leftTV
						.setBackgroundResource(R.drawable.adjust_view_item_selected);
				viewHolder.centerTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				viewHolder.rightTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				break;
			case 2:
				selectInformation.get(position).setSign(0);
				viewHolder.leftTV
						.setBackgroundResource(R.drawable.adjust_view_item_selected);
				viewHolder.centerTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				viewHolder.rightTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				break;
			default:
				break;
			}
		}
			break;
		case 1:
			switch (adjustType) {
			case 1:

				selectInformation.get(position).setTitle(1);
				viewHolder.leftTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				viewHolder.centerTV
						.setBackgroundResource(R.drawable.adjust_view_item_selected);
				viewHolder.rightTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				break;
			case 2:
				selectInformation.get(position).setSign(1);
				viewHolder.leftTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				viewHolder.centerTV
						.setBackgroundResource(R.drawable.adjust_view_item_selected);
				viewHolder.rightTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (adjustType) {
			case 1:
				selectInformation.get(position).setTitle(2);
				viewHolder.leftTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				viewHolder.centerTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				viewHolder.rightTV
						.setBackgroundResource(R.drawable.adjust_view_item_selected);
				break;
			case 2:
				selectInformation.get(position).setSign(2);
				viewHolder.leftTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				viewHolder.centerTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				viewHolder.rightTV
						.setBackgroundResource(R.drawable.adjust_view_item_selected);
			default:
				break;
			}
			break;

		default:
			break;
		}

	}

	@Override
	public boolean isEnabled(int position) {
		// Rows themselves never take clicks or selection; only the three cells react, through
		// their own listeners.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// Stored choices are read before binding so a recycled view is repainted from data, not
		// from its previous background.
		int title = selectInformation.get(position).getTitle();
		int sign = selectInformation.get(position).getSign();

		int telephone1 = selectInformation.get(position).getMobilePhone1();
		int telephone2 = selectInformation.get(position).getMobilePhone2();
		int telephone3 = selectInformation.get(position).getMobilePhone3();

		ViewHolder viewHolder;
		// Holder pattern: the holder is stored under the R.id.tag_item_view key and fetched with
		// the same key when the view is recycled.
		if (view == null) {
			view = inflater.inflate(R.layout.message_adjust_item, null);

			viewHolder = new ViewHolder();

			viewHolder.leftTV = (TextView) view.findViewById(R.id.leftTV);
			viewHolder.centerTV = (TextView) view.findViewById(R.id.centerTV);
			viewHolder.rightTV = (TextView) view.findViewById(R.id.rightTV);
			viewHolder.nameTV = (TextView) view.findViewById(R.id.nameTV);
			view.setTag(R.id.tag_item_view, viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag(R.id.tag_item_view);
		}

		ContactShowEntity contactShowEntity = selectedContacts.get(position);

		// The center cell carries the row view, the row's ContactInformation and the contact; the
		// long-press listener reads only the contact tag.
		viewHolder.centerTV.setTag(R.id.tag_item_view, view);
		viewHolder.centerTV.setTag(R.id.tag_item_data,
				selectInformation.get(position));
		viewHolder.centerTV.setTag(R.id.titile_infor, contactShowEntity);
		viewHolder.centerTV.setOnLongClickListener(longListener);

		/*
		 * 显示联系人的姓名，若姓名为空则显示第一个号码。
		 */

		String name = contactShowEntity.getName();

		// Hidden by default so a recycled row last bound in state 3 doesn't keep showing the name
		// cell; state 3 makes it visible again.
		viewHolder.nameTV.setVisibility(View.GONE);

		switch (((AdjustContactActivity) activity).getAdjustViewState()) {
		case 1:

			if (TextUtils.isEmpty(name)) {
				viewHolder.leftTV
						.setText(contactShowEntity.getPhoneNumber().get(0));
			} else {
				viewHolder.leftTV.setText(name);
			}

			// New listeners on every bind capture this row's holder and position, replacing those
			// left on a recycled view.
			viewHolder.leftTV.setOnClickListener(new Listener(0, viewHolder,
					position));
			viewHolder.centerTV.setOnClickListener(new Listener(1, viewHolder,
					position));
			viewHolder.rightTV.setOnClickListener(new Listener(2, viewHolder,
					position));
			viewHolder.centerTV.setText(contactShowEntity.getNickName());
			viewHolder.rightTV.setText(activity
					.getString(R.string.message_adjust_no));
			// Any title other than 0 or 1 falls to the last branch and highlights the right cell,
			// so 2 and unexpected values look the same.
			if (title == 0) {
				viewHolder.leftTV
						.setBackgroundResource(R.drawable.adjust_view_item_selected);
				viewHolder.centerTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				viewHolder.rightTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
			} else if (title == 1) {
				viewHolder.leftTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				viewHolder.centerTV
						.setBackgroundResource(R.drawable.adjust_view_item_selected);
				viewHolder.rightTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
			} else {
				viewHolder.leftTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				viewHolder.centerTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				viewHolder.rightTV
						.setBackgroundResource(R.drawable.adjust_view_item_selected);
			}
			break;
		case 2:

			// As in state 1, the name falls back to the first phone number when empty.
			if (TextUtils.isEmpty(name)) {
				viewHolder.leftTV
						.setText(contactShowEntity.getPhoneNumber().get(0));
			} else {
				viewHolder.leftTV.setText(name);
			}
			// Only the center and right cells get listeners here, so in this state the left cell
			// is shown but not tapped through this adapter.
			viewHolder.leftTV.setClickable(false);

			viewHolder.centerTV.setOnClickListener(new Listener(1, viewHolder,
					position));
			viewHolder.rightTV.setOnClickListener(new Listener(2, viewHolder,
					position));
			viewHolder.centerTV.setText(contactShowEntity.getSignName());
			viewHolder.rightTV.setText(activity
					.getString(R.string.message_adjust_no));
			// Same three-way painting as the title branch, driven by the stored sign value.
			if (sign == 0) {
				viewHolder.leftTV
						.setBackgroundResource(R.drawable.adjust_view_item_selected);
				viewHolder.centerTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				viewHolder.rightTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
			} else if (sign == 1) {
				viewHolder.leftTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				viewHolder.centerTV
						.setBackgroundResource(R.drawable.adjust_view_item_selected);
				viewHolder.rightTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
			} else {
				viewHolder.leftTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				viewHolder.centerTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
				viewHolder.rightTV
						.setBackgroundResource(R.drawable.adjust_view_item_selected);
			}
			break;
		case 3:

			// State 3 swaps in PhoneListener, which toggles numbers instead of choosing one of
			// three options.
			viewHolder.leftTV.setOnClickListener(new PhoneListener(0,
					viewHolder, position));
			viewHolder.centerTV.setOnClickListener(new PhoneListener(1,
					viewHolder, position));
			viewHolder.rightTV.setOnClickListener(new PhoneListener(2,
					viewHolder, position));
			viewHolder.nameTV.setVisibility(View.VISIBLE);

			if (TextUtils.isEmpty(name)) {
				viewHolder.nameTV.setText(contactShowEntity.getPhoneNumber()
						.get(0));
			} else {
				viewHolder.nameTV.setText(contactShowEntity.getName());
			}

			viewHolder.nameTV
					.setBackgroundResource(R.drawable.adjust_view_item_unselected);
			// At most three numbers are shown, one per cell, in list order; numbers past the third
			// are ignored, unused cells get empty text, and shown numbers are single-line with the
			// middle ellipsized. Example: two numbers fill left and center and blank the right
			// cell.
			List<String> nums = contactShowEntity.getPhoneNumber();
			if (nums != null) {
				if (nums.size() == 0) {
					viewHolder.leftTV.setText("");
					viewHolder.centerTV.setText("");
					viewHolder.rightTV.setText("");
				} else if (nums.size() == 1) {
					viewHolder.leftTV.setText(nums.get(0));
					viewHolder.leftTV.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					viewHolder.leftTV.setSingleLine();
					viewHolder.centerTV.setText("");
					viewHolder.rightTV.setText("");
				} else if (nums.size() == 2) {
					viewHolder.leftTV.setText(nums.get(0));
					viewHolder.leftTV.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					viewHolder.leftTV.setSingleLine();
					viewHolder.centerTV.setText(nums.get(1));
					viewHolder.centerTV
							.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					viewHolder.centerTV.setSingleLine();
					viewHolder.rightTV.setText("");
				} else if (nums.size() >= 3) {
					viewHolder.leftTV.setText(nums.get(0));
					viewHolder.leftTV.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					viewHolder.leftTV.setSingleLine();
					viewHolder.centerTV.setText(nums.get(1));
					viewHolder.centerTV
							.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					viewHolder.centerTV.setSingleLine();
					viewHolder.rightTV.setText(nums.get(2));
					viewHolder.rightTV.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					viewHolder.rightTV.setSingleLine();
				}
			} else {
				viewHolder.leftTV.setText("");
				viewHolder.centerTV.setText("");
				viewHolder.rightTV.setText("");
			}

			// Each phone cell is painted from its own stored value; value 2 also makes the cell
			// unclickable.
			if (telephone1 == 1) {
				viewHolder.leftTV
						.setBackgroundResource(R.drawable.adjust_view_item_selected);
			} else if (telephone1 == 0) {
				viewHolder.leftTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
			} else if (telephone1 == 2) {
				viewHolder.leftTV.setClickable(false);
				viewHolder.leftTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
			}

			if (telephone2 == 1) {
				viewHolder.centerTV
						.setBackgroundResource(R.drawable.adjust_view_item_selected);
			} else if (telephone2 == 0) {
				viewHolder.centerTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
			} else if (telephone2 == 2) {
				viewHolder.centerTV.setClickable(false);
				viewHolder.centerTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
			}

			if (telephone3 == 1) {
				viewHolder.rightTV
						.setBackgroundResource(R.drawable.adjust_view_item_selected);
			} else if (telephone3 == 0) {
				viewHolder.rightTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
			} else if (telephone3 == 2) {
				viewHolder.rightTV.setClickable(false);
				viewHolder.rightTV
						.setBackgroundResource(R.drawable.adjust_view_item_unselected);
			}

			break;
		default:
			break;
		}

		return view;
	}

	/**
	 * 弹出输入dialog
	 * 
	 * @param contactEnum
	 */
	private void inputContextDialog(final ContactCommonAttrEnum contactEnum) {

		new EditText(activity).setFocusable(true);
		View addGroup = LayoutInflater.from(activity).inflate(
				R.layout.contact_manager_modify_group, null);
		// Dialog built from the modify-group layout and styled through DialogUitls before its
		// fields are looked up.
		final Dialog addItemDialog = new Dialog(activity, R.style.dialog);
		addItemDialog.setContentView(addGroup);
		DialogUitls.getInstance().setDialogAttr(activity, addItemDialog);

		final EditText newGroupName = (EditText) addGroup
				.findViewById(R.id.contact_manager_modify_group_name);

		TextView title = (TextView) addGroup.findViewById(R.id.addgroup_title);
		TextView addgroupName = (TextView) addGroup
				.findViewById(R.id.contactmanager_addgroupName);

		// NickName gets the form-of-address titles; any other enum value gets the signature
		// titles.
		if (ContactCommonAttrEnum.NickName == contactEnum) {
			title.setText("修改称谓");
			addgroupName.setText("称谓名称：");
		} else {
			title.setText("修改署名");
			addgroupName.setText("署名名称：");
		}

		Button confirmButton = (Button) addGroup
				.findViewById(R.id.contact_manager_modify_group_confirm);
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed, so whitespace-only text counts as empty: it shows a toast and
				// leaves the dialog open.
				String newGroupItemName = newGroupName.getText().toString()
						.trim();
				if (!TextUtils.isEmpty(newGroupItemName)) {
					CommonUtils.hideSoftInputFromWindow(newGroupName);
					// Saves against titleIdPositon, the contact from the long press that opened
					// this dialog.
					ContactBook.getInstance().saveContactCommonInfo(activity,
							titleIdPositon, newGroupItemName, contactEnum);
					addItemDialog.dismiss();
				} else {
					Toast.makeText(activity, "请输入内容", Toast.LENGTH_SHORT).show();
				}

			}
		});

		Button cancelButton = (Button) addGroup
				.findViewById(R.id.contact_manager_modify_group_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addItemDialog.dismiss();

			}
		});

		addItemDialog.show();

	}

	/**
	 * Opens the nickname dialog in state 1 and the sign-name dialog in state 2; other states do
	 * nothing.
	 */
	private class ContactNickAndSignLongListener implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// The contact comes from the tag getView set on the center cell.
			AdjustContactAdapter.this.titleIdPositon = (ContactShowEntity) v
					.getTag(R.id.titile_infor);
			switch (((AdjustContactActivity) activity).getAdjustViewState()) {
			case 1:
				inputContextDialog(ContactCommonAttrEnum.NickName);
				break;
			case 2:
				inputContextDialog(ContactCommonAttrEnum.SignName);
				break;
			default:
				break;
			}
			// Returning false leaves the long press unconsumed, so Android can still deliver the
			// cell's normal click on release.
			return false;
		}

	}

	/**
	 * Click handler for states 1 and 2; fields fix which cell, which holder and which row it acts
	 * on.
	 */
	class Listener implements OnClickListener {

		private int type;
		private ViewHolder viewHolder;
		private int position;

		public Listener(int type, ViewHolder viewHolder, int position) {
			this.type = type;
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			// The change message goes out before the choice is stored; the handler runs it later
			// on its looper.
			Message m = new Message();
			m.what = MESSAGE_ADJUST_CONTACT_CHANGE;
			handler.sendMessage(m);
			// Stores the choice and repaints the cells, then the whole list is redrawn from stored
			// state.
			setTitleAndSign(type, viewHolder, position);
			AdjustContactAdapter.this.notifyDataSetChanged();
		}

	}

	/*
	 * Phone state: 0 unselected, 1 selected, 2 disabled. A phone can only be
	 * deselected while another one stays selected.
	 */
	class PhoneListener implements OnClickListener {

		private int buttonPosition;
		private ViewHolder viewHolder;
		private int position;

		public PhoneListener(int buttonPosition, ViewHolder viewHolder,
				int position) {
			this.buttonPosition = buttonPosition;
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A phone cell can be cleared only while another phone stays selected. Example: state
			// (1,0,0) and a tap on the left cell: phone1 isn't disabled and neither other phone is
			// 1, so the else branch sets phone1 to 1 again and the last selected number stays.
			// From (1,1,0) the same tap clears phone1 to 0.
			ContactInformation information = selectInformation.get(position);
			int phone1 = information.getMobilePhone1();
			int phone2 = information.getMobilePhone2();
			int phone3 = information.getMobilePhone3();
			if (buttonPosition == 0) {
				// A disabled phone stays at 2 and its cell is made unclickable, whatever the other
				// phones hold.
				if (phone1 == 2) {
					information.setMobilePhone(0, 2);
					viewHolder.leftTV
							.setBackgroundResource(R.drawable.adjust_view_item_unselected);
					viewHolder.leftTV.setClickable(false);
				} else if (phone2 == 1 || phone3 == 1) {
					if (phone1 == 0) {
						information.setMobilePhone(0, 1);
						viewHolder.leftTV
								.setBackgroundResource(R.drawable.adjust_view_item_selected);
					} else if (phone1 == 1) {
						information.setMobilePhone(0, 0);
						viewHolder.leftTV
								.setBackgroundResource(R.drawable.adjust_view_item_unselected);
					}
				} else {
					information.setMobilePhone(0, 1);
					viewHolder.leftTV
							.setBackgroundResource(R.drawable.adjust_view_item_selected);
				}
			} else if (buttonPosition == 1) {
				// Center cell uses the same rule, checking phones one and three for another
				// selection.
				if (phone2 == 2) {
					information.setMobilePhone(1, 2);
					viewHolder.centerTV
							.setBackgroundResource(R.drawable.adjust_view_item_unselected);
					viewHolder.centerTV.setClickable(false);
				} else if (phone1 == 1 || phone3 == 1) {
					if (phone2 == 1) {
						information.setMobilePhone(1, 0);
						viewHolder.centerTV
								.setBackgroundResource(R.drawable.adjust_view_item_unselected);
					} else if (phone2 == 0) {
						information.setMobilePhone(1, 1);
						viewHolder.centerTV
								.setBackgroundResource(R.drawable.adjust_view_item_selected);
					}
				} else {
					information.setMobilePhone(1, 1);
					viewHolder.centerTV
							.setBackgroundResource(R.drawable.adjust_view_item_selected);
				}
			} else if (buttonPosition == 2) {
				// Right cell uses the same rule, checking phones one and two.
				if (phone3 == 2) {
					information.setMobilePhone(2, 2);
					viewHolder.rightTV
							.setBackgroundResource(R.drawable.adjust_view_item_unselected);
					viewHolder.rightTV.setClickable(false);
				} else if (phone1 == 1 || phone2 == 1) {
					if (phone3 == 1) {
						information.setMobilePhone(2, 0);
						viewHolder.rightTV
								.setBackgroundResource(R.drawable.adjust_view_item_unselected);
					} else if (phone3 == 0) {
						information.setMobilePhone(2, 1);
						viewHolder.rightTV
								.setBackgroundResource(R.drawable.adjust_view_item_selected);
					}
				} else {
					information.setMobilePhone(2, 1);
					viewHolder.rightTV
							.setBackgroundResource(R.drawable.adjust_view_item_selected);
				}
			}

			// Every tap, even on a disabled cell, sends the change message and redraws the list.
			Message m = new Message();
			m.what = MESSAGE_ADJUST_CONTACT_CHANGE;
			handler.sendMessage(m);
			AdjustContactAdapter.this.notifyDataSetChanged();

		}

	}

	/**
	 * Caches the row's four cells; nameTV is shown only in state 3.
	 */
	class ViewHolder {
		private TextView leftTV;
		private TextView centerTV;
		private TextView rightTV;

		private TextView nameTV;
	}

}
