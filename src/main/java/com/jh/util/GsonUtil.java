package com.jh.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberStrategy;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.jh.common.collect.CollectService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @Description Json 与对象之间的转换，日期使用 WCF 的 /Date(ms+0800)/ 格式
 */
public class GsonUtil {

	/**
	 * 没有声明类型的数字（Map、List 中的值）先按整数读取，放不下再用 long 或 double
	 */
	private static final ToNumberStrategy NUMBER_STRATEGY = new ToNumberStrategy() {
		@Override
		public Number readNumber(JsonReader in) throws IOException {
			String value = in.nextString();
			try {
				long l = Long.parseLong(value);
				if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
					return Integer.valueOf((int) l);
				}
				return Long.valueOf(l);
			} catch (NumberFormatException e) {
				return Double.valueOf(value);
			}
		}
	};

	private static final Gson gson = create(null);

	/**
	 * 创建 Gson，注册日期转换和调用者提供的类型转换器
	 * @param adapters 类型 -> JsonSerializer / JsonDeserializer / TypeAdapter
	 */
	private static Gson create(Map<Type, Object> adapters) {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Date.class, new CollectService.WcfDateJsonAdapter());
		builder.setObjectToNumberStrategy(NUMBER_STRATEGY);
		if (adapters != null) {
			for (Map.Entry<Type, Object> entry : adapters.entrySet()) {
				builder.registerTypeAdapter(entry.getKey(), entry.getValue());
			}
		}
		return builder.create();
	}

	/**
	 * 对象转为 Json 字符串，字符串会加上引号并转义
	 */
	public static String format(Object obj) {
		return gson.toJson(obj);
	}

	/**
	 * 对象转为 Json 字符串，使用指定的类型转换器
	 */
	public static String format(Object obj, Map<Type, Object> adapters) {
		return create(adapters).toJson(obj);
	}

	/**
	 * Json 字符串转为对象
	 */
	public static <T> T parseMessage(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	/**
	 * Json 字符串转为对象，使用指定的类型转换器
	 */
	public static <T> T parseMessage(String json, Class<T> cls, Map<Type, Object> adapters) {
		return create(adapters).fromJson(json, cls);
	}

	/**
	 * Json 数组转为列表
	 */
	public static <T> List<T> parseList(String json, Class<T> cls) {
		Type type = TypeToken.getParameterized(List.class, cls).getType();
		return gson.fromJson(json, type);
	}
}
