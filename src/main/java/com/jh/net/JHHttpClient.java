package com.jh.net;

import com.jh.exception.JHException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description Http客户端，以 POST 方式向服务发送 UTF-8 编码的 Json 请求
 */
public class JHHttpClient implements IClient {

	private static final String CHARSET = "UTF-8";
	private static final int BUFFER_SIZE = 1024;

	private int connectTimeout = 30 * 1000; // 连接超时（毫秒）
	private int readTimeout = 60 * 1000; // 读取超时（毫秒）
	private Map<String, String> headers = new HashMap<String, String>(); // 每个请求都带的头

	public JHHttpClient() {
	}

	/**
	 * 设置连接超时
	 * @param connectTimeout 毫秒
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * 设置读取超时
	 * @param readTimeout 毫秒
	 */
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * 设置每个请求都带的头，如会话的 ApplicationContext
	 */
	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * 发送Http请求
	 * @param url http请求地址
	 * @param param Json 格式的请求参数
	 * @return 服务器返回的字符串
	 */
	@Override
	public String request(String url, String param) throws JHException {
		byte[] data = requestByte(url, param);
		try {
			return new String(data, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new JHUnsupportedEncodingException();
		}
	}

	/**
	 * 请求服务器数据
	 * @param url http请求地址
	 * @param param Json 格式的请求参数
	 * @return 服务器返回的字节
	 */
	@Override
	public byte[] requestByte(String url, String param) throws JHException {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type", "application/json; charset=utf-8");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			byte[] body = param == null ? new byte[0] : param.getBytes(CHARSET);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.flush();
			out.close();
			checkStatus(conn);
			InputStream in = conn.getInputStream();
			try {
				return readStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw convert(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 以 GET 方式获取地址的内容，用完后由调用者关闭流
	 * @param url 内容地址
	 * @return 内容的流和长度
	 */
	public HttpContent getContent(String url) throws JHException {
		HttpURLConnection conn = null;
		boolean success = false;
		try {
			conn = open(url);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			checkStatus(conn);
			long length = -1;
			String header = conn.getHeaderField("Content-Length");
			if (header != null) {
				try {
					length = Long.parseLong(header.trim());
				} catch (NumberFormatException e) {
					length = -1;
				}
			}
			HttpContent content = new HttpContent(conn.getInputStream(), length);
			success = true;
			return content;
		} catch (IOException e) {
			throw convert(e);
		} finally {
			// 成功时连接随流关闭，失败时在这里断开
			if (!success && conn != null) {
				conn.disconnect();
			}
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		// 使用 URL.openConnection()，JVM 的 http.proxyHost/http.proxyPort 设置对其有效
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setUseCaches(false);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			conn.setRequestProperty(header.getKey(), header.getValue());
		}
		return conn;
	}

	/**
	 * 服务返回的状态不是 200 时抛出服务调用错误
	 */
	private void checkStatus(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			WebServiceException e = new WebServiceException();
			e.initCause(new IOException("HTTP " + code + " " + conn.getURL()));
			throw e;
		}
	}

	/**
	 * 把 IO 异常转为对应的 JHException
	 */
	private JHException convert(IOException e) {
		JHException result;
		if (e instanceof MalformedURLException) {
			return new JHMalformedURLException(e);
		} else if (e instanceof UnsupportedEncodingException) {
			result = new JHUnsupportedEncodingException();
		} else if (e instanceof SocketTimeoutException || e instanceof ConnectException
				|| e instanceof UnknownHostException) {
			result = new JHConnectionException();
		} else {
			return new JHNetIOException(e);
		}
		result.initCause(e);
		return result;
	}

	private static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * Http 返回的内容
	 */
	public static class HttpContent {

		private InputStream stream;
		private long contentLength;

		public HttpContent(InputStream stream, long contentLength) {
			this.stream = stream;
			this.contentLength = contentLength;
		}

		/**
		 * @return 内容的流
		 */
		public InputStream getStream() {
			return stream;
		}

		/**
		 * @return 内容的长度，未知时为 -1
		 */
		public long getContentLength() {
			return contentLength;
		}
	}
}
