/*
 * Declares the native socket API, which is loaded from the jni_socket_api library when the class
 * is first used, and a console client built on it. Packets are native objects addressed by long
 * handles. GetPacket polls for an incoming packet, and GetCommand and GetCommand_GBK read its
 * keyed fields. Each handled packet is acknowledged and then destroyed. SendClientPacket covers
 * the outgoing side, filling a new packet with fields before SendPacket.
 */
package com.jh.socketc;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class jni_socket_api {

	static {
		// Runs once at class load; if the library cannot be loaded, initialising the class fails
		// and no native method can be called.
		System.loadLibrary("jni_socket_api");
	}

	public static native int InitSocketEnv(String ip, int port, String username, String password);

	public static native long CreatePacket();

	public static native void DestroyPacket(long packet);

	public static native int SetData(long packet, byte[] data);

	/**
	 * The _GBK variants carry raw bytes, so callers encode or decode the text with the gbk charset
	 * themselves, as main and SendClientPacket do.
	 */
	public static native int SetCommand_GBK(long packet, String key,
			byte[] data);

	public static native int SetCommand(long packet, String key, String value);

	public static native long GetPacket();

	public static native byte[] GetData(long packet);

	public static native String GetCommand(long packet, String key);

	public static native byte[] GetCommand_GBK(long packet, String key);

	public static native void SendAckPacket(long packet);

	public static native void SendPacket(long packet);

	public static native void CloseSocket();

	public static native void AddApp(String appid, String ip);

	public static native void RemoveApp(String appid, String ip);

	public static void main(String[] args) {
		try {
			InitSocketEnv("192.168.3.24", 4888, "13000000000", "PASSWORD_PLACEHOLDER");
			Thread.sleep(5000);
			CloseSocket();
			System.out.println("ok");
			while (true) {
				long PackId = GetPacket();
				// A zero handle means no packet is waiting; the else branch sleeps one second
				// before polling again.
				if (PackId != 0) {
					System.out.println(PackId);
					String sXns = GetCommand(PackId, "xns");
					String sCmd = GetCommand(PackId, "cmd");
					System.out.println("xns:" + sXns + " cmd:" + sCmd);
					if (sXns.equals("XNS_IM") && sCmd.equals("GET_OFFLINE_MSG")) {
						String sData = new String(GetCommand_GBK(PackId, "msg"), "gbk");
						System.out.println("来自" + GetCommand(PackId, "fromuid") + "离线消息:" + sData);
					} else if (sXns.equals("XNS_IM") && sCmd.equals("MESSAGE")) {
						if (GetCommand(PackId, "senderor").equals("1")) {
							System.out.println("发送消息超时,fromid:" + GetCommand(PackId, "fromuid") + " touid:" + GetCommand(PackId, "touid"));
						} else if (GetCommand(PackId, "ack").equals("1")) {
							System.out.println("这是对方" + GetCommand(PackId, "fromuid") + "的回包，在线状态：" + GetCommand(PackId, "online"));
						} else {
							String sData = new String(GetCommand_GBK(PackId, "msg"), "gbk");
							System.out.println("接收到对方" + GetCommand(PackId, "fromuid") + "的包:" + sData);
							Thread.sleep(1000);
							// Replies by swapping the ids: this packet's touid becomes the reply's
							// sender and its fromuid becomes the recipient.
							SendClientPacket( GetCommand(PackId, "touid"), GetCommand(PackId, "fromuid"));
						}
					}
					// Every fetched packet, whatever its type, is acknowledged and then destroyed;
					// the handle must not be used after DestroyPacket.
					SendAckPacket(PackId);
					DestroyPacket(PackId);
				} else {
					Thread.sleep(1000);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	public static void SendClientPacket(String fromuid, String touid) {
		try {
			long PacketId = CreatePacket();
			SetCommand(PacketId, "xns", "XNS_IM");
			SetCommand(PacketId, "cmd", "MESSAGE");
			SetCommand(PacketId, "fromuid", fromuid);
			SetCommand(PacketId, "touid", touid);
			SetCommand(PacketId, "appid", "1");
			// A random UUID gives each outgoing message its own id.
			SetCommand(PacketId, "msgid", UUID.randomUUID().toString());
			SetCommand_GBK(PacketId,"msg", new String("我是" + fromuid).getBytes("gbk"));
			SetCommand(PacketId, "reback", "1");
			SetCommand(PacketId, "sendnotify", "1");
			SetCommand(PacketId, "recvnotify", "1");
			SendPacket(PacketId);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
