/*
 * Sends HTTP POST requests for the messaging code and returns the reply as raw bytes or as UTF-8
 * text. request and requestByte go through the shared JHHttpClient from ContextDTO, while request2
 * and requestByte2 open their own HttpURLConnection, send a JSON body with any extra headers and
 * read the whole reply. Exceptions are caught and logged, never thrown to callers, and become a
 * null result that the string methods pass through as null. The network check only logs, and the
 * request is attempted anyway.
 */
package com.jh.freesms.message.net;

import com.jh.common.bean.ContextDTO;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.NetWorkUtils;
import com.jh.net.JHHttpClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class HttpClientHelper {
	
	private static final String TAG = "HttpClientHelper";
	
	/**
	 * Two minutes (2*60*1000 ms); the connect timeout below is one minute.
	 */
	private static final int READ_TIMEOUT = 2*60*1000;
	private static final int CONNECT_TIMEOUT = 1*60*1000;
	private static final int BUFFER_SIZE = 1024;
	
	public HttpClientHelper() {}

	/**
	 * Decodes the bytes from requestByte as UTF-8; the result is null when requestByte returned
	 * null or decoding fails.
	 */
	public static String request(String url, String requestStr, Map<String, String> headerMap) {
		if (!NetWorkUtils.checkNetworkAvailable()) {
			AppLog.e(TAG,"the network  is b ad   now;");
		} 
		String res = null;
		byte[] byteArr = requestByte(url, requestStr, headerMap);
		if(byteArr != null) {
			AppLog.e(TAG,"byte[]" + " "+" result"+" "+" is "+" not "+" null");
			try {
				res = new String(byteArr, "utf-8");
				AppLog.e(TAG,"res:" + res);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				AppLog.e(TAG,"yichang");
			}
		} else {
			AppLog.e(TAG,"byte[]  result  is    null");
		}
		return res;
	}
	/**
	 * Same contract as request, but the bytes come from the connection-based requestByte2.
	 */
	public static String request2(String url, String requestStr,  Map<String, String> headerMap) {
		String res = null;
		if (!NetWorkUtils.checkNetworkAvailable()) {
			AppLog.e(TAG,"the      network is bad now;");
		} 
		
		byte[] byteArr = requestByte2(url,requestStr, headerMap);
		if(byteArr != null) {
			try {
				res = new String(byteArr, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			AppLog.d(TAG, "byte[] result is null");
		}
		return res;
	}
	
	
	public static byte[] requestByte(String url, String requestStr, Map<String, String> headerMap) {
		if (!NetWorkUtils.checkNetworkAvailable()) {
			AppLog.e(TAG,"t he" +" network is" + " bad "+"now;");
		} 
		AppLog.e(TAG, "url="+url+" request="+requestStr);
		// A null body is sent to the client as an empty string.
		if (requestStr == null) {
			requestStr = "";
		}

		byte[] result = null;
		JHHttpClient jhhc;
		try {
			jhhc = ContextDTO.getWebClient();
	        result = jhhc.requestByte(url, requestStr);
		} catch (Exception e) {
            e.printStackTrace();
			result = null;
			AppLog.e(TAG, e.toString());
		}
		return result;
	}
	
	

	/**
	 * Builds a POST with a JSON content type and both timeouts, applies headerMap, writes the
	 * body, checks the status and reads the full reply into memory.
	 */
	public static byte[] requestByte2(String url, String requestStr, Map<String, String> headerMap) {
		if (!NetWorkUtils.checkNetworkAvailable()) {
			AppLog.e(TAG," t he" +" network is "+" bad" + " now;");
		} 
		byte[] result = null;
		try {
			HttpURLConnection httpConn = (HttpURLConnection) new URL(url).openConnection();
			// headerMap entries are set afterwards, so an entry with this same key replaces this
			// default.
			httpConn.setRequestProperty("content-type", "application/json; charset=utf-8");
			httpConn.setRequestMethod("POST");
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setReadTimeout(READ_TIMEOUT);
			httpConn.setConnectTimeout(CONNECT_TIMEOUT);
			if (headerMap != null) {
				Iterator<String> ite = headerMap.keySet().iterator();
				while (ite.hasNext()) {
					String key = ite.next();
					httpConn.setRequestProperty(key, headerMap.get(key));
				}
			}
			
			OutputStream outStream = httpConn.getOutputStream();
			// With a null body the request is still sent, with nothing written.
			if (requestStr != null) {
				outStream.write(requestStr.getBytes("utf-8"));
			}
			
			outStream.flush();   
			
			// A 500 or 404 status aborts with an IOException, which the catch below turns into
			// null; every other status goes on to read the body.
			if (httpConn.getResponseCode() == 500) {
				httpConn.disconnect();
				throw new IOException("服务器地址错误！");
			} else if (httpConn.getResponseCode() == 404) {
				httpConn.disconnect();
				throw new IOException("服务器连接错误！");
			} else if(httpConn.getResponseCode() == 200){
				
			} else {
				AppLog.d(TAG, "服务器连接成功");
			}
			
			AppLog.d(TAG, "1");
			
			InputStream pageStream = httpConn.getInputStream();
			result = readStream(pageStream);
			pageStream.close();
			httpConn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}
	
	
	/**
	 * Copies the stream into memory in 1024-byte chunks until end of stream and closes the source;
	 * a read failure yields null, not a partial array.
	 */
	private static byte[] readStream(InputStream inStream) {
		ByteArrayOutputStream outStream = null;
		BufferedInputStream bis = null;
		byte[] b = null;
		
		bis = new BufferedInputStream(inStream);
		outStream = new ByteArrayOutputStream();
		byte[] byteBuffer = new byte[BUFFER_SIZE];
		int len;
		try {
			while ((len = bis.read(byteBuffer)) != -1) {
				outStream.write(byteBuffer, 0, len);
			}
			outStream.flush();
			b = outStream.toByteArray();
			outStream.close();
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}
}
