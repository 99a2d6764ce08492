package com.jh.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * @Description Gzip 压缩
 */
public class GzipUtil {

	/**
	 * 用 gzip 压缩字节
	 */
	public static byte[] compress(byte[] data) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		try {
			gzip.write(data);
			gzip.finish();
		} finally {
			gzip.close();
		}
		return bos.toByteArray();
	}
}
