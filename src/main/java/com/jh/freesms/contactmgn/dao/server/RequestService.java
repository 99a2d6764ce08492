/*
 * Talks to the contact server over HTTP: every REQUEST_SERVICE_* flag maps to one endpoint path
 * under HOST_URL. Each execRequestX method fills a request DTO, serializes it to JSON with
 * GsonUtil, sends it through execRequest, and returns either the raw response string or a bean
 * parsed from it. execRequest gets the web client from ContextDTO, sets the connect and read
 * timeouts, and sends the JSON to the URL from getURL. Callers reach the methods through the
 * single instance from getInstance.
 */
package com.jh.freesms.contactmgn.dao.server;

import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.InvitationRecordDTO;
import com.jh.freesms.bean.ContactDataDTO;
import com.jh.freesms.bean.ContactDataDTOSend;
import com.jh.freesms.bean.ContactRecoverDTO;
import com.jh.freesms.bean.DeletePhoneDTO;
import com.jh.freesms.bean.GetFriendLocalInfoDTO;
import com.jh.freesms.bean.GetLatestInformationDTO;
import com.jh.freesms.bean.ModifiedPhones;
import com.jh.freesms.bean.ModifiedPhonesDTO;
import com.jh.freesms.bean.NearFriendLocalInfoBean;
import com.jh.freesms.bean.OnlineAndAddIUContact;
import com.jh.freesms.bean.UserInfoDTO;
import com.jh.freesms.bean.UserInfomation;
import com.jh.freesms.bean.UserInfomationDTO;
import com.jh.freesms.bean.UserLocationInfo;
import com.jh.freesms.contact.model.ContactOnlineStatusEntity;
import com.jh.freesms.contact.model.OnlineStatus;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestService {
	
	
	/**
	 * Flags passed to execRequest and translated by getURL; the numbers jump from 9 to 16, so they
	 * are identifiers rather than indexes.
	 */
	public static final int REQUEST_SERVICE_CONTACT_BACKUP = 1;
	
	
	public static final int REQUEST_SERVICE_CONTACT_RESTORE = 2;
	
	
	public static final int REQUEST_SERVICE_CONTACT_SYNCHRONIZATION  =  3;
	
	
	public static final int REQUEST_SERVICE_NEARBY_FRIEND = 4;
	
	
	public static final int REQUEST_SERVICE_CONTACT_NEW = 5;
	
	
	public static final int REQUEST_SERVICE_NOTE_TEXT = 6;
	
	
	public static final int REQUEST_SERVICE_RELATION_RECORD = 7;
	
	
	public static final int REQUEST_SERVICE_GOLD_NUMBER = 8;
	
	
	public static final int REQUEST_SERVICE_RECORD_LOCATION = 9;
	
	
	public static final int REQUEST_SERVICE_SAVE_INFO = 16;
	

	public static final int REQUEST_SERVICE_LOAD_INFO = 17;
	
	public static final int REQUEST_SERVICE_CONTACT_DELETE = 18;
	
	public static final int REQUEST_SERVICE_LOGOUT_REQUEST = 19;
	
	public static final int REQUEST_SERVICE_LOGIN_REQUEST = 20;
	/**
	 * Base that getURL puts in front of every endpoint path.
	 */
	private static final String HOST_URL = "http://contact.example";
	
	private static RequestService instance;
	/**
	 * Both timeouts are applied to the client on every execRequest call.
	 */
	public static final int CONNECT_TIMEOUT = 30000;
	public static final int READ_TIMEOUT = 90000;
	/**
	 * Creates the instance on its first call and returns that same object on later calls.
	 */
	public static RequestService getInstance(){
		if(instance == null){
			instance = new RequestService();
		}
		return instance;
	}
	/**
	 * Picks the endpoint for a flag, e.g. 3 gives HOST_URL +
	 * "/Jinher.AMP.Contact.BP.ContactDataManageBP.svc/UpdateContactPhones"; any flag not listed
	 * falls to default and null is returned.
	 */
	private String getURL(int requestServiceFlag){
		String url = null;
		switch(requestServiceFlag){
		case REQUEST_SERVICE_CONTACT_BACKUP:
			url = HOST_URL + "/Jinher.AMP.Contact.BP.ContactDataBakManageBP.svc/Bak";
			break;
		case REQUEST_SERVICE_CONTACT_RESTORE:
			url = HOST_URL + "/Jinher.AMP.Contact.BP.ContactDataBakManageBP.svc/Recover";
			break;
		case REQUEST_SERVICE_CONTACT_SYNCHRONIZATION:
			url = HOST_URL + "/Jinher.AMP.Contact.BP.ContactDataManageBP.svc/UpdateContactPhones";
			break;
		case REQUEST_SERVICE_NEARBY_FRIEND:
			url = HOST_URL + "/Jinher.AMP.Contact.BP.ContactQueryBP.svc/GetNearFriendPage";
			break;
		case REQUEST_SERVICE_CONTACT_NEW:
			url = HOST_URL + "/Jinher.AMP.Contact.BP.ContactQueryBP.svc/GetLatestInformation";
			break;
		case REQUEST_SERVICE_NOTE_TEXT:
			url = HOST_URL + "/Jinher.AMP.Contact.BP.InvitationContentQueryBP.svc/Do";
			break;
		case REQUEST_SERVICE_RELATION_RECORD:
			url = HOST_URL + "/Jinher.AMP.Contact.BP.InvitationRecordManageBP.svc/AddRecord";
			break;
		case REQUEST_SERVICE_GOLD_NUMBER:
			url = HOST_URL + "/Jinher.AMP.Contact.BP.InvitationRewardNumQueryBP.svc/Do";
			break;
		case REQUEST_SERVICE_RECORD_LOCATION:
			url = HOST_URL + "/Jinher.AMP.Contact.BP.LocalRecordBP.svc/Do";
			break;
		case REQUEST_SERVICE_SAVE_INFO:
			url = HOST_URL + "/Jinher.AMP.Contact.BP.UserInfoManageBP.svc/Save";
			break;
		case REQUEST_SERVICE_LOAD_INFO:
			url = HOST_URL + "/Jinher.AMP.Contact.BP.UserInfoQueryBP.svc/Do";
			break;
		case REQUEST_SERVICE_CONTACT_DELETE:
			url = HOST_URL + "/Jinher.AMP.Contact.BP.UserRelationshipManageBP.svc/DeletePhone";
			break;
			
		case REQUEST_SERVICE_LOGOUT_REQUEST:
			url = HOST_URL + "/Jinher.AMP.Contact.SV.OffLineSV.svc/Do";
			break;
		case REQUEST_SERVICE_LOGIN_REQUEST:
			url = HOST_URL + "/Jinher.AMP.Contact.SV.LoginRegisterSV.svc/Do";
			break;
		default:
			break;
		}
		return url;
	}
	
	/**
	 * Sends params as the body to the flag's URL and returns the response text exactly as the
	 * client gives it.
	 */
	public String execRequest(int requestServiceFlag, String params){
		JHHttpClient client = null;
		try {
			client = ContextDTO.getWebClient();
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}
		client.setConnectTimeout(CONNECT_TIMEOUT);
		client.setReadTimeout(READ_TIMEOUT);
		String result = client.request(getURL(requestServiceFlag), params);
		return result;
	}
	
	
	public String execRequestContactBackup(String userId, String deviceNumber, String data){
		ContactDataDTO contactDataDTO = new ContactDataDTO();
		contactDataDTO.setData(data);
		contactDataDTO.setUserId(userId);
		contactDataDTO.setDeviceNumber(deviceNumber);
		ContactDataDTOSend cd = new ContactDataDTOSend();
		cd.setCd(contactDataDTO);
		// The backup data travels inside ContactDataDTO, nested in a ContactDataDTOSend.
		String result = execRequest(REQUEST_SERVICE_CONTACT_BACKUP, GsonUtil.format(cd));
		return result;
	}
	
	
	/**
	 * Sends only the user id and returns the server's raw reply.
	 */
	public String execRequestContactRestore(String userId){
		ContactRecoverDTO userDTO = new ContactRecoverDTO();
		userDTO.setUserId(userId);
		return execRequest(REQUEST_SERVICE_CONTACT_RESTORE, GsonUtil.format(userDTO));
	}
	
	
	public ContactOnlineStatusEntity execRequestContactSynchronization(ModifiedPhones modifiedPhones) throws JSONException{
		ContactOnlineStatusEntity onLines = null;
		ModifiedPhonesDTO modifiedPhonesDTO = new ModifiedPhonesDTO();
		modifiedPhonesDTO.setM(modifiedPhones);
		// The ModifiedPhones are wrapped in a ModifiedPhonesDTO before serializing.
		String res = execRequest(REQUEST_SERVICE_CONTACT_SYNCHRONIZATION, GsonUtil.format(modifiedPhonesDTO));
		// The reply must be a JSON array, or a JSONException is thrown to the caller.
		JSONArray jsonArray = new JSONArray(res);
		// An empty array leaves onLines null, so callers get null rather than an empty entity.
		if(jsonArray.length()>0){
			onLines = new ContactOnlineStatusEntity();
			for (int i = 0; i < jsonArray.length(); i++) {
				OnlineStatus onlineStatus = new OnlineStatus();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Each element needs a "Key" phone number and a boolean "Value"; e.g.
				// [{"Key":"123","Value":true}] yields one OnlineStatus for "123" marked online.
				String phoneNumber = jsonObject.getString("Key");
				onlineStatus.setPhoneNumber(phoneNumber);
				boolean status = jsonObject.getBoolean("Value");
				onlineStatus.setOnline(status);
				onLines.addOnlineItem(onlineStatus);
			}
		}
		return onLines;
	}
	
	public NearFriendLocalInfoBean execRequestNearFriend(GetFriendLocalInfoDTO nearFriendDTO){
		String result = execRequest(REQUEST_SERVICE_NEARBY_FRIEND, GsonUtil.format(nearFriendDTO));
		// The reply is parsed straight into a NearFriendLocalInfoBean by GsonUtil.
		NearFriendLocalInfoBean nearFriends = GsonUtil.parseMessage(result, NearFriendLocalInfoBean.class);
		return nearFriends;
	}
	
	
	public OnlineAndAddIUContact execRequestContactNew(GetLatestInformationDTO getLastestInfomation){
		String result = execRequest(REQUEST_SERVICE_CONTACT_NEW, GsonUtil.format(getLastestInfomation));
		// The reply is parsed into an OnlineAndAddIUContact holding the returned data.
		OnlineAndAddIUContact onlineAndAddContact = GsonUtil.parseMessage(result, OnlineAndAddIUContact.class);
		return onlineAndAddContact;
	}
	
	/**
	 * Records an invitation from userId to the numbers in toList and returns the raw reply.
	 */
	public String execRequestRelationRecord(String userId, List<String> toList){
		InvitationRecordDTO invitationRecordDTO = new InvitationRecordDTO();
		invitationRecordDTO.setTo(toList);
		invitationRecordDTO.setUserId(userId);
		return execRequest(REQUEST_SERVICE_RELATION_RECORD, GsonUtil.format(invitationRecordDTO));
	}
	
	
	/**
	 * ContactRecoverDTO is used here, for login and for the gold number request as a payload that
	 * carries only the user id.
	 */
	public String execRequestLogoutRequest(String userId){
		ContactRecoverDTO userDTO = new ContactRecoverDTO();
		userDTO.setUserId(userId);
		return execRequest(REQUEST_SERVICE_LOGOUT_REQUEST, GsonUtil.format(userDTO));
	}
	
	
	public String execRequestLoginRequest(String userId){
		ContactRecoverDTO userDTO = new ContactRecoverDTO();
		userDTO.setUserId(userId);
		return execRequest(REQUEST_SERVICE_LOGIN_REQUEST, GsonUtil.format(userDTO));
	}
	
	public String execRequestGoldNumber(String userId){
		ContactRecoverDTO userDTO = new ContactRecoverDTO();
		userDTO.setUserId(userId);
		return execRequest(REQUEST_SERVICE_GOLD_NUMBER, GsonUtil.format(userDTO));
	}
	
	/**
	 * The location bean is serialized as it is, without a wrapper DTO.
	 */
	public String execRequestRecordLocation(UserLocationInfo userLocationInfo){
		return execRequest(REQUEST_SERVICE_RECORD_LOCATION, GsonUtil.format(userLocationInfo));
	}
	
	
	/**
	 * The server reply is not read: "保存成功" is returned whenever execRequest returns without
	 * throwing, and "保存失败" when any exception is caught.
	 */
	public String execRequestSaveInfo(UserInfomation userInfomation){
		UserInfomationDTO userInfomationDTO = new UserInfomationDTO();
		userInfomationDTO.setDic(userInfomation);
		String result;
		try {
			execRequest(REQUEST_SERVICE_SAVE_INFO,GsonUtil.format(userInfomationDTO));
			result = "保存成功";
		} catch (Exception e) {
			e.printStackTrace();
			result = "保存失败";
		}
		return result;
	}
	
	/**
	 * The user id goes in a UserInfoDTO, and the reply is parsed into UserInfomation.
	 */
	public UserInfomation execRequestLoadInfo(String userId){
		UserInfoDTO userInfoDTO = new UserInfoDTO();
		userInfoDTO.setUserId(userId);
		String result = execRequest(REQUEST_SERVICE_LOAD_INFO, GsonUtil.format(userInfoDTO));
		return GsonUtil.parseMessage(result, UserInfomation.class);
	}
	
	/**
	 * Sends the user id with the list of phone numbers to delete and returns the raw reply.
	 */
	public String execRequestContactDelete(String userId, List<String> phoneNumberList){
		DeletePhoneDTO deletePhoneDTO = new DeletePhoneDTO();
		deletePhoneDTO.setUserId(userId);
		deletePhoneDTO.setPhoneNum(phoneNumberList);
		return execRequest(REQUEST_SERVICE_CONTACT_DELETE, GsonUtil.format(deletePhoneDTO));
	}
	
}
