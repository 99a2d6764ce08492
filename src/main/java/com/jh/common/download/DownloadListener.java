/*
 * Callback for a download: success or failure per file id, plus progress sizes reported as floats.
 */
package com.jh.common.download;

public interface DownloadListener {
	public abstract void success(String fileId,String fileBuf);
	
	public abstract void failed(String fileId,Exception downloadException);
	
	public abstract void setDownloadedSize(float downloadedSize);
	
	public abstract void setDownAllSize(float downAllSize);
}
