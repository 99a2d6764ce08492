package com.jh.common.login;

import android.os.RemoteException;

/**
 * 应用之间共享登录信息的服务
 */
public interface ISharedLoginService {

	public String getSharedSession() throws RemoteException;

	public void setSharedSession(String session, boolean isAnonymous) throws RemoteException;

	public String getAccount() throws RemoteException;

	public void setAccount(String account) throws RemoteException;

	public String getPassword() throws RemoteException;

	public void setPassword(String password) throws RemoteException;
}
