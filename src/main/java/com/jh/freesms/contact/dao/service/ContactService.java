/*
 * Singleton that builds request objects and hands them to RequestService for location upload,
 * nearby-friend search, contact change sync, contact status fetch, deletion, marking, and login
 * and logout notices. All methods except getNowTime, logoutReceiver and loginReceiver read the
 * user id from ILoginService at each call. Only loadContactStatusInfos keeps state between calls:
 * a per-user last-sync time in the JHLogin shared preferences.
 */
package com.jh.freesms.contact.dao.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.freesms.bean.GetFriendLocalInfoDTO;
import com.jh.freesms.bean.GetLatestInformationDTO;
import com.jh.freesms.bean.ModifiedPhones;
import com.jh.freesms.bean.NearFriendLocalInfoBean;
import com.jh.freesms.bean.OnlineAndAddIUContact;
import com.jh.freesms.bean.UserLocationInfo;
import com.jh.freesms.contact.model.ContactOnlineStatusEntity;
import com.jh.freesms.contactmgn.dao.server.RequestService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class ContactService {
	/**
	 * Built eagerly at class load; the private constructor leaves getInstance as the only access.
	 */
	private static ContactService contactService = new ContactService();

	private ContactService() {
	}

	public static ContactService getInstance() {
		return contactService;
	}

	public static String getNowTime() {

		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; the
		// output uses the default time zone and a 24-hour clock.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String timeString = formatter.format(curDate);
		return timeString;

	}

	/**
	 * <br>
	 * 功能简述:记录用户位置信息{详细}<br>
	 * 
	 * @param longitude
	 * @param latitude
	 */
	public void recordUserLocationInfo(String longitude, String latitude) {
		// Takes longitude first, while uploadLocationInfoToService takes latitude first; both send
		// a UserLocationInfo to execRequestRecordLocation, so check the argument order when
		// calling.
		UserLocationInfo userLocationInfo = new UserLocationInfo();
		userLocationInfo.setUserid(ILoginService.getIntance().getLoginUserId());
		userLocationInfo.setLongitude(longitude);
		userLocationInfo.setLatitude(latitude);
		// 上传位置信息
		RequestService.getInstance().execRequestRecordLocation(userLocationInfo);
	}

	/**
	 * 获取附近好友，每页10条，pageSize 作为页码传给服务器
	 * 
	 * @return 出错时返回 null
	 */
	public NearFriendLocalInfoBean getContactInfoForService(float latitude,
	      float longitude, int pageSize) {
		NearFriendLocalInfoBean nearFirends = null;
		try {
			// Coordinates are floats here, unlike the string coordinates of the upload methods.
			GetFriendLocalInfoDTO friendsLocation = new GetFriendLocalInfoDTO();
			friendsLocation.setUserId(ILoginService.getIntance()
			      .getLoginUserId());
			friendsLocation.setLatitude(latitude);
			friendsLocation.setLongitude(longitude);
			// With pageSize 3, the request asks for page 3 at 10 rows per page.
			friendsLocation.setPageSize(10);
			friendsLocation.setPageNo(pageSize);
			nearFirends = RequestService.getInstance().execRequestNearFriend(
			      friendsLocation);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return nearFirends;
	}

	/**
	 * <br>
	 * 功能简述:上传地址信息到服务器<br>
	 * 
	 * @param latitude
	 * @param longitude
	 */
	public void uploadLocationInfoToService(String latitude, String longitude) {
		UserLocationInfo locationInfo = new UserLocationInfo();
		locationInfo.setUserid(ILoginService.getIntance().getLoginUserId());
		locationInfo.setLatitude(latitude);
		locationInfo.setLongitude(longitude);
		// 上传位置信息
		RequestService.getInstance().execRequestRecordLocation(locationInfo);
	}

	/**
	 * 
	 * 功能简述:保存变化的联系人 <br>
	 * 功能详细描述:保存添加的联系人与删除的联系人 <br>
	 * 功能备注: <br>
	 * 
	 * @param addPhones
	 * @param deletePhones
	 * @throws JHException
	 *             JSONException
	 * 
	 */
	public ContactOnlineStatusEntity saveModifiedPhones(List<String> addPhones,
	      List<String> deletePhones) throws JHException {
		try {
			// Only JSONException is wrapped in JHException; other runtime exceptions from the
			// helpers or the request pass up unchanged.
			ModifiedPhones modifiedPhone = new ModifiedPhones();
			modifiedPhone.setUserId(ILoginService.getIntance().getLoginUserId());
			// Both lists are converted by CommonUtils.getContactPhoneNumbers before upload, and
			// the device number is attached.
			modifiedPhone.setAddList(CommonUtils
			      .getContactPhoneNumbers(addPhones));
			modifiedPhone.setDeleteList(CommonUtils
			      .getContactPhoneNumbers(deletePhones));
			modifiedPhone.setDeviceNumber(CommonUtils.getDeviceNumber());

			return RequestService.getInstance()
			      .execRequestContactSynchronization(modifiedPhone);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new JHException(e);
		}

	}

	/**
	 * 获取保存上次更新联系人信息时间所用的键
	 * 
	 * @return
	 */
	public String getLastSaveContactInfoForService() {

		// A per-user key: user id u1 gives LastSaveContactInfoTime_u1, so each account keeps its
		// own sync time.
		return "LastSaveContactInfoTime_" + ILoginService.getIntance().getLoginUserId();

	}

	/**
	 * Asks the server for contact changes since the stored time, then saves the server's reply
	 * time as the new mark.
	 */
	public OnlineAndAddIUContact loadContactStatusInfos() {
		SharedPreferences sharedPreferences = AppSystem.getInstance().getContext()
				.getSharedPreferences("JHLogin",
						Context.MODE_PRIVATE);
		// Defaults to 0 when no time is stored, so a user's first request sends a lastTime of 0
		// ms.
		long LastSaveContactInfoTime = sharedPreferences.getLong(
				getLastSaveContactInfoForService(), 0);
		GetLatestInformationDTO informationDto = new GetLatestInformationDTO();
		informationDto.setUserId(ILoginService.getIntance().getLoginUserId());
		Date date = new Date();
		date.setTime(LastSaveContactInfoTime);
		informationDto.setLastTime(date);
		OnlineAndAddIUContact onlineAndFressContacts = RequestService
				.getInstance().execRequestContactNew(informationDto);
		// Only a non-null reply moves the mark, so after a failed request the next call asks for
		// the same span again; the stored value comes from the server's clock, not the device's.
		if (onlineAndFressContacts != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();

			editor.putLong(getLastSaveContactInfoForService(),
					onlineAndFressContacts.getServerTime().getTime());
			// commit writes synchronously, so the mark is saved before the reply is returned.
			editor.commit();
		}
		return onlineAndFressContacts;
	}

	/**
	 * 
	 * <br>
	 * 功能简述:删除联系人 <br>
	 * 功能详细描述: <br>
	 * 注意:
	 * 
	 * @param phoneNumbers
	 */
	public void deleteContactInfos(List<String> phoneNumbers) {
		// Sends the logged-in user id with the numbers as given, without the conversion
		// saveModifiedPhones applies.
		String userid = ILoginService.getIntance().getLoginUserId();
		RequestService.getInstance().execRequestContactDelete(userid,
				phoneNumbers);
	}

	/**
	 * 
	 * <br>
	 * 功能简述:标记联系人 <br>
	 * 功能详细描述: <br>
	 * 注意:
	 * 
	 * @param phoneNumbers
	 */
	public void retrainRecordContacts(List<String> phoneNumbers) {
		String userid = ILoginService.getIntance().getLoginUserId();
		RequestService.getInstance().execRequestRelationRecord(userid,
				phoneNumbers);
	}

	/**
	 * 
	 * <br>
	 * 功能简述: 退出登录的时候通知服务器<br>
	 * 功能详细描述: <br>
	 * 注意:
	 * 
	 * @param userId
	 */
	public  void logoutReceiver(String userId) {
		// Uses the passed userId rather than reading ILoginService.
		RequestService.getInstance().execRequestLogoutRequest(userId);
	}

	/**
	 * 
	 * <br>
	 * 功能简述: 登录时触发一次 <br>
	 * 功能详细描述: <br>
	 * 注意:
	 * 
	 * @param userId
	 */
	public void loginReceiver(String userId) {
		// Like logoutReceiver, sends the passed userId instead of the logged-in one.
		RequestService.getInstance().execRequestLoginRequest(userId);
	}

}
