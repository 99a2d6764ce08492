/*
 * Holds the key names for passed contact data and for the adjust-view state, and the int codes
 * that state takes, with 0 as the default.
 */
package com.jh.freesms.framework.com;

public class TransimissionDataConstans {

	public static final String SELECT_CONTACT_DATA = "select_contact_data";//选择联系人页面传递的联系人数据列表
	
	public static final String SELECT_CONTACT_ENTITY = "select_contact_entity";//选择联系人实体对象
	
	public static final String ADJUST_VIEW_STATE_KEY ="AdjustViewState";//调整界面状态
	
	public static final int ADJUST_VIEW_NONE = 0;//默认状态
	public static final int ADJUST_VIEW_TITLE = 1;//调整窗口
	public static final int ADJUST_VIEW_SIGN = 2;//调整窗口签名
	public static final int ADJUST_VIEW_PHONE_NUM = 3;//调整窗口号码契约人
	
}
