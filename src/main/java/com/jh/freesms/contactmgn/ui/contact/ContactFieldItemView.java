/*
 * One editable row for a single contact field value: it inflates its layout, attaches it to the
 * parent container's layout, and wires a name button and a delete button. The name button opens a
 * dialog over the container's shared name list, and a newly typed name is added to that list.
 * Delete removes the row's custom name, its list entry and its view. For the phone kind, input is
 * limited to 20 characters made of digits and ( ) + -. createContactFieldEntity validates the text
 * and appends a ContactFieldEntity to the container's contact, and constractContactForSunsing
 * appends one without any check.
 */
package com.jh.freesms.contactmgn.ui.contact;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jh.common.app.util.CommonUtils;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactFieldEntity;
import com.jh.freesms.contact.model.ContactFieldEnum;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ContactFieldItemView {
	/** 内容编辑框 */
	protected EditText contentEditText;
	/** 按钮，选择字段名称 */
	private Button nameBtn;
	/** 删除按钮 */
	protected ImageButton deleteBtn;
	/** 上级属性容器对象 */
	private ContactFieldItemContainerView containerView;
	/** 字段对象 */
	protected ContactFieldEntity fieldEntity;
	/**
	 * True when the current name was created new in the dialog, so deleting this row also removes
	 * that name from the container's shared list.
	 */
	private boolean isDefinedName;
	/** 完整的字段名称 */
	private String fieldName;
	private BaseEditContactActivity activity;  
	
	private View divideLineView;

	public ContactFieldItemView(BaseEditContactActivity activity,
			ContactFieldItemContainerView containerView,
			ContactFieldEntity fieldEntity) {
		this.containerView = containerView;
		this.fieldEntity = fieldEntity;
		this.activity = activity;
		View view = getView();
		contentEditText = (EditText) view.findViewById(R.id.edtname);
		if (containerView.getContactFieldEnum() == ContactFieldEnum.PHONE_FIELD) {
			// Phone rows get a phone keypad, a 20-character length cap, and a filter that strips
			// other characters as they are typed.
			contentEditText.setMaxEms(20);
			//只允许输入电话号码
			contentEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			//输入的内容必须符合电话号命名规则
			contentEditText.setFilters(new InputFilter[]{new InputFilter(){
				  public CharSequence filter(CharSequence source, int start,   
	                        int end, Spanned dest, int dstart, int dend) {  
		                    // Returning the stripped text replaces the inserted chunk, so typing
		                    // or pasting "12a3" inserts "123".
		                    return stringFilter(source.toString());  
	                		}  
	            },new InputFilter.LengthFilter(20)});
		}
		deleteBtn = (ImageButton) view.findViewById(R.id.detimg);
		divideLineView = view.findViewById(R.id.divide_line_view);
		// The container lists this row only after the constructor returns, so hasItem is false
		// just for the first row, which is therefore shown without a divider line.
		if (!containerView.hasItem()) {
			divideLineView.setVisibility(View.GONE);
		}
		// The row is attached before init, and the delete handler later removes this same view.
		containerView.getContainerView().addView(view);
		init(view);
	}

	protected void init(final View view) {
		nameBtn = (Button) view.findViewById(R.id.btnname);
		nameBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectFieldItemNameDialog.showFroCustomizePhoneType(
						ContactFieldItemView.this.containerView.getActivity(),
						new SelectFieldItemNameDialog.SelectItemDialogCallBack() {
							@Override
							public void onSelectItem(boolean isNewItem,
									String itemName) {
								// fieldName keeps the full name, while the button shows
								// CommonUtils.getSubString(itemName, 5).
								fieldName = itemName;
								nameBtn.setText(CommonUtils
										.getSubString(itemName, 5));
								// Only names created new in the dialog are added to the shared
								// list, where the other rows of the container see them too.
								if (isNewItem) {
									containerView.addItemName(itemName);
									isDefinedName = true;
								} else {
									isDefinedName = false;
								}

							}

						}, containerView.getItemNames());

			}

		});
		// A blank row takes the kind's first default name and leaves the text empty; an existing
		// entity fills both the name and the value.
		if (fieldEntity == null) {
			fieldName = containerView.getContactFieldEnum().getFirstItemName();
			nameBtn.setText(CommonUtils.getSubString(fieldName, 5));
		} else {
			fieldName = fieldEntity.getFieldName();
			nameBtn.setText(CommonUtils.getSubString(fieldName, 5));
			contentEditText.setText(fieldEntity.getFieldValue());
		}
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The custom name is removed first, then the list entry (which restyles the
				// headers), and last the view.
				if (isDefinedName) {
					containerView.removeItemName(fieldName);
				}
				containerView.removeItemView(ContactFieldItemView.this);
				containerView.getContainerView().removeView(view);
			}

		});
	}

	/**
	 * 通过子类实现返回不同的视图
	 * 
	 * @return 返回视图
	 */
	protected View getView() {
		return (RelativeLayout) LayoutInflater.from(containerView.getActivity())
				.inflate(R.layout.editphonedetphone, null);
	}

	/**
	 * 创建联系人字段对象
	 * 
	 * @return 创建成功返回true,创建失败返回false
	 */
	public boolean createContactFieldEntity() {
		boolean pass = true;
		// Blank text after trimming adds nothing and still passes; a phone value that fails
		// isCellPhoneNumber shows a toast, adds nothing and returns false.
		String value = contentEditText.getText().toString().trim();
		if (!TextUtils.isEmpty(value)) {
			if(containerView.getContactFieldEnum() == ContactFieldEnum.PHONE_FIELD && !isCellPhoneNumber(value)){
				Toast.makeText(activity, "您输入的手机格式不正确", Toast.LENGTH_SHORT).show();
				pass = false;
			}else{
				containerView.getContactEntity().addContactFieldEntity(
						new ContactFieldEntity(containerView.getContactEntity().getId(),
								containerView.getContactFieldEnum(), value, fieldName));
			}
		}
		return pass;
	}
	
	public void constractContactForSunsing(){
		// Unlike createContactFieldEntity, this appends the value even when it is empty and does
		// no format check.
		String value = contentEditText.getText().toString().trim();
		containerView.getContactEntity().addContactFieldEntity(
				new ContactFieldEntity(containerView.getContactEntity().getId(),
						containerView.getContactFieldEnum(), value, fieldName));
	}
	
	public static boolean isCellPhoneNumber(String cellPhoneNumber) {  
		// Accepts 0 to 20 characters from the bracket class, which holds digits, '(', ')', '-',
		// '+' and the literal '|'; "+86(10)123" and "" both match, and any 21-character string
		// fails.
		String strPattern = "^[\\(|\\)|\\-|\\+|\\d]{0,20}$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(cellPhoneNumber);
		return m.matches();
	} 
	
	public static String stringFilter(String str)throws PatternSyntaxException{       
        // Every character outside digits, '(', ')', '+' and '-' is removed, and the result is
        // trimmed; "a1(2)-3b" becomes "1(2)-3".
        String regEx="[^0-9()+-]";   
        Pattern p = Pattern.compile(regEx);      
        Matcher m = p.matcher(str);      
       return m.replaceAll("").trim();    
      }    
	
}
