/*
 * Declares four callback interfaces for passing on a download request, install and update choices,
 * and a version result. getNewestVersion calls the responder on the caller's thread with a newly
 * built UpdateReponse, and checkIsUpdate always returns false.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.view.View;

import com.jh.common.bean.UpdateReponse;

public class CheckUpdate {
	
	public interface DowloadApp {
		public void dowload(String url, String name);
	}

	public interface AppInstallSelect {
		public void ok();

		public void cancle();
	}

	public interface UpdateSelect {
		public void ok();

		public void cancle();
	}

	public interface UpDateRonspnser {
		public void result(UpdateReponse updateInfo);
	}
	
	/**
	 * 安装app
	 */
	public void installApp(String url, String apkName) {
		
	}

	/**
	 * 显示安装提示选择框
	 */
	public void showInstallSelectView(Context cxt ,AppInstallSelect appInstallSelect,View view){
		
	}
	
	/**
	 * 显示是否提示更新选择框
	 */
	public void showUpdateSelectView(Context cxt,UpdateSelect updateSelect,View view){
		
	}
	
	public void getNewestVersion(Context cxt,UpDateRonspnser reponser){
		UpdateReponse updateInfo = new UpdateReponse();
		// reponser must be non-null, and its result method runs before getNewestVersion returns.
		reponser.result(updateInfo);
	}
	
	/**
	 * 
	 * @return 是否需要更新
	 */
	public boolean checkIsUpdate() {
		return false;
	}

}
