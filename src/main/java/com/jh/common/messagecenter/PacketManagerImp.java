/*
 * Answers questions about installed packages for one application context. Each query fetches the
 * full installed list and scans it for a case-insensitive package-name match, stopping at the
 * first hit. getAppStatus folds the existence and version checks into one pass.
 */
package com.jh.common.messagecenter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.List;

public class PacketManagerImp 
{
	
	private static PacketManagerImp manager;
	
	private Context context;
	private PacketManagerImp(Context context)
	{
		this.context = context;
	}
	
	public static PacketManagerImp getInstance(Context context)
	{
		if(manager == null)
		{
			// Locks on the application context and stores it, so the singleton never holds an
			// activity; later calls ignore their context argument.
			synchronized(context.getApplicationContext())
			{
				if(manager== null)
				{
					manager =  new PacketManagerImp(context.getApplicationContext());
				}
			}
		}
		return manager;
	}
	
	/**
	 * 是否存在软件包
	 * @param packetName
	 * @return
	 */
	public boolean isExist(String packetName)
	{
		 boolean flg = false;
		 List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
		 for(PackageInfo inf : infos)
		 {
			 if(inf.packageName.equalsIgnoreCase(packetName))
			 {
				 flg = true;
				 break;
			 }
		 }
		 return flg;
	}
	
	/**
	 * 是否是最新的
	 * @param packetName
	 * @param versionCode
	 * @return
	 */
	public boolean isNewest(String packetName, int versionCode)
	{
		 boolean flg = false;
		 List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
		 for(PackageInfo inf : infos)
		 {
			 // True only if the package exists with a versionCode at least the given one, e.g.
			 // installed 12 against 10 gives true, against 13 false.
			 if(inf.packageName.equalsIgnoreCase(packetName) && inf.versionCode >= versionCode)
			 {
				 flg = true;
				 break;
			 }
		 }
		 return flg;
	}
	
	
	/**
	 * 获取软件包
	 * @param packetName
	 * @return
	 */
	public ApplicationInfo getApplication(String packetName)
	{
		 // Stays null when no installed package matches.
		 ApplicationInfo info = null;
		 List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
		 for(PackageInfo inf : infos)
		 {
			 if(inf.packageName.equalsIgnoreCase(packetName))
			 {
				 info = inf.applicationInfo;
				 break;
			 }
		 }
		 return info;
	}
	
	public AppStatus getAppStatus(String packetName, int versionCode)
	{
		AppStatus status = new AppStatus();
		List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
		 for(PackageInfo inf : infos)
		 {
			 if(inf.packageName.equalsIgnoreCase(packetName))
			 {
				 status.setExist(true);
				 // isNewest is only set once the package is found, so a missing package reports
				 // false for both flags.
				 if(inf.versionCode >= versionCode)
				 {
					 status.setNewest(true);
				 }
				 break;
			 }
		 }
		 return status;
	}
	
	/**
	 * Result holder; both flags default to false.
	 */
	static class AppStatus
	{
		
		private boolean isExist = false;
		private boolean isNewest = false;
		public AppStatus() {
		}
		public boolean isExist() {
			return isExist;
		}
		public void setExist(boolean isExist) {
			this.isExist = isExist;
		}
		public boolean isNewest() {
			return isNewest;
		}
		public void setNewest(boolean isNewest) {
			this.isNewest = isNewest;
		}
		
		
	}

}
