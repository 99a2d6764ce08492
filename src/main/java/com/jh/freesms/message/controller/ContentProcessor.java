/*
 * Fills greeting and signature placeholders into SMS text and compares comma-separated address
 * strings. The single-name replaceContent does the substitution, and the list version calls it
 * once per SignAndNickEntity to build previews. sameAddress stands apart from both, and one lazily
 * created shared instance serves all callers.
 */
package com.jh.freesms.message.controller;

import android.text.TextUtils;

import com.jh.freesms.contact.model.SignAndNickEntity;
import com.jh.freesms.message.utils.ListUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 内容替换
 */
public class ContentProcessor {

	/** 称谓占位符 */
	private static final String CHENGWEI = "\\[chengwei\\]";
	/** 署名占位符 */
	private static final String SHUMING = "\\[shuming\\]";

	private static ContentProcessor instance;

	private ContentProcessor() {
	}

	/**
	 * Creates the instance at most once under the class lock; the outer null check skips the lock
	 * once it exists.
	 */
	public static ContentProcessor getInstance() {
		if (instance == null) {
			synchronized (ContentProcessor.class) {
				if (instance == null) {
					instance = new ContentProcessor();
				}
			}
		}
		return instance;
	}

	/**
	 * 将短信内容占位符用实际的名字和署名替换
	 * 
	 * @param content
	 *            待发送短信内容
	 * @param nickName
	 *            称谓
	 * @param signName
	 *            署名
	 * @return 称谓,署名内容替换后的短信内容
	 */
	public String replaceContent(String content, String nickName, String signName) {
		// Null content yields an empty string, not null.
		String s = "";
		if (content == null) {
			return s;
		}
		else {
			String tmpContent = "";
			// An empty or null name removes the placeholder, and every occurrence is replaced. For
			// example, "[chengwei]你好" becomes "张三你好" with nickName "张三" and "你好" with null.
			if (TextUtils.isEmpty(nickName)) {
				tmpContent = content.replaceAll(CHENGWEI, "");
			}
			else {
				tmpContent = content.replaceAll(CHENGWEI, nickName);
			}
			if (TextUtils.isEmpty(signName)) {
				tmpContent = tmpContent.replaceAll(SHUMING, "");
			}
			else {
				tmpContent = tmpContent.replaceAll(SHUMING, signName);
			}
			return tmpContent;
		}
	}

	/**
	 * 将短信内容占位符用实际的名字和署名替换
	 * 
	 * @param content
	 *            待发送短信内容
	 * @param names
	 *            称谓、署名列表
	 * @return 称谓,署名内容替换后的短信内容列表
	 */
	public List<String> replaceContent(String content, List<SignAndNickEntity> names) {
		// The result has one entry per entity, in list order; an empty list gives an empty result.
		List<String> previewContents = new LinkedList<String>();
		Iterator<SignAndNickEntity> signIterators = names.iterator();
		while (signIterators.hasNext()) {
			SignAndNickEntity entity = signIterators.next();
			String tmpSign = entity.getSignName();
			String tmpNick = entity.getNickName();
			previewContents.add(replaceContent(content, tmpNick, tmpSign));
		}
		return previewContents;
	}
	
	/**
	 * True when both strings name the same set of addresses. Duplicates in src collapse into the
	 * set, while each destine entry must remove a distinct set member. For example, "1,2,1"
	 * against "2,1" is true, but "1,2" against "1,1,2" is false because the second 1 finds nothing
	 * left to remove.
	 */
	public boolean sameAddress(String src,String destine){
		List<String> srcs = ListUtil.strToList(src, ",");
		List<String> destines = ListUtil.strToList(destine, ",");
		HashSet<String> tmpSet = new HashSet<String>();
		for(String srcItem:srcs){
			tmpSet.add(srcItem);
		}
		for(Iterator<String> iterator = destines.iterator();iterator.hasNext();){
			String itemString = iterator.next();
			if(tmpSet.contains(itemString)){
				tmpSet.remove(itemString);
				iterator.remove();
			}
		}
		if(destines.size() == 0 && tmpSet.size() == 0){
			return true;
		}
		return false;
	}
}
