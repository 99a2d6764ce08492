/*
 * Orders Message objects by date ascending, oldest first, by comparing their Long dates.
 */
package com.jh.freesms.message.local;

import com.jh.freesms.message.framework.Message;

import java.util.Comparator;

class ComparatorMessage implements Comparator<Message> {
	
	@Override
	public int compare(Message msg1, Message msg2) {
        Long d1 = ((Message) msg1).getDate();
        Long d2 = ((Message) msg2).getDate();
        return d1.compareTo(d2);// 升序
	}


	 
}
