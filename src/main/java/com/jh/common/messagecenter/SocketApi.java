/*
 * Declares native entry points for a socket layer; packets are handled as long handles from
 * CreatePacket or GetPacket, filled and read through SetData, GetData and the command methods,
 * then sent or destroyed.
 */
package com.jh.common.messagecenter;

public class SocketApi {
	
	
	public static native long GetPacket();
	public static native long CreatePacket();
	public static native void DestroyPacket(long pPacket);
	public static native int InitSocketEnv(String strIO,int nPort);
	public static native void SendPacket(long pPacket);

	public static native void SetData(long pPacket, byte[] strSet);

	public static native byte[] GetData(long pPacket);
	
	public static native int SetCommand(long pPacket,String strFlag,String strCmd);

	public static native String getCommand(long pPacket,String strFlag);
	public static native void closeSocket();
	public static native void addApp(String appId,String pkgName);
	public static native void removeApp(String appId,String pkgName);

}
