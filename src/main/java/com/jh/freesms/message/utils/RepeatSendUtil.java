/*
 * Picks the protocol code for resending a failed message, based on the static
 * SessionNewPresenter.sendMethodState switch. State 1 uses getProtalBySms, state 2 uses
 * getProtalByMsg, and any other state uses getProtalByLocal. Each mapping turns the message's
 * original protocol into a target code, or into -1 when resending is refused. Some mappings
 * rewrite the message body in place, so the caller's Message may come back changed. isAbleCopy
 * separately decides whether an SMS message may be copied, based on its protocol.
 */
package com.jh.freesms.message.utils;

import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.message.entity.ExtendsCardBean;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.presenter.SessionNewPresenter;

import java.io.File;

/**
 * 重发出错消息帮助类（按照开关状态选择协议）
 */

public class RepeatSendUtil {

    private static String TAG = "RepeatSendUtil";

    /**
     * 根据发送方式的开关状态，取出重发消息使用的协议
     */
    public static int getRepeatSendProtal(Message message) {

        // -1 means the message cannot be resent. It stays -1 only if the chosen mapping refuses.
        int protal = -1;

        // The SMS mapping never returns -1, so this branch never shows a toast.
        if (SessionNewPresenter.sendMethodState == 1) {   //短信
            protal = getProtalBySms(message);
        } else if (SessionNewPresenter.sendMethodState == 2) {   //定时
            protal = getProtalByMsg(message);
            // The user is told when the timed mapping refuses. The caller still gets -1.
            if (protal == -1) {
                ToastUtil.showShort("无法重发定时消息");
            }
        } else {   //本机
            protal = getProtalByLocal(message);
            if (protal == -1) {
                ToastUtil.showShort("本机短信无法发送");
            }
        }
        return protal;
    }

    /**
     * 短信状态下，根据我们的消息协议，选择短信协议
     */
    public static int getProtalBySms(Message message) {

        // Unlisted protocols fall through to 31, so this mapping always yields a usable code.
        int protal = 31;
        int originProtal = message.getProtocol();
        String content = message.getBody();

        switch (originProtal) {
            case 11:
                protal = 31;
                break;
            case 21:
                protal = 31;
                break;
            // Example: 22 maps to 35, while 35 stays 35 further down.
            case 22:
                protal = 35;
                break;
            case 23:
                protal = 33;
                break;
            case 24:
                protal = 34;
                break;
            // Cases 26 and 27 replace the stored body with its attachment text before resending as
            // 31.
            case 26:
                protal = 31;
                content = AttachMessageUtil.getAttachMessageText(content);
                message.setBody(content);
                break;
            case 27:
                content = AttachMessageUtil.getAttachMessageText(content);
                message.setBody(content);
                protal = 31;
                break;
            case 31:
                protal = 31;
                break;
            case 32:
                protal = 32;
                break;
            case 33:
                protal = 33;
                break;
            case 34:
                protal = 34;
                break;
            case 35:
                protal = 35;
                break;
            case 36:
                protal = 31;
                break;
            default:
                break;
        }
        return protal;
    }

    /**
     * 本机状态下，是否允许再次发送,如果能重发，取出本地消息重发的协议
     */
    public static int getProtalByLocal(Message message) {

        // Every listed protocol maps to 11. Unlisted ones such as 23, 24, 32, 33 and 34 keep -1
        // and are refused.
        int protal = -1;
        int originProtal = message.getProtocol();
        String content = message.getBody();

        switch (originProtal) {
            case 11:
                protal = 11;
                break;
            case 21:
                protal = 11;
                break;
            case 22:
                protal = 11;
                // Cases 22 and 35 also try to turn the card reference in the body into text.
                sendCardByLocal(message);
                break;
            case 26:
                protal = 11;
                content = AttachMessageUtil.getAttachMessageText(content);
                message.setBody(content);
                break;
            case 27:
                protal = 11;
                content = AttachMessageUtil.getAttachMessageText(content);
                message.setBody(content);
                break;
            case 31:
                protal = 11;
                break;
            case 35:
                protal = 11;
                sendCardByLocal(message);
                break;
            case 36:
                protal = 11;
                break;
            default:
                break;
        }
        return protal;
    }

    /**
     * 消息 状态下，是否允许再次发送,如果能重发，取出定时消息重发的协议
     */
    public static int getProtalByMsg(Message message) {

        // Codes in the 30s map back to the 20s: 31 and 36 go to 21, 33 to 23, 34 to 24, 35 to 22.
        // 32 and unlisted codes give -1.
        int protal = -1;
        int originProtal = message.getProtocol();
        AppLog.v(TAG, "之前的发送方式为：" + originProtal);
        switch (originProtal) {
            case 11:
                protal = 21;
                break;
            case 21:
                protal = 21;
                break;
            case 22:
                protal = 22;
                break;
            case 23:
                protal = 23;
                break;
            case 24:
                protal = 24;
                break;
            case 26:
                protal = 26;
                break;
            case 27:
                protal = 27;
                break;
            case 31:
                protal = 21;
                break;
            case 32:
                protal = -1;
                break;
            case 33:
                protal = 23;
                break;
            case 34:
                protal = 24;
                break;
            case 35:
                protal = 22;
                break;
            case 36:
                protal = 21;
                break;
            default:
                break;
        }
        return protal;
    }

    /**
     * 设置本地重发的名片（判断是否是本地名片 ,从本地处理成Json,再转化成真实的短信格式）
     */
    public static void sendCardByLocal(Message message) {
        // The body holds either an http URL or a local path to a JSON card file.
        String cardsrc = message.getBody();

        // 网络名片
        if (AsyncLoadFileUtil.isHttpUrl(cardsrc)) {
            // 如果名片找不到，就不提供补偿重发了
            if (AsyncLoadFileUtil.getInstance().checkLocalHashFile(cardsrc)) {
                File cardfile = AsyncLoadFileUtil.getInstance().getAndDownLocalHashFile(cardsrc);
                // The body is replaced only when the file parses into a card. Otherwise it stays
                // unchanged.
                if (CardUtil.JosnToCard(cardfile) != null) {
                    ExtendsCardBean cardbean = CardUtil.JosnToCard(cardfile);
                    String body = CardUtil.cardToString(cardbean, FreeSMSApplication.getInstance().getApplicationContext());
                    message.setBody(body);
                }
            }
        } else if (AsyncLoadFileUtil.isJHPath(cardsrc)) // 本地路径
        {
            // Local path branch: the card is read directly from the path stored in the body.
            File localcard = new File(cardsrc);
            if (CardUtil.JosnToCard(localcard) != null) {
                ExtendsCardBean cardbean = CardUtil.JosnToCard(localcard);
                String body = CardUtil.cardToString(cardbean, FreeSMSApplication.getInstance().getApplicationContext());
                message.setBody(body);
            }
        }
    }

    /**
     * 是否可以复制
     */
    public static boolean isAbleCopy(Message message) {

        boolean isAbleCopy = false;
        // Non-SMS messages are never copyable. SMS messages are copyable unless their protocol is
        // one of the eight listed below.
        if (message.isSmsMessage()) {
            int procotol = message.getProtocol();

            switch (procotol) {
                case 22:
                case 35:
                case 23:
                case 33:
                case 24:
                case 34:
                case 27:
                case 26:
                    isAbleCopy = false;
                    break;
                default:
                    isAbleCopy = true;
                    break;
            }
        }
        return isAbleCopy;
    }
}
