/*
 * Process-wide cache of messages still being sent, keyed by thread id, plus a lookup from a file
 * path to its thread id. Both maps are static, so every instance, including the one returned by
 * getInstance, shares the same data. Callers add lists with putMessageList, read copies or
 * sound-file matches with getMessageList, and drop entries either by whole thread or by message
 * date.
 */
package com.jh.freesms.message.dto;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.message.db.SmsDBMonator;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListCache {
	private static final String TAG = "MessageListCache";
	/**
	 * Each thread id maps to a non-empty list: empty puts are ignored and removals delete the key
	 * rather than leaving an empty list.
	 */
	private static Map<String, List<Message>> sendingMessageMap = new HashMap<String, List<Message>>();

	
	
	/**
	 * Lets a caller that only knows a file path find the thread that file was sent in.
	 */
	private static Map<String, String> pathToThreadIdMap = new HashMap<String, String>();
	
	private  static MessageListCache mMessageListCache=null;
	
	public  static MessageListCache getInstance(){
		
		if(mMessageListCache==null){
			mMessageListCache=new MessageListCache();
		}
		return mMessageListCache;
	}
	
	public void putPathToThreadId(String pathName,String threadId){
		pathToThreadIdMap.put(pathName, threadId);
	}
	
	public String getThreadIdByPath(String pathName){
		return pathToThreadIdMap.get(pathName);		
	}
	
	
	public  void putMessageList(String threadId, List<Message> listMessage) {
		if(listMessage==null||listMessage.size()==0){
			return;
		}else{
			// An existing non-empty list is extended in place, so the first list passed for a
			// thread keeps receiving later additions.
			List<Message> oldListMessage = sendingMessageMap.get(threadId);
			if (oldListMessage != null && oldListMessage.size() > 0) {
				oldListMessage.addAll(listMessage);
			} else {
				sendingMessageMap.put(threadId, listMessage);
			}
			// Only single-message puts notify the database monitor; a batch of two or more is
			// cached silently.
			if (listMessage.size() == 1) {
				SmsDBMonator.getInstance(FreeSMSApplication.getInstance()).onPutOneMessageToCache(listMessage);
			}
		}
	}

	/**
	 * Returns null for an unknown thread, otherwise a new list, so callers may change the result
	 * without touching the cache.
	 */
	public  List<Message> getMessageList(String conversationID,String filePath) {
		List<Message> listMessage = sendingMessageMap.get(conversationID); 
		List<Message> returnMegs = null;
		if (listMessage == null) {
			returnMegs = null;
		} else {
			returnMegs = new ArrayList<Message>();
			// For a sound file, only messages whose body equals the path are returned; e.g. bodies
			// [a.amr, b.amr] with path a.amr give one message.
			if(filePath!=null&& NumberUtil.isSoundFile(filePath) && listMessage != null){
				for(int i=0;i<listMessage.size();i++){
					if(listMessage.get(i).getBody().equals(filePath)){
						returnMegs.add(listMessage.get(i));
					}
				}
			}else{
				returnMegs.addAll(listMessage);	
			}
		}
		return returnMegs;
	}

	
	/**
	 * A thread whose list is empty or absent is left alone; otherwise its whole list is dropped.
	 */
	public void removeMessageFromCache(String conversationID){
		List<Message> oldListMessage = sendingMessageMap.get(conversationID);
		if(oldListMessage != null && oldListMessage.size() > 0){
			 sendingMessageMap.remove(conversationID);
		}
	}
	
	/**
	 * Rebuilds the thread's list without every message whose date equals the given date, e.g.
	 * dates [100, 200, 100] with date 100 leave [200].
	 */
	public synchronized void removeMessageFromCacheById(String threadId, long date) {
			List<Message> oldListMessage = sendingMessageMap.get(threadId);
			List<Message> newListMessage = new ArrayList<Message>();
			if (oldListMessage != null && oldListMessage.size() > 0) {
				AppLog.d(TAG, "对比前的 数=" + oldListMessage.size());
				sendingMessageMap.remove(threadId);
				for (Message msg : oldListMessage) {
					long messageDate =  msg.getDate();
					AppLog.d(TAG, "messageDate=" + messageDate + " date=" + date);
					if (messageDate != date) {
						newListMessage.add(msg);
					}
				}
				AppLog.d(TAG, "对比后的 数=" + newListMessage.size());
				// If nothing remains, the thread id stays removed rather than mapping to an empty
				// list.
				if(newListMessage.size() > 0){
					sendingMessageMap.put(threadId, newListMessage);	
				}
		
			}
			
	}
	
}
