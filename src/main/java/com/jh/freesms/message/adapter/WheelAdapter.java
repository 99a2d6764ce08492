package com.jh.freesms.message.adapter;

/**
 * Supplies the string items a wheel shows, looked up by index.
 */
public interface WheelAdapter {
	
    /**
     * 获取items总数 
     * 
     */
    int getItemsCount();
    
    /** 
     * 按位置获取Item
     * 
     * @param index the item index
     */
    String getItem(int index);
    
    /** 
     * 能用到的字符串的最大长度
     */
    int getMaximumLength();
}
