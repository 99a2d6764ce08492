/*
 * Orders Session objects by date descending, newest first, by negating the ascending Long
 * comparison.
 */
package com.jh.freesms.message.local;

import com.jh.freesms.message.framework.Session;

import java.util.Comparator;

class ComparatorUser implements Comparator<Session> {
	
	@Override
	public int compare(Session msg1, Session msg2) {
        Long d1 = ((Session) msg1).getDate();
        Long d2 = ((Session) msg2).getDate();
        return -d1.compareTo(d2);// 降序
	}  
}
