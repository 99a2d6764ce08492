package com.jh.common.messagecenter.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.MsgNote;

/**
 * 点击系统消息通知时收到的广播（Constants.NOTIFYRECEIVER），打开消息所属的应用
 */
public class NotifyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MsgNote note = (MsgNote) intent.getSerializableExtra("MsgNote");
        // 其他应用的消息由其他应用处理
        if (note != null && note.appid != null && !note.appid.equalsIgnoreCase(AppSystem.getInstance().getAppId())) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
