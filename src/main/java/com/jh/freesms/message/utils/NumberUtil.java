/*
 * Static helpers that turn numbers and message bodies into display text. They render an int as
 * Chinese numerals, strip the +86 or 12520 prefix and spaces from phone numbers, and build a
 * per-user key for a message. They also sort a body by file-server URL prefix or file suffix into
 * a bracketed placeholder label. checkUrlAmdGetType builds its result from isUrlType, isPathType
 * and isPicture, and the class keeps no state beyond its log tag.
 */
package com.jh.freesms.message.utils;

import android.text.TextUtils;
import android.util.Log;

import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.presenter.MsgLoginPresenter;

public class NumberUtil {

    private static String TAG = "NumberUtil";

    /**
     * 转成中国的大写数字
     *
     * @param digital
     * @return
     */
    public static String toChinaDigit(int digital) {
        char[] source = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};
        StringBuilder sb = new StringBuilder();
        int flag = digital;
        // 把4位以上全砍了
        while (flag >= 1000) {
            flag = flag / 10;
        }
        // Worked example: 123 gives hundreds 1 and tens 2, then ones 3, which yields 一佰二十三.
        if (flag >= 100) {
            int onHundreds = (flag / 100) % 10;
            sb.append(source[onHundreds]).append("佰");
        }
        if (flag >= 10) {
            int onTen = (flag / 10) % 10;
            sb.append(source[onTen]).append("十");
        }
        int temp = flag % 10;
        // The ones digit is written only when it is nonzero, so 120 gives 一佰二十. The exception is
        // an input of 0, which yields 零 alone.
        if (temp != 0 || flag == 0) {
            sb.append(source[temp]);
        }
        return sb.toString();
    }

    /**
     * 获取真实号码
     *
     * @param number
     * @return
     */
    public static String getRealNumber(String number) {
        // Null or empty input returns null here, while getDeletePlus86trim returns an empty string
        // for the same input.
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        String temp = number;
        // Everything up to and including the first +86 is discarded.
        if (number.contains("+86")) {
            temp = number.substring(number.indexOf("+86") + 3);
        }
        // This test reads the original number, so it overrides the +86 result: +8612520xxxx keeps
        // only the text after 12520.
        if (number.contains("12520")) {
            temp = number.substring(number.indexOf("12520") + 5);
        }
        // Removes every space inside the number, not just at the ends.
        if (temp.contains(" ")) {
            temp = temp.replaceAll(" ", "");
        }
        if (temp.contains(" ")) {
            temp = temp.replaceAll(" ", "");
        }

        return temp;
    }

    /**
     * 获取真实号码，并去除空格
     *
     * @param number
     * @return
     */
    public static String getDeletePlus86trim(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        String temp = number;
        if (number.contains("+86")) {
            temp = number.substring(number.indexOf("+86") + 3);
        }
        // Only leading and trailing whitespace goes, so inner spaces stay, unlike getRealNumber.
        return temp.trim();
    }

    /**
     * 获取消息的唯一标识
     *
     * @param msg
     * @return
     */
    public static String getMessageCode(Message msg) {
        // Joins the message id and the current user id with a colon, so the same id gives
        // different keys for different users. msg must not be null.
        return msg.getId() + ":" + MsgLoginPresenter.getUserId();
    }

    /**
     * 判斷 處理地址 文件
     */
    public static String checkUrlAmdGetType(String url) {
        // If nothing matches, the url comes back unchanged as the display text.
        String message = url;

        //图片文件
        if ((isUrlType(url, ".jpg", ".png", ".gif"))
                || (isPicture(url, ".jpg", ".png", ".gif"))) {
            message = "[图片]";
        }
        //语音文件
        else if ((isUrlType(url, ".amr")) || (isPathType(url, ".amr"))) {
            message = "[语音]";
        }
        //名片文件
        else if ((isUrlType(url, ".card")) ||
                (isPathType(url, ".card"))) {
            message = "[名片]";
        }
        //附件
        else if (isUrlType(url, ".attach") ||
                (isPathType(url, ".attach"))) {
            message = "[相关]";
            // The attachment label gets the text AttachMessageUtil derives from the url appended
            // to it.
            message = message + AttachMessageUtil.getAttachMessageText(url);
        }

        return message;
    }

    /**
     * 判断是否为 .amr 声音文件
     */
    public static boolean isSoundFile(String url) {
        return (isUrlType(url, ".amr")) || (isPathType(url, ".amr"));
    }

    /**
     * 特定格式的网络文件（以文件服务器地址开头，并以指定后缀结尾）
     */
    public static boolean isUrlType(String value, String... extension) {
        // Logs every value checked, including null.
        Log.i("value", String.valueOf(value));
        if (value != null && extension != null) {
            for (String end : extension) {
                // Both the file-server prefix and one of the suffixes must match. endsWith is
                // case-sensitive, so .JPG does not count as .jpg.
                if (value.startsWith("http://files.example/storage/GetFile?fileURL=") 
                		&& value.endsWith(end)) {
                    return true;
                }
                }
                                }
                         return false;
                    }

    public static String getSmsTop(String content) {
        // content must contain the file-server prefix. Otherwise indexOf gives -1 and substring
        // throws StringIndexOutOfBoundsException. Returns the text before the URL.
        int index = content.indexOf("http://files.example/storage/GetFile?fileURL=");
        content = content.substring(0, index);
        return content;
    }

    public static String getHttpUrl(String content) {
        // Same precondition as getSmsTop. Returns the URL and everything after it.
        int index = content.indexOf("http://files.example/storage/GetFile?fileURL=");
        content = content.substring(index);
        return content;
    }

    /**
     * 特定格式的文件(文件的后缀 .xxx 格式)
     */
    public static boolean isPathType(String value, String... extension) {
        // Matches on suffix alone, with no prefix check. A null value or null array gives false.
        if (value != null && extension != null) {
            for (String end : extension) {
                if (value.endsWith(end)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 图片文件
     */
    public static boolean isPicture(String value, String... extension) {
        if (value != null && extension != null) {
            for (String end : extension) {
                if (value.endsWith(end)) {
                    return true;
                }
            }
        }
        return false;
    }

}
