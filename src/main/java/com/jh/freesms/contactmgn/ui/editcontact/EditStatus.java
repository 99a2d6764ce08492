package com.jh.freesms.contactmgn.ui.editcontact;

/**
 * The field an edit box holds. It is stored in the box's editText_view_position_type tag.
 */
public enum EditStatus {

	company,//公司录入
	duty,   //职务录入
	nick,   //昵称录入
	sign    //个性化签名录入
}
