/*
 * Stores and reads forwarded-message bundles saved as ".attach" JSON files, and splits message
 * text into the words before an attachment reference and the reference itself. Saving turns an
 * AttachMessageDTO into JSON. Reading maps a server URL to its local file, parses the file back
 * and swaps contact numbers for names. The text helpers share regexMatcher and the two patterns
 * below. In each pattern, group 1 captures the text before a local files-path or server URL that
 * ends in ".attach".
 */
package com.jh.freesms.message.utils;

import android.text.TextUtils;

import com.jh.common.upload.UpLoadService;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.message.db.SessionDBHelper;
import com.jh.freesms.message.dto.AttachMessageContact;
import com.jh.freesms.message.dto.AttachMessageDTO;
import com.jh.freesms.message.framework.Message;
import com.jh.util.GsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

/**
 *发送和读取转发短信的工具类
 */
public class AttachMessageUtil {
	private static final String TAG = "AttachMessageUtil";
	/**
	 * Group 1 is greedy, so when the prefix appears twice the split falls at its last occurrence,
	 * and ".attach" must end the string.
	 */
	private static final String JH_GEXIN_PATH_REG="(.*)("+Constants.JH_GEXIN_APP_FILES_PATH+".*.attach)$";
    // 上传后文件服务器给出的地址
    private static final String JH_GEXIN_URL_REG="(.*)("+ Pattern.quote(UpLoadService.PREFIX)+".*.attach)$";
	
	/**
	 * 保存转发短信
	 * @param dto
	 * @return
	 */
	public static String saveAttchMessage(AttachMessageDTO dto){
		String messageJson=GsonUtil.format(dto);
		List<Message> listMes=dto.getListMessage();
		if(listMes!=null&&listMes.size()>0){
			for(Message m:listMes){
				AppLog.e(TAG, "save body="+m.getBody());
			}
		}
		// The message bodies are only logged here; the returned name comes straight from
		// CardUtil.saveJosn with the ".attach" suffix.
		String attachMessageName=CardUtil.saveJosn(messageJson,".attach");
		return attachMessageName;
	}

	/**
	 * 根据路径名获得转发短信Message记录
	 * @param str
	 * @return
	 */
	public static AttachMessageDTO getDTOByUrlOrPath(String str){
		//确保是JH路径能读取
		String path=str;
		// Any string that is not a JH path is treated as a URL and mapped to its local file path,
		// so a file that was never downloaded ends as a null return at the exists check.
		if(AsyncLoadFileUtil.isJHPath(path)==false){
			path=AsyncLoadFileUtil.urlToFileAbsolutePath(path);
		}
		AttachMessageDTO dto=null;
		try {
			File file=new File(path);
			if(!file.exists()){
				return null;
			}
			FileInputStream fin = new FileInputStream(file);  
			int length = fin.available();  
			byte [] buffer = new byte[length];  
			// The whole file is read in one call into a buffer sized by available(), then decoded
			// as UTF-8 before Gson parses it.
			fin.read(buffer);
			String testJson=EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
			dto=GsonUtil.parseMessage(testJson, AttachMessageDTO.class);
		} catch (Exception e) {
			//读取或解析失败时 dto 为null
			e.printStackTrace();
		}
		if(dto!=null){
			dto=getContactNameByNumber(dto);
		}
		return dto;
	}
	/**
	 * 根据电话号码获得联系人名称
	 * @param dto
	 * @return
	 */
	private static AttachMessageDTO getContactNameByNumber(AttachMessageDTO dto){
		//根据 电话号码获得 联系人名称
		List<AttachMessageContact> contactList=dto.getListContact();
		List<Message> messageList=dto.getListMessage();
		if(contactList!=null&&contactList.size()>0){
			for(AttachMessageContact c:contactList){
				// When a contact name is found it overwrites the number field, so callers see
				// names in place of numbers; numbers with no name stay unchanged.
				String name=SessionDBHelper.getInstance(FreeSMSApplication.getInstance()).getContactNameByNumber(c.getNumber());
				if(!TextUtils.isEmpty(name)){
					c.setNumber(name);
				}
			}
		}
		if(messageList!=null&&messageList.size()>0){
			for(Message m:messageList){
				String name=SessionDBHelper.getInstance(FreeSMSApplication.getInstance()).getContactNameByNumber(m.getAddress());
				if(!TextUtils.isEmpty(name)){
					m.setAddress(name);
				}
			}
		}
		return dto;
	}
	
	/**
	 * 获得附加文件路径或链接之前的文字内容
	 * @param msg
	 * @return
	 */
	public static String getAttachMessageText(String msg){
		String url=null;
		if(TextUtils.isEmpty(msg)){
		}else{

			// /data/data/com.jh.freesms/files/xxxxxxxxx.attach
			AppLog.d(TAG,"JH_GEXIN_PATH_REG="+JH_GEXIN_PATH_REG);
			// The local path form is tried first, then the server URL form; the result is null for
			// empty input and "" when neither pattern matches.
			url=regexMatcher(msg,JH_GEXIN_PATH_REG,1);
			if(TextUtils.isEmpty(url)){
                url=regexMatcher(msg,JH_GEXIN_URL_REG,1);
                if(TextUtils.isEmpty(url)){
                    url="";
                }
			}
		}
		return url;
	}
	/**
	 * 是否有平台文件
	 * @param path
	 * @return
	 */
	public static boolean isHasAttachFile(String path){
		return AsyncLoadFileUtil.checkLocalHashFile(path);
	}
	/**
	 * 获得短信内容和超链接
	 * @param msg
	 * @return
	 */
	public static String getAttachMessagePathOrUrl(String msg){
		if(!TextUtils.isEmpty(msg)){

			// For example, "see " + prefix + "a.attach" gives the text "see ", and replace leaves
			// only prefix + "a.attach". With no match the text is "", and replacing "" leaves msg
			// unchanged. Note that replace removes every occurrence of the text, not only the
			// leading one.
			String url=getAttachMessageText(msg);
			AppLog.d(TAG,"content="+msg+"  text="+url);
			if(msg.equals(url)){
				//回话界面列表短信内容需要显示网络路径
			}else{
				msg=msg.replace(url, "");
			}
			AppLog.d(TAG,"result="+msg);
		}
		return msg;
	}
	
	/**
	 * 解析JH路径获得文件名称
	 * @param path
	 * @return
	 */
	public static String getJHPathName(String path){
		String name=null;
		if(TextUtils.isEmpty(path)){
		}else{
			
			// /data/data/com.jh.freesms/files/xxxxxxxxx.attach
			String reg=Constants.JH_GEXIN_APP_FILES_PATH+"(.*)";
			// Group 1 is everything after the files-path prefix, for example "a.attach"; when
			// nothing matches, null is returned.
			name=regexMatcher(path,reg,1);
		}
		return name;
	}
	
	/**
	 * 检测 是否是正则表达式匹配字符串
	 * @param msg
	 * @param regex
	 * @param propos
	 * @return
	 */
	private  static String regexMatcher(String msg,String regex,int propos){
        String result = null;
        Pattern pat = Pattern.compile(regex);
        Matcher mat = pat.matcher(msg);
        // find() matches anywhere in msg, and null is returned when it fails.
        if (mat.find()) {
             result=mat.group(propos);
        }
       return result;
	}
	/**
	 * 是否转发短信内容
	 * @param content
	 * @return
	 */
	public static boolean isAttachMessageContent(String content){
        // Only the server-URL form counts here, not a local files-path; content must not be null
        // because matcher() is called on it directly.
        Pattern pat = Pattern.compile(JH_GEXIN_URL_REG);
        Matcher mat = pat.matcher(content);
			if (mat.find()) {
				return true;
			} else {
				return false;
			}

	}
}
