package com.jh.common.collect;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.util.GUID;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 行为数据采集工具类<br>
 * 界面：{@link BehaviourOperateDTO}<br>
 * 登录：{@link BehaviourSessionDTO}<br>
 * 定位：{@link BehaviourLocationDTO}<br>
 */

public class CollectUtil {
	private BehaviourOperateDTO behavior; // 界面数据的实体类
	private Context context; // 应用程序上下文
	private String interfaceId; // 界面Id
	private String className; // 类名

	/**
	 * One formatter and one Date are shared by all instances. SimpleDateFormat is not thread-safe,
	 * so getCurDate uses them only under the class lock.
	 */
	private static SimpleDateFormat format = null; // 时间格式化
	private static Date date = null; // 日期
	static {
		try {
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} catch (NumberFormatException e) {
		}
		date = new Date();
	} 

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            应用程序上下文
	 * @param className
	 *            类名
	 */
	private CollectUtil(Context context, String className) {
		// 内部构造函数，不允许其他类进行实例化
		this.context = context;
		this.className = className;
	}

	/**
	 * Activity 从外部类给内部初始化
	 * 
	 * @param instance
	 *            Activity
	 * @return CollectUtil实例
	 */
	public static CollectUtil newInstanceFromActivity(Activity instance) {
		// The application context is kept so the record does not hold the Activity. The name is
		// that of the concrete runtime class.
		CollectUtil o = new CollectUtil(instance.getApplicationContext(), instance.getClass().getName());
		return o;
	}

	/**
	 * fragment从外部类给内部初始化
	 * 
	 * @param instance
	 *            Fragment
	 * @return CollectUtil实例
	 */
	public static CollectUtil newInstanceFromFragment(Fragment instance) {
		// The fragment must be attached; getActivity() returns null otherwise, and this throws
		// NullPointerException.
		CollectUtil o = new CollectUtil(instance.getActivity().getApplicationContext(), instance.getClass().getName());
		return o;
	}

	/**
	 * 开始记录采集的数据
	 */
	public void beginRecord() {
		// 是否允许采集数据，应用程序当前用户允许
		if (CollectConfig.isUserDataCollectionEnabled()) {
			// Each call starts a new record with a fresh interface id. A second call before
			// endRecord replaces the unsaved first record.
			interfaceId = GUID.getGUID();
			behavior = new BehaviourOperateDTO();
			behavior.setAppId(AppSystem.getInstance().getAppId()); // 获取appId
			behavior.setInterfaceId(interfaceId); // 界面Id，Guid类型
			behavior.setInterfaceInTime(getCurDate()); // 界面的打开时间，形如 yyyy-MM-dd HH:mm:ss
			behavior.setInterfaceName(className); // 界面类名
			behavior.setSessionID(ContextDTO.getCurrentSessionId()); // 当前的SessionId
			behavior.setUserId(ILoginService.getIntance().getLastUserId()); // 获取当前用户的Id
		}
	}

	/**
	 * 结束记录采集的数据
	 */
	public void endRecord() {
		// 是否允许采集数据，应用程序当前用户允许
		if (CollectConfig.isUserDataCollectionEnabled()) {
			// Nothing is saved unless beginRecord ran while collection was enabled.
			if (behavior != null) {
				behavior.setInterfaceOutTime(getCurDate()); // 界面的关闭时间，形如 yyyy-MM-dd HH:mm:ss
				DBCollectOperation.getInstance(context).saveOperatorInfo(behavior); // 保存数据
			}
		}
	}

	/**
	 * 获取当前的时间 <br>
	 * 
	 * @return 返回日期格式的字符串
	 */
	private String getCurDate() {
		// The class lock guards the shared date and format. If formatting throws
		// NumberFormatException, the 1900 default is returned.
		synchronized (CollectUtil.class) {
			// 默认从1900年1月1日开始
			String strRet = "1900-01-01 00:00:00";
			try {
				// 设置日期值
				date.setTime(System.currentTimeMillis());
				// 格式化日期
				strRet = format.format(date);
			} catch (NumberFormatException e) {
			}
			return strRet;
		}
	}
}
