/*
 * Upload callbacks: the size progress for each piece, then success with the server address, or
 * failure.
 */
package com.jh.common.upload;

public interface UploadListener {

	/**
	 * 请检查类型！已经通过handle转发到UIThread
	 */
	void failed(String filePath,Exception e);
	/**
	 * 请检查类型！已经通过handle转发到UIThread
	 */
	void success(String filePath,String uploadPath);
	
	void setUploadedSize(float uploadedSize);
	
	void setUpAllSize(float allFileSize);
	

}
