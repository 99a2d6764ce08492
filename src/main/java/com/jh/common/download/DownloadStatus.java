/*
 * States a download can be in: in progress, failed, succeeded or waiting.
 */
package com.jh.common.download;

public enum DownloadStatus {
	// 下载中,失败,成功,等待中
	DOWNLOAING, FAILED, SUCCESS, WAITTING
	
}
