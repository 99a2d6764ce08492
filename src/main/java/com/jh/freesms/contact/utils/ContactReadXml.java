package com.jh.freesms.contact.utils;

import android.content.Context;
import android.util.Xml;

import com.jh.common.app.application.AppSystem;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 读取 assets/contact_operator.xml：不同厂商、机型、系统版本的手机用不同的通讯录群组处理器。
 * 没有匹配的配置时使用默认处理器，不会返回 null。
 */
public class ContactReadXml {

	private static final String FILE_NAME = "contact_operator.xml";

	private static final String DEFAULT_OPERATOR = "com.jh.freesms.contact.dao.local.DefaultPhoneContactOperator";

	/**
	 * @param MANUFACTURER 厂商
	 * @param MODEL 机型
	 * @param SDK 系统版本
	 * @return 处理器的完整类名
	 */
	public static String getReadXmlPrite(String MANUFACTURER, String MODEL, String SDK) {
		String result = null;
		String defaultClass = DEFAULT_OPERATOR;
		InputStream in = null;
		try {
			Context context = AppSystem.getInstance().getContext();
			in = context.getAssets().open(FILE_NAME);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && result == null) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("operators".equals(parser.getName())) {
						String value = parser.getAttributeValue(null, "default");
						if (value != null && value.length() > 0) {
							defaultClass = value;
						}
					} else if ("operator".equals(parser.getName())) {
						if (isMatch(parser.getAttributeValue(null, "manufacturer"), MANUFACTURER)
								&& isMatch(parser.getAttributeValue(null, "model"), MODEL)
								&& isMatch(parser.getAttributeValue(null, "sdk"), SDK)) {
							result = parser.getAttributeValue(null, "class");
						}
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (result == null || result.length() == 0) {
			result = defaultClass;
		}
		return result;
	}

	/** 配置中没写的条件算匹配，写了的不区分大小写比较 */
	private static boolean isMatch(String config, String value) {
		if (config == null || config.length() == 0) {
			return true;
		}
		return value != null && config.equalsIgnoreCase(value.trim());
	}
}
