/*
 * Posts Android status-bar notifications in three forms: an update alert built on a custom
 * RemoteViews layout that starts a service, a plain alert that opens an activity, and a
 * message-note alert that fires a broadcast. One shared instance keeps the last message-note
 * notification, its manager and its pending intent in fields. The no-argument notifyMessage() and
 * cancelMessage() reuse those fields, so they need an earlier notifyMessage(Context, MsgNote...)
 * call to have set them. Static counters give each message note its own notification id and
 * request code, and both wrap to 0 at Integer.MAX_VALUE.
 */
package com.jh.common.messagecenter.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.jh.common.bean.MsgNote;
import com.jh.common.messagecenter.MessageCenter;
import com.jh.common.messagecenter.PacketManagerImp;
import com.jh.common.messagecenter.UpdateMessage;
import com.jh.common.test.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageNotification {
    private static final MessageNotification MessageClassNotification = new MessageNotification();

    public Notification messageNotification = null;

    public NotificationManager messageNotificationManager = null;

    public PendingIntent messagePendingIntent = null;

    public Intent messageIntent = null;

    /**
     * Incremented before each use by notifyMessage(Context, MsgNote), so the first message note is
     * posted under id 21.
     */
    public static int messageNotificationID = 20;	//消息通知ID

    public static final String BUNDLE = "BUNDLE";

    /**
     * Gives each broadcast PendingIntent its own request code, so FLAG_CANCEL_CURRENT does not
     * cancel the intent of an earlier, still-visible message note.
     */
    private static int requestCode = 0;

    public static final int MSGNOTIFY_TYPE_INFO = 1;
    public static final int MSGNOTIFY_TYPE_URL = 2;

    /**
     * 单例模式
     *
     * @return MessageNotification
     */
    public static MessageNotification getInstance() {

        return MessageClassNotification;
    }

    public void notifyUpdate(Context mContext, UpdateMessage updateInfo, int updateCode, int uniqueCode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("Message", updateInfo);
        // The installed app found by package code supplies both the title text and the icon drawn
        // in the custom layout.
        ApplicationInfo appInfo = PacketManagerImp.getInstance(mContext).getApplication(updateInfo.getPackageCode());
        String appname = appInfo.loadLabel(mContext.getPackageManager()).toString();

        // updateCode becomes the PendingIntent request code and uniqueCode the notification id, so
        // callers control which earlier update alert is replaced.
        notifyMessageToService(mContext, appname, appInfo.loadIcon(mContext.getPackageManager()), "发现"
                + appname + "新版本，请点击升级", bundle, MessageCenter.class,
                updateCode, uniqueCode);
    }

    public void notifyMessageToActivity(Context mContext, String tickerText, String icontitle, String notificationinfo, Bundle bundle, Class cls) {
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(
                mContext.getApplicationInfo().icon, icontitle,
                System.currentTimeMillis());
        notification.tickerText = tickerText;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.audioStreamType = AudioManager.USE_DEFAULT_STREAM_TYPE;
        Intent intent = new Intent();
        intent.setClass(mContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The request code is fixed at 10031, so with FLAG_CANCEL_CURRENT each call cancels the
        // intent held by the previous activity notification.
        PendingIntent contenIntent = PendingIntent
                .getActivity(mContext, 10031, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);

        notification.setLatestEventInfo(mContext, icontitle, notificationinfo,
                contenIntent);
        // Every call posts under the same id, 10078, so a new activity notification replaces the
        // one already shown.
        notificationManager.notify(10078, notification);
    }

    /**
     * 创建通知消息
     *
     * @param mContext    android.content.Context
     * @param appname     标题显示
     * @param id          通知中显示的图标
     * @param contentText String 显示的内容
     * @param bundle      传给service的参数
     * @param cls         Class
     */
    public void notifyMessageToService(Context mContext, String appname, Drawable id,
                                       String contentText, Bundle bundle, Class cls, int updateCode, int uniqueCode) {
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setClass(mContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        Notification notification = new Notification(mContext.getApplicationInfo().icon, appname, System.currentTimeMillis());
        // Fills the custom layout with the app icon, app name, message text and the posting time
        // as HH:mm, for example "09:05".
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.notify);
        views.setImageViewBitmap(R.id.src, toBitmap(id));
        views.setTextViewText(R.id.name, appname);
        views.setTextViewText(R.id.des, contentText);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        views.setTextViewText(R.id.time, sdf.format(new Date()));
        notification.contentView = views;

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.audioStreamType = AudioManager.USE_DEFAULT_STREAM_TYPE;
        // A repeated updateCode cancels the earlier intent with that code, so only the newest
        // alert with that code can start the service.
        messagePendingIntent = PendingIntent.getService(mContext, updateCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = messagePendingIntent;
        // Only the shared counter wraps here; the id actually posted below is uniqueCode.
        if (messageNotificationID == Integer.MAX_VALUE) {
            messageNotificationID = 0;
        }
        notificationManager.notify(uniqueCode, notification);
    }

    /**
     * A BitmapDrawable is returned as its own bitmap. Any other drawable is drawn onto a new
     * ARGB_8888 bitmap at its intrinsic size. The size is clamped to at least 1 because drawables
     * with no intrinsic size report -1, so -1 by -1 becomes a 1x1 bitmap.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 创建是否初始化
     *
     * @return boolean
     */
    public boolean isInitNotify() {
        if (null != messageNotification) {
            return true;
        } else {
            return false;

        }
    }

    /**
     * 创建通知消息
     */
    public void notifyMessage(Context mContext, MsgNote mMsgNote, int id, int request) {
        // Stores the manager and notification in fields, so later repost and cancel calls act on
        // this notification.
        messageNotificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        this.messageNotification = new Notification();
        messageNotification.icon = mContext.getApplicationInfo().icon;
        messageNotification.tickerText = mMsgNote.content;
        messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
        messageNotification.defaults = Notification.DEFAULT_SOUND;
        messageNotification.audioStreamType = AudioManager.USE_DEFAULT_STREAM_TYPE;
        // A tap broadcasts the action "RECEIVER.ACTION.NOTIFY" with the MsgNote attached as the
        // "MsgNote" extra.
        Intent receiver = new Intent("RECEIVER.ACTION.NOTIFY");
        receiver.putExtra("MsgNote", mMsgNote);
        messagePendingIntent = PendingIntent.getBroadcast(mContext, request,
                receiver, PendingIntent.FLAG_CANCEL_CURRENT);

        messageNotification.setLatestEventInfo(mContext, mMsgNote.title,
                mMsgNote.content, messagePendingIntent);
        messageNotificationManager.notify(id, messageNotification);
    }

    public void notifyMessage(Context mContext, MsgNote mMsgNote) {

        // Example: 20 becomes 21. From Integer.MAX_VALUE - 1, the increment gives MAX_VALUE, which
        // is reset to 0, so MAX_VALUE itself is never used as an id.
        messageNotificationID++;
        if (messageNotificationID == Integer.MAX_VALUE) {
            messageNotificationID = 0;
        }
        requestCode = requestCode + 1;
        if (requestCode == Integer.MAX_VALUE) {
            requestCode = 0;
        }
        notifyMessage(mContext, mMsgNote, messageNotificationID, requestCode);
    }

    /**
     * 重新发出当前通知消息
     */
    public void notifyMessage() {
        // Reposts the stored notification under the current counter value, which is the id of the
        // most recent message note.
        messageNotificationManager.notify(messageNotificationID, messageNotification);
    }

    /**
     * 取消通知消息
     */
    public void cancelMessage() {
        // Removes only the notification with the current id; earlier message notes stay visible.
        messageNotificationManager.cancel(messageNotificationID);
    }

}
