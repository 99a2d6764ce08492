/*
 * Converts contact cards between readable multi-line text, a JSON file on external storage and
 * uppercase hex strings of image bytes, and builds per-recipient placeholder maps for signature
 * and salutation. Card text is built by appending localized titles, field name and value pairs and
 * a line-separator resource, then dropping the final character. cardToGson writes JSON through
 * saveJosn to a time-named file in the app files directory, JosnToCard reads such a file back, and
 * getAbsolutePath turns the returned name into a full path. Images go from Drawable to Bitmap to
 * PNG bytes to hex through bytes2HexString, and hexString2Bytes with BitmapFactory reverses the
 * last steps.
 */
package com.jh.freesms.message.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.jh.common.cache.JHExternalStorage;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactCardBean;
import com.jh.freesms.contact.model.ContactFieldEntity;
import com.jh.freesms.contact.model.SignAndNickEntity;
import com.jh.freesms.message.dto.DictionaryMap;
import com.jh.freesms.message.dto.KeyValuePair;
import com.jh.freesms.message.dto.KeyValuePairMap;
import com.jh.freesms.message.entity.ExtendsCardBean;
import com.jh.util.GsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class CardUtil {
	private static final int CONSTANSFLAG = 15;
	private static final String CONSTANSTRING = ":";
	private static final String TAG= "CardUtil";
	
	/**
	 * Builds one KeyValuePairMap per recipient number, keyed by NumberUtil.getRealNumber of that
	 * number and holding a list with the signature pair first and the salutation pair second. Sign
	 * entities are taken in list order, one per number, and once they run out the remaining
	 * numbers get empty strings. Example: numbers [A, B, C] with one entity E gives A the nick and
	 * sign names of E, and B and C empty values. A null or empty sign list returns an empty map at
	 * once; otherwise number must be non-null.
	 */
	public static DictionaryMap getDictionaryMap(
			List<String> number, List<SignAndNickEntity> listSignTitle) {
		DictionaryMap dmap = new DictionaryMap();
		if(listSignTitle==null || listSignTitle.size()==0){
			return dmap;
		}
		Iterator<SignAndNickEntity> signIterator = null;
		if(listSignTitle != null){
			signIterator = listSignTitle.iterator();
		}
		
		for(int i=0; i<number.size(); i++){
			KeyValuePair<String,String> kvptitle  = new KeyValuePair<String,String>(); 
			KeyValuePair<String,String> kvpsign = new KeyValuePair<String,String>();
			if (signIterator != null && signIterator.hasNext()) {
				SignAndNickEntity entity = signIterator.next();
				// A null or blank name is stored as an empty string, so every map still carries
				// both placeholder keys.
				if(TextUtils.isEmpty(entity.getNickName())){
					kvptitle.put(Constants.PLACEHOLDER_CHENGWEI, "");
				}else{
					kvptitle.put(Constants.PLACEHOLDER_CHENGWEI, entity.getNickName());
				}
				
				if(TextUtils.isEmpty(entity.getSignName())){
					kvpsign.put(Constants.PLACEHOLDER_SHUMING, "");
				}else{
					kvpsign.put(Constants.PLACEHOLDER_SHUMING, entity.getSignName());
				}
			}else{
				kvptitle.put(Constants.PLACEHOLDER_CHENGWEI, "");
				kvpsign.put(Constants.PLACEHOLDER_SHUMING, "");
			}
			List<KeyValuePair> placeholderList = new ArrayList<KeyValuePair>();
			placeholderList.add(kvpsign);
			placeholderList.add(kvptitle);
			KeyValuePairMap kvmap = new KeyValuePairMap();
			String address = NumberUtil.getRealNumber(number.get(i));
			kvmap.put(address, placeholderList);
			dmap.add(kvmap);
		}
		return dmap;
	}
	
	/**
	 * 根据指定文件名获取文件存在绝对目录
	 * 
	 * @param fileName
	 *            指定文件名
	 * @return 文件存在绝对目录
	 */
	public static String getAbsolutePath (String fileName) {
		// Plain concatenation: the directory constant already ends with a file separator, so a
		// name such as 1234.card becomes the app directory plus 1234.card, with no check that the
		// file exists.
		return Constants.JH_GEXIN_APP_FILES_PATH + fileName;
	}
	
	/**
	 * Renders a card as lines of title or field name, colon and value, in the order name, phones,
	 * mails, IMs, duty, company, addresses. Null entries and entries with a blank field name or
	 * value are skipped, as are an empty name, duty or company.
	 */
	public static String cardTOString(ContactCardBean bean, Activity context){
		StringBuffer information = new StringBuffer();
		String name = bean.getName();
		if (!TextUtils.isEmpty(name)) {
			information.append(context.getString(R.string.card_name_title)).append(name).append(context.getString(R.string.offline_card_huanhang));
		}
		
		List<ContactFieldEntity> listPhone = bean.getPhones();
		if (listPhone != null && listPhone.size()>0) {
			for (ContactFieldEntity myphone : listPhone) {
				if (myphone != null && !TextUtils.isEmpty(myphone.getFieldName()) && !TextUtils.isEmpty(myphone.getFieldValue())) {
					information.append(myphone.getFieldName() + Constants.MSG_ID_COLON).append(myphone.getFieldValue()).append(context.getString(R.string.offline_card_huanhang));
				}
			}
		}
		
		List<ContactFieldEntity> listEmail = bean.getMails();
		if (listEmail != null && listEmail.size() > 0) {
			for (ContactFieldEntity myemail : listEmail) {
				if (myemail != null && !TextUtils.isEmpty(myemail.getFieldName()) && !TextUtils.isEmpty(myemail.getFieldValue())) {
					information.append(myemail.getFieldName() + Constants.MSG_ID_COLON).append(myemail.getFieldValue()).append(context.getString(R.string.offline_card_huanhang));
				}
			}
		}
		
		List<ContactFieldEntity> listIms = bean.getIms();
		if (listIms != null && listIms.size()>0) {
			for (ContactFieldEntity myIm : listIms) {
				if (myIm != null && !TextUtils.isEmpty(myIm.getFieldName()) && !TextUtils.isEmpty(myIm.getFieldValue())) {
					information.append(myIm.getFieldName() + Constants.MSG_ID_COLON).append(myIm.getFieldValue()).append(context.getString(R.string.offline_card_huanhang));
				}
			}
		}
		if (!TextUtils.isEmpty(bean.getDuty())) {
		information.append(context.getString(R.string.card_duty_title)).append(bean.getDuty()).append(context.getString(R.string.offline_card_huanhang));
		}
		
		if (!TextUtils.isEmpty(bean.getCompany())) {
		information.append(context.getString(R.string.card_company_title)).append(bean.getCompany()).append(context.getString(R.string.offline_card_huanhang));
		}
		
		List<ContactFieldEntity> addresses = bean.getAddress();
		if (addresses != null && addresses.size()>0) {
			for (ContactFieldEntity address : addresses) {
				if (address != null && !TextUtils.isEmpty(address.getFieldName()) && !TextUtils.isEmpty(address.getFieldValue())) {
					information.append(address.getFieldName() + Constants.MSG_ID_COLON).append(address.getFieldValue()).append(context.getString(R.string.offline_card_huanhang));
				}
			}
		}
		// With nothing appended an empty string is returned, because substring(0, -1) would throw;
		// otherwise the last character of the trailing separator is removed.
		int length = information.toString().length();
		if (length <= 0) {
			return "";
		}
		return information.toString().substring(0, length - 1);
	}
	
	/**
	 * 将名片内容转化为String字符串
	 * 
	 * @param bean 名片bean
	 * 
	 * @return String 名片内容字符串
	 */
	public static String cardToString(ExtendsCardBean bean,Context context){
		// Same layout as cardTOString but with less filtering: the name line is always written,
		// and every entry of a non-null list is appended whatever its content, so a null field
		// name or value is written as the text null by string concatenation and StringBuffer. Duty
		// and company are still skipped when empty.
		String name = bean.getName();
		StringBuffer information = new StringBuffer();
		information.append(context.getString(R.string.card_name_title))
				.append(name)
				.append(context
						.getString(R.string.offline_card_huanhang));
		AppLog.v(TAG, information.toString());
		
		if(bean.getPhones()!=null){
			List<ContactFieldEntity> listPhone = bean.getPhones();
			for (ContactFieldEntity myphone : listPhone) {
				information.append(myphone.getFieldName() + Constants.MSG_ID_COLON)
						.append(myphone.getFieldValue()).append(
								context
										.getString(R.string.offline_card_huanhang));
			}
		}
		
		if(bean.getMails()!=null){
			List<ContactFieldEntity> listEmail = bean.getMails();
			for (ContactFieldEntity myemail : listEmail) {
				information.append(myemail.getFieldName() + Constants.MSG_ID_COLON)
						.append(myemail.getFieldValue()).append(
								context
										.getString(R.string.offline_card_huanhang));
			}
		}
		
		if(bean.getIms()!=null){
			List<ContactFieldEntity> listIms = bean.getIms();
			for (ContactFieldEntity myim : listIms) {
				information.append(myim.getFieldName() + Constants.MSG_ID_COLON)
						.append(myim.getFieldValue()).append(
								context
										.getString(R.string.offline_card_huanhang));
			}
		}
		if(!TextUtils.isEmpty(bean.getDuty())){
			information.append(context.getString(R.string.card_duty_title))
					.append(bean.getDuty()).append(
							context.getString(R.string.offline_card_huanhang));
		}
		
		if(!TextUtils.isEmpty(bean.getCompany())){
			information.append(context.getString(R.string.card_company_title))
					.append(bean.getCompany()).append(
							context.getString(R.string.offline_card_huanhang));
		}
		
		if(bean.getAddress()!=null){
			List<ContactFieldEntity> addresses = bean.getAddress();
			for (ContactFieldEntity address : addresses) {
				information.append(address.getFieldName() + Constants.MSG_ID_COLON)
						.append(address.getFieldValue()).append(
								context
										.getString(R.string.offline_card_huanhang));
			}
		}
		// The name title and separator are always appended first, and the final character is
		// dropped as in cardTOString.
		int length = information.toString().length();
		return information.toString().substring(0, length - 1);
	}

	/**
	 * :名片头像编码
	 * 
	 * @param headthumb
	 *            原图
	 * @return String 编码后的头像
	 */
	public static String encodePotrait(byte[] headthumb) {
		// Null input gives an empty string; otherwise two uppercase hex characters per byte, so a
		// 3-byte thumbnail becomes a 6-character string.
		String headTitle = "";
		// 对头像原图的十六进制编码
		if (headthumb != null) {
			headTitle = bytes2HexString(headthumb);
		}
		return headTitle;
	}
	
	/**
	 * Serializes the card with GsonUtil and stores it through saveJosn with the .card extension,
	 * returning only the generated file name, or null when the conditions for writing are not met.
	 * The card is formatted a second time just for the log line.
	 */
	public static String cardToGson(ExtendsCardBean cardBean){
		String json = GsonUtil.format(cardBean);
		AppLog.v(TAG, "将名片转化为Gosn"+GsonUtil.format(cardBean));
		return saveJosn(json, Constants.FILE_EXTENSION_CARD );
	}
	
	/**
	 * Writes the text to the fixed file card.txt under jh/files on external storage, creating
	 * missing directories and the file first. FileOutputStream truncates, so each call replaces
	 * the previous contents, and the bytes use the platform default charset. Any exception is
	 * printed and not rethrown, so callers get no failure signal.
	 */
	public static void saveJosn(String josnContent) {
		String filePath = Environment.getExternalStorageDirectory().getPath()
		+ "/jh/files"+"/" + "card.txt";
		File file = new File(filePath);
		try {
			AppLog.v("CardUtil", "文件夹是否存在"+!file.getParentFile().exists());
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
				AppLog.v("CardUtil", "文件夹不存在时，是否创建成功"+file.getParentFile().exists());
			}
			AppLog.v("CardUtil", "文件是否存在"+!file.exists());
			if (!file.exists()) {
				file.createNewFile();
				AppLog.v("CardUtil", "文件不存在时，是否创建成功"+file.exists());
			}

			FileOutputStream fout = new FileOutputStream(file);
			byte[] bytes = josnContent.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the text to a new file in the app files directory named by the current time in
	 * milliseconds plus the extension, for example 1234 and .card give 1234.card, and returns that
	 * bare name. Null is returned without writing when the content or extension is empty or
	 * NetWorkUtils.isHasSDCard() is false. Two calls in the same millisecond produce the same
	 * name, and the later write replaces the earlier. An I/O failure is only printed, and the name
	 * is still returned.
	 */
	public static String saveJosn(String josnContent, String extension) {
		String fileName = null;
		if (!TextUtils.isEmpty(josnContent) && !TextUtils.isEmpty(extension) && NetWorkUtils.isHasSDCard()) {
			fileName = System.currentTimeMillis() + extension;
			String absolutePath = Constants.JH_GEXIN_APP_FILES_PATH + fileName;
			File file = new File(absolutePath);
			try {
				AppLog.v("CardUtil", "文件夹是否存在"+!file.getParentFile().exists());
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
					AppLog.v("CardUtil", "文件夹不存在时，是否创建成功"+file.getParentFile().exists());
				}
				AppLog.v("CardUtil", "文件是否存在"+!file.exists());
				if (!file.exists()) {
					file.createNewFile();
					AppLog.v("CardUtil", "文件不存在时，是否创建成功"+file.exists());
				}
	
				byte[] bytes = josnContent.getBytes();
				FileOutputStream fout = new FileOutputStream(file);
				fout.write(bytes);
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileName;
	}
	
	/**
	 * Reverse of cardToGson: reads the file into a buffer sized by available(), decodes it as
	 * UTF-8 and parses it with GsonUtil into an ExtendsCardBean. Returns null if opening, reading
	 * or parsing throws; a null file throws at the log call before the try block.
	 */
	public static ExtendsCardBean JosnToCard(File file){
		AppLog.v("CardUtil", "文件路径"+file.getAbsolutePath());
		ExtendsCardBean bean1 = null;
		try{
			FileInputStream filein=new FileInputStream(file);
			int length = filein.available();
			byte [] buffer = new byte[length];
			filein.read(buffer);
			String content = EncodingUtils.getString(buffer, "UTF-8");
			AppLog.v("CardUtil", "读取到的数据为："+content);
			filein.close();
			bean1 = GsonUtil.parseMessage(content, ExtendsCardBean.class);
		}catch(Exception e){
			e.printStackTrace();
		}
		return bean1;
	}
	
	 /**
	  * Rasterizes a drawable at its intrinsic size. Non-opaque drawables get ARGB_8888 to keep the
	  * alpha channel, opaque ones RGB_565 at two bytes per pixel. Setting the bounds to the full
	  * bitmap makes draw fill it. Drawables without an intrinsic size report -1, which
	  * createBitmap rejects.
	  */
	 public  static Bitmap drawableToBitmap(Drawable drawable) {  
	        int width = drawable.getIntrinsicWidth();  
	        int heigth = drawable.getIntrinsicHeight();  
	          
	        Bitmap bitmap = Bitmap.createBitmap(width, heigth, drawable  
	                .getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888  
	                : Bitmap.Config.RGB_565);  
	        Canvas canvas = new Canvas(bitmap);  
	        drawable.setBounds(0, 0, width, heigth);  
	        drawable.draw(canvas);  
	        return bitmap;  
	    }  
	 
	 /**
	  * Bitmap转换为PNG字节的十六进制字符串
	  * @param bitmap
	  * @return
	  */
	 public  static String getBitmapByte(Bitmap bitmap){  
	    ByteArrayOutputStream out = new ByteArrayOutputStream();  
	    // PNG is lossless, so the quality value 100 has no effect; the compressed bytes are then
	    // hex encoded, doubling their length.
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);  
	    byte [] buffer = null;
	    try {  
	        out.flush();  
	        out.close();  
	        // Closing a ByteArrayOutputStream does not discard its bytes, so toByteArray still
	        // returns the full PNG data.
	        buffer = out.toByteArray(); 
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    }
		return CardUtil.bytes2HexString(buffer);  
	 }
	
	  /**
	   * Inverse of getBitmapByte: null or empty hex gives null without decoding, and BitmapFactory
	   * also yields null when the bytes are not a decodable image.
	   */
	  public static Bitmap getBitmapFromByte(String buffer) {
		   Bitmap bitmap = null;
		   if (!TextUtils.isEmpty(buffer)) {
			byte[] temp = CardUtil.hexString2Bytes(buffer);
			bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
		   }
  		   return bitmap;  
 	  }  
	 
	 /**
	  * Indexed by a 4-bit value; index 10 gives the byte for A, so all output is uppercase.
	  */
	 private static final byte[] hex = "0123456789ABCDEF".getBytes(); // will get byte array presentation for any hex array in order 0 - F !!!!
															
	 /**
	  * Only the character's range is checked, from highest to lowest, so c and C both give 12 and
	  * 7 gives 7; the mask keeps any other character within 0 to 15 instead of failing.
	  */
	 private static int parse(char c) { // parses one hex char into its 4-bit value
		if (c >= 'a')
			return (c - 'a' + 10) & 0x0f;
		if (c >= 'A')
			return (c - 'A' + 10) & 0x0f;
		return (c - '0') & 0x0f;

	 };

	 /**
	  * Splits each byte into high and low nibbles. Java bytes are signed, so -1 (0xFF) shifted
	  * right by 4 stays -1 and the mask turns it into 15, giving FF; a byte of 31 gives 1F. The
	  * result has exactly twice as many characters as input bytes, and b must be non-null.
	  */
	 public static String bytes2HexString(byte[] b) {
		byte[] buff = new byte[2 * b.length];
		for (int i = 0; i < b.length; i++) {
			buff[2 * i] = hex[(b[i] >> 4) & 0x0f];
			buff[2 * i + 1] = hex[b[i] & 0x0f];
		}
		return new String(buff);
	 }

	 /**
	  * Reads two characters per byte, high nibble first: 1F becomes 31, and FF becomes 255, stored
	  * as -1 after the byte cast. The output length is half the string length rounded down, so a
	  * trailing odd character is ignored; lower and upper case digits both parse.
	  */
	 public static byte[] hexString2Bytes(String hexstr) {
			byte[] b = new byte[hexstr.length() / 2];
			int j = 0;
			for (int i = 0; i < b.length; i++) {
				char c0 = hexstr.charAt(j++);
				char c1 = hexstr.charAt(j++);
				b[i] = (byte) ((parse(c0) << 4) | parse(c1));
			}
			return b;
		};
		
		/**
		 * 判断sdcard是否可读写.否则不能保存图片
		 * */
	    public static boolean hasSdcardandWriteable() {
			// Returns true only when external storage is visible, writable and not full; the first
			// failing check, in that order, shows its own long toast and the result stays false.
			boolean hasSdcardandWriteable = false;
	    	if (JHExternalStorage.isVisible()) {
				if (JHExternalStorage.canWrite()) {
					if (JHExternalStorage.isFull()) {
						ToastUtil.showLong("SD卡剩余容量不足。");
					}else{
						hasSdcardandWriteable =  true;
					}
				}
				else {
					ToastUtil.showLong("SD卡不可写。");
				}
			}	
			else {
				ToastUtil.showLong(FreeSMSApplication.getInstance().getString(R.string.two_code_sd_not_found));
			}
			return hasSdcardandWriteable;
		}
	 }
