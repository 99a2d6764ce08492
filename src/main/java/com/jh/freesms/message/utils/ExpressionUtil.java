package com.jh.freesms.message.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.jh.freesms.activity.R;
import com.jh.freesms.message.entity.ExpressionResource;
import com.jh.freesms.message.view.ContentEditView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情、称谓、署名的图文混排：文字中的表情名（如 [开心]）显示为表情图片
 */
public class ExpressionUtil {

	private static final String TAG = "ExpressionUtil";

	/** 删除键不是表情 */
	private static final String DELETE_NAME = "[删除]";

	// 表情名 -> 图片资源，同名取第一个
	private static Map<String, Integer> expressions;
	// 匹配所有表情名
	private static Pattern expressionPattern;
	// 表情图片，按资源缓存
	private static final Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

	/**
	 * 把文字中的表情名换成表情图片
	 * 
	 * @return content 为 null 时返回 null
	 */
	public static SpannableString getExpressionString(Context context, String content) {
		if (content == null) {
			return null;
		}
		SpannableString spannable = new SpannableString(content);
		addExpressionSpans(context, spannable);
		return spannable;
	}

	/**
	 * 把文字中的表情名换成表情图片
	 * 
	 * @return 没有表情时返回 null，直接显示原文字即可
	 */
	public static SpannableString getAttachString(Context context, String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		SpannableString spannable = new SpannableString(content);
		return addExpressionSpans(context, spannable) > 0 ? spannable : null;
	}

	/**
	 * 搜索结果：显示表情，并把搜索的文字（不分大小写）标红
	 */
	public static SpannableString getSearchResult(Context context, String body, String tag) {
		if (body == null) {
			return null;
		}
		SpannableString spannable = new SpannableString(body);
		addExpressionSpans(context, spannable);
		if (!TextUtils.isEmpty(tag)) {
			Matcher matcher = Pattern.compile(Pattern.quote(tag), Pattern.CASE_INSENSITIVE).matcher(body);
			while (matcher.find()) {
				spannable.setSpan(new ForegroundColorSpan(Color.RED), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/**
	 * 放入编辑框的文字：占位符 [chengwei]、[shuming] 换回 [称谓]、[署名]，
	 * [称谓]、[署名] 和表情显示为图片
	 * 
	 * @return 没有称谓、署名和表情时返回 null，直接放入原文字即可
	 */
	public static SpannableString setSpanTitleSign(Context context, String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		String text = content.replaceAll(Constants.PLACEHOLDER_CHENGWEI2, ContentEditView.callSymbol)
				.replaceAll(Constants.PLACEHOLDER_SHUMING2, ContentEditView.signSymbol);
		SpannableString spannable = new SpannableString(text);
		int count = addSymbolSpans(context, spannable, context.getString(R.string.regular_title),
				R.drawable.message_public_title);
		count += addSymbolSpans(context, spannable, context.getString(R.string.regular_sign),
				R.drawable.message_public_sign);
		count += addExpressionSpans(context, spannable);
		return count > 0 ? spannable : null;
	}

	// 称谓、署名显示为图片；图片没有大小时改为标色，保证文字可见
	private static int addSymbolSpans(Context context, SpannableString spannable, String regex, int resId) {
		int count = 0;
		Matcher matcher = Pattern.compile(regex).matcher(spannable);
		while (matcher.find()) {
			Drawable drawable = context.getResources().getDrawable(resId);
			Object span;
			if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			} else {
				span = new ForegroundColorSpan(Color.BLUE);
			}
			spannable.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			count++;
		}
		return count;
	}

	// 表情名显示为表情图片，返回换了几个
	private static int addExpressionSpans(Context context, SpannableString spannable) {
		int count = 0;
		Matcher matcher = getExpressionPattern().matcher(spannable);
		while (matcher.find()) {
			Integer resId = expressions.get(matcher.group());
			if (resId == null) {
				continue;
			}
			Bitmap bitmap = getBitmap(context, resId);
			if (bitmap == null) {
				AppLog.e(TAG, "expression image not found: " + matcher.group());
				continue;
			}
			spannable.setSpan(new ImageSpan(context, bitmap), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			count++;
		}
		return count;
	}

	private static synchronized Bitmap getBitmap(Context context, int resId) {
		Bitmap bitmap = bitmapCache.get(resId);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			if (bitmap != null) {
				bitmapCache.put(resId, bitmap);
			}
		}
		return bitmap;
	}

	private static synchronized Pattern getExpressionPattern() {
		if (expressionPattern == null) {
			expressions = new LinkedHashMap<String, Integer>();
			addExpressions(ExpressionResource.EXPRESSIONONENAME, ExpressionResource.EXPRESSIONONEIMAGE);
			addExpressions(ExpressionResource.EXPRESSIONTWONAME, ExpressionResource.EXPRESSIONTWOIMAGE);
			addExpressions(ExpressionResource.EXPRESSIONTHREENAME, ExpressionResource.EXPRESSIONTHREEIMAGE);
			addExpressions(ExpressionResource.EXPRESSIONFOURNAME, ExpressionResource.EXPRESSIONFOURIMAGE);
			StringBuilder regex = new StringBuilder();
			for (String name : expressions.keySet()) {
				if (regex.length() > 0) {
					regex.append('|');
				}
				regex.append(Pattern.quote(name));
			}
			expressionPattern = Pattern.compile(regex.toString());
		}
		return expressionPattern;
	}

	private static void addExpressions(String[] names, int[] images) {
		for (int i = 0; i < names.length && i < images.length; i++) {
			if (!DELETE_NAME.equals(names[i]) && !expressions.containsKey(names[i])) {
				expressions.put(names[i], images[i]);
			}
		}
	}
}
