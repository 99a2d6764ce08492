/*
 * Moves message attachments to and from the server and sends each uploaded file's URL as a
 * message. Downloads and uploads go through the shared DownloadService and UpLoadService
 * singletons. Their results pass through mAllDownListner and mAllUpListener, which forward them to
 * the listeners in the static lists. executeUpFileSaveToDB first caches pending messages in
 * MessageListCache, indexed by thread id and by file path, and then posts to mHandler, which tells
 * the insert listener and starts the upload. When an upload succeeds, sendFileUrl finds the cached
 * messages by path and sends them by HTTP, or for protocols 26 and 28 broadcasts them with each
 * recipient's placeholders filled in.
 */
package com.jh.freesms.message.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.message.db.SysMsgDbHelper;
import com.jh.freesms.message.dto.DictionaryMap;
import com.jh.freesms.message.dto.KeyValuePair;
import com.jh.freesms.message.dto.KeyValuePairMap;
import com.jh.freesms.message.dto.MessageListCache;
import com.jh.freesms.message.dto.MessageListSerializable;
import com.jh.freesms.message.framework.MessageDTO;
import com.jh.freesms.message.framework.MessageDispatcherHTTP;
import com.jh.freesms.message.framework.SessionManager;
import com.jh.freesms.message.listener.OnInsertMessageListener;
import com.jh.freesms.message.presenter.SmsMessageSender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each task queued by this class gets mAllDownListner or mAllUpListener as its callback, so
 * results reach registered listeners only through this class. The one exception is
 * executeDownFile(String, DownloadListener), which hands the caller's listener straight to the
 * service.
 */
public class DownAndUpServerFile {

    private static final String TAG = "DownAndUpServerFile";
    /**
     * Static, so a registration outlives any single caller and keeps receiving callbacks until it
     * is explicitly unregistered.
     */
    private static List<DownloadListener> downListenerList = new ArrayList<DownloadListener>();// 下载监听接口列表
    private static List<UploadListener> upListenerList = new ArrayList<UploadListener>();// 上传监听接口列表
    /**
     * Filled by executeUpFileAttachSend and read then removed in sendFileUrlsynchronized, but only
     * on the protocol 26/28 branch; entries whose messages take the HTTP branch stay in the map.
     */
    private static Map<String, DictionaryMap<String, List<KeyValuePair<String, String>>>> placeholderListMap = new HashMap<String, DictionaryMap<String, List<KeyValuePair<String, String>>>>();// 以文件路径为键

    private static DownAndUpServerFile mDausf = null;
    public static final int UPLOAD_SERVICE = 0;
    public static final int DOWNLOAD_SERVICE = 1;
    /**
     * Bundle keys written by the pool-thread worker in executeUpFileSaveToDB and read back in
     * mHandler; both sides must use the same constants.
     */
    private final static String ADDRESLIST = "addresList";
    private final static String FILENAME = "fileName";
    private final static String FILEPATH = "filePath";
    private final static String PROTOCOL = "protocol";

    /**
     * Created lazily on first call; later calls return the same object and therefore the same
     * mHandler.
     */
    public static DownAndUpServerFile getInstance() {
        if (mDausf == null) {
            mDausf = new DownAndUpServerFile();
        }
        return mDausf;
    }

    /**
     * 注册下载进度监听接口
     * ，避免RunTimeException: android.view.ViewRoot$CalledFromWrongThreadException:
     * Only the original thread that created a view hierarchy can touch its views.
     *
     * @param listener 用来更新进度和下载成功后刷新界面。注意不能在失败和成功的接口中直接更新UI。
     */
    public void registerDownListener(DownloadListener listener) {
        // Registered listeners only hear about downloads started with executeDownFile(String),
        // because only that overload passes mAllDownListner.
        downListenerList.add(listener);
    }

    /**
     * 解除注册下载进度监听接口
     */
    public void unregisterDownListener(DownloadListener listener) {
        downListenerList.remove(listener);
    }

    /**
     * 注册上传进度监听接口
     * ，避免RunTimeException: android.view.ViewRoot$CalledFromWrongThreadException:
     * Only the original thread that created a view hierarchy can touch its views.
     *
     * @param listener 用来更新进度和上传成功后刷新界面。注意不能在失败和成功的接口中直接更新UI。
     */
    public void registerUpListener(UploadListener listener) {
        upListenerList.add(listener);
    }

    /**
     * 解除注册上传进度监听接口
     */
    public void unregisterDownListener(UploadListener listener) {
        // Despite sharing the download method's name, this overload takes an UploadListener and
        // removes it from the upload list.
        upListenerList.remove(listener);
    }

    /**
     * 只将文件加入到下载任务中，不做其他事情。 成功或失败都是只以以下接口的回调为准，避免一个任务多个地方监听错乱。
     *
     * @param srcUrl 下载文件的源URL
     */
    public void executeDownFile(String srcUrl) {
        AppLog.d(TAG, "开发下载文件：srcUrl=" + srcUrl);
        // With no network the call returns without queuing anything and without calling any
        // listener, so no failure callback is ever raised.
        if (!NetWorkUtils.checkNetworkAvailable()) {
            AppLog.e(TAG, "the net is bad now! can not execute down file.");
            return;
        } else {
            AppLog.d(TAG, "start executeDownFile srcUrl=" + srcUrl);
            // The local target is derived from the URL by FileCache, the same mapping
            // mAllUpListener uses when it copies an uploaded file into place.
            final String saveLocation = urlToFileAbsolutePath(srcUrl);
            DownloadService down = DownloadService.getInstance();
            down.executeDownloadTask(srcUrl, saveLocation, mAllDownListner);
        }
    }

    /**
     * 只将文件加入到下载任务中，不做其他事情，结果回调给传入的监听接口。
     *
     * @param srcUrl 下载文件的源URL
     */
    public void executeDownFile(String srcUrl, DownloadListener downloadListener) {
        AppLog.d(TAG, "开发下载文件：srcUrl=" + srcUrl);
        if (!NetWorkUtils.checkNetworkAvailable()) {
            AppLog.e(TAG, "the net is bad now! can not execute down file.");
            return;
        } else {
            AppLog.d(TAG, "start executeDownFile srcUrl=" + srcUrl);
            final String saveLocation = urlToFileAbsolutePath(srcUrl);
            DownloadService down = DownloadService.getInstance();
            down.executeDownloadTask(srcUrl, saveLocation, downloadListener);
        }
    }

    /**
     * 只将文件加入到上传任务中，不做其他事情。 成功或失败都是只以以下接口的回调为准，避免一个任务多个地方监听错乱。
     */
    @Deprecated
    public void executeUpFile(String filePath, String fileName) {
        // Unlike executeUpFileSaveToDB, this creates no cached messages, so a later success finds
        // nothing by path and sendFileUrlsynchronized returns early.
        if (!NetWorkUtils.checkNetworkAvailable()) {
            AppLog.e(TAG, "my net is bad now! can not execute up file.");
            return;
        } else {
            UpLoadService up = UpLoadService.getInstance();
            up.executeUploadTask(filePath, fileName, mAllUpListener);
        }
    }

    /**
     * 先将待发送消息存入内存缓存并刷新界面，再上传文件
     */
    public boolean executeUpFileSaveToDB(final String contentfilePath,
                                         final String fileName, final String[] addresses, final int protocol) {
        // Returns false for no network or a null or empty address array. Returning true only means
        // the work was queued on the send pool, not that the upload succeeded.
        if (!NetWorkUtils.checkNetworkAvailable()) {
            AppLog.e(TAG, "the net is bad now! can not execute up file.");
            return false;
        } else if (addresses != null && addresses.length != 0) {
            AppLog.d(TAG, "开始上传文件：filePath=" + contentfilePath + " file Name=" + fileName + " addresses=" + addresses[0] + " protocol="
                    + protocol);

            MsgSmsThreadPool.getSendMsgThreadPool().execute(new Runnable() {

                @Override
                public void run() {
                    long mydateStamp = System.currentTimeMillis();
                    ArrayList<String> addresList2 = new ArrayList<String>();
                    // 号码容错处理
                    for (int i = 0; i < addresses.length; i++) {
                        // Writes the normalized number back into the caller's array, on the pool
                        // thread after this method has already returned.
                        addresses[i] = NumberUtil.getRealNumber(addresses[i]);
                        addresList2.add(addresses[i]);
                    }
                    // The thread id is looked up from the normalized numbers, so differently
                    // formatted forms of one number resolve to the same conversation.
                    long MythreadId = SmsMessageSender.getOrCreateThreadId(
                            FreeSMSApplication.getInstance(), addresList2);

                    AppLog.d(TAG, "待发送：threadId=" + MythreadId + "  dateStamp=" + mydateStamp + " size=" + addresses.length);

                    /**
                     * 1、存入内存
                     */
                    List<com.jh.freesms.message.framework.Message> listMessage = new ArrayList<com.jh.freesms.message.framework.Message>();
                    // Builds one pending message per recipient, all sharing the thread id,
                    // timestamp and raw body. Type 6 is later changed to 2 when
                    // sendFileUrlsynchronized picks the message up.
                    for (int i = 0; i < addresList2.size(); i++) {
                        String num = addresList2.get(i);
                        com.jh.freesms.message.framework.Message ms = new com.jh.freesms.message.framework.Message();
                        ms.setThreadId(MythreadId);
                        ms.setAddress(num);
                        ms.setBody(contentfilePath);
                        ms.setDate(mydateStamp);
                        ms.setProtocol(protocol);
                        ms.setRead(Constants.SMS_DB_READ_READED);
                        ms.setType(6L);
                        listMessage.add(ms);
                    }
                    MessageListCache.getInstance().putMessageList(MythreadId + "", listMessage);
                    AppLog.d(TAG, "添加到内存 MythreadId=" + MythreadId);

                    // For protocol 27 the body wraps a path, and mHandler extracts it the same way
                    // before uploading. Using the extracted path as the index key lets the path
                    // reported by the upload callback find this thread id again.
                    String contentfilePath3 = contentfilePath;
                    // 协议27的附件消息取出其中的路径作为索引
                    if (protocol == 27) {
                        contentfilePath3 = AttachMessageUtil.getAttachMessagePathOrUrl(contentfilePath);
                    }
                    MessageListCache.getInstance().putPathToThreadId(contentfilePath3, MythreadId + "");
                    AppLog.d(TAG, "添加到内存 contentfilePath3=" + contentfilePath3
                            + "   MythreadId=" + MythreadId);

                    /**
                     * 2、刷新UI显示
                     */

                    AppLog.d(TAG, "刷新UI");
                    // The UI notification (what 1) goes through mHandler because run() executes on
                    // a pool thread.
                    Message sm = mHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putStringArrayList(ADDRESLIST, addresList2);
                    long threadId = SmsMessageSender.getOrCreateThreadId(
                            FreeSMSApplication.getInstance(), addresList2);
                    b.putLong("threadId", threadId);
                    sm.what = 1;
                    sm.setData(b);
                    mHandler.sendMessage(sm);

                    /**
                     * 3、执行上传文件
                     */

                    Message m = mHandler.obtainMessage();
                    Bundle b2 = new Bundle();
                    b2.putString(FILEPATH, contentfilePath);
                    b2.putString(FILENAME, fileName);
                    b2.putInt(PROTOCOL, protocol);
                    m.what = 0;
                    m.setData(b2);
                    mHandler.sendMessage(m);
                }
            });
        } else {
            AppLog.e(TAG, "addresses[] is null");
            return false;
        }
        return true;
    }

    /**
     * Built without a Looper argument, so it binds to the Looper of whichever thread first calls
     * getInstance. That first call must come from a thread that has a Looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Bundle b = msg.getData();
                String filePath = b.getString(FILEPATH);
                String fileName = b.getString(FILENAME);

                int protocol = b.getInt(PROTOCOL);

                UpLoadService up = UpLoadService.getInstance();
                if (protocol == 27) {
                    filePath = AttachMessageUtil.getAttachMessagePathOrUrl(filePath);
                }

                /** 去掉首尾空格、回车、换行 */
                filePath = filePath.trim();

                AppLog.d(TAG, "1执行上传，filePath =" + filePath + " fileNam e= " + fileName);
                up.executeUploadTask(filePath, fileName, mAllUpListener);
            } else if (msg.what == 1) {
                OnInsertMessageListener l = SessionManager.getInstance()
                        .getOnInsertMessageListener();
                Bundle b = msg.getData();
                ArrayList<String> arrayList = b.getStringArrayList(ADDRESLIST);
                // Falls back to -1 if the bundle has no thread id.
                long threadId = b.getLong("threadId", -1);
                if (l != null) {
                    l.OnInsertEnd(arrayList, threadId);
                }
            }
        }
    };

    private DownloadListener mAllDownListner = new DownloadListener() {
        @Override
        public void success(String srcUrl, String saveLocation) {
            AppLog.d(TAG, "下载成功,srcUrl=" + srcUrl);
            for (DownloadListener listner : downListenerList) {
                listner.success(srcUrl, saveLocation);
            }

            //地址和控件对等下载成功后去掉菊花
            Map<ImageView, String> imageViewMap = AsyncLoadFileUtil.getInstance().getImageViews();
            Set<Map.Entry<ImageView, String>> set = imageViewMap.entrySet();
            for (Iterator<Map.Entry<ImageView, String>> it = set.iterator(); it.hasNext(); ) {
                Map.Entry<ImageView, String> entry = it.next();
                if (entry.getValue().equals(srcUrl)) {
                    entry.getKey().setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void failed(String srcUrl, Exception e) {
            AppLog.e(TAG, "下载失败:srcUrl=" + srcUrl);
            // Shows a toast on each failure before forwarding it to every registered listener.
            ToastUtil.showShort("下载失败");
            for (DownloadListener listner : downListenerList) {
                listner.failed(srcUrl, e);
            }
        }

        // Download progress is not forwarded, so registered listeners never receive size updates
        // for these tasks.
        @Override
        public void setDownAllSize(float size) {
        }

        @Override
        public void setDownloadedSize(float size) {

        }
    };

    private UploadListener mAllUpListener = new UploadListener() {
        @Override
        public void success(String filePath, String uploadSrc) {
            AppLog.d(TAG, "上传成功  filePath=" + filePath + " uploadSrc=" + uploadSrc);
            // 保存到本地
            String saveLocation = urlToFileAbsolutePath(uploadSrc);
            copyFile(filePath, saveLocation);
            for (UploadListener listner : upListenerList) {
                listner.success(filePath, uploadSrc);
            }

            // Sending runs after the listeners are notified and is handed off to the send pool.
            sendFileUrl(filePath, uploadSrc);
        }

        @Override
        public void failed(String filePath, Exception e) {
            // Sets the type to 5 for stored messages matching this file path before the listeners
            // and the toast are triggered.
            SysMsgDbHelper.getInstance(FreeSMSApplication.getInstance())
                    .updateMessageType(5, filePath);
            for (UploadListener listner : upListenerList) {
                listner.failed(filePath, e);
            }
            ToastUtil.showShort("上传失败");
            AppLog.e(TAG, "上传出错：filePath=" + filePath);
        }

        // Upload progress, unlike download progress, is forwarded to every registered listener.
        @Override
        public void setUpAllSize(float uploadedSize) {
            for (UploadListener listner : upListenerList) {
                listner.setUpAllSize(uploadedSize);
            }
        }

        @Override
        public void setUploadedSize(float uploadedSize) {
            for (UploadListener listner : upListenerList) {
                listner.setUploadedSize(uploadedSize);
            }
        }
    };


    /**
     * 记录文件对应的占位符列表，然后执行上传文件，上传成功后发送带URL的消息
     *
     * @param filePath        文件路径
     * @param fileName        文件名
     * @param placeholderList 各收件人的占位符替换内容
     * @return 总是返回true
     */
    public boolean executeUpFileAttachSend(String filePath, String fileName,
                                           DictionaryMap<String, List<KeyValuePair<String, String>>> placeholderList) {
        // Stored before the upload starts so the success path can find the placeholders by file
        // path. A second call with the same path replaces the earlier entry.
        placeholderListMap.put(filePath, placeholderList);
        UpLoadService up = UpLoadService.getInstance();
        AppLog.d(TAG, "2执行上传，filePath = " + filePath + " fileName=" + fileName);
        up.executeUploadTask(filePath, fileName, mAllUpListener);
        return true;
    }

    /**
     * 去掉字符串中的空白字符
     */
    public static String replaceBlank(String str) {
        // The first alternative, \s*, already matches every run of whitespace (tabs, CR and LF
        // included), so for example "a b\n" becomes "ab".
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        System.out.println("original string:" + str);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    /**
     * 发送带URL的message
     *
     * @param filePath
     * @param uploadSrc
     */
    synchronized private void sendFileUrl(final String filePath, final String uploadSrc) {

        // Only the hand-off is synchronized. The actual send runs on the pool, where
        // sendFileUrlsynchronized locks the same instance, so sends for different files run one at
        // a time.
        MsgSmsThreadPool.getSendMsgThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                sendFileUrlsynchronized(filePath, uploadSrc);
            }
        });
    }

    synchronized private void sendFileUrlsynchronized(String filePath, String uploadSrc) {

        List<com.jh.freesms.message.framework.Message> msgs = new ArrayList<com.jh.freesms.message.framework.Message>();

        /**
         * 1、根据filePath 获取Message
         */
        String threadid = MessageListCache.getInstance().getThreadIdByPath(filePath);
        AppLog.d(TAG, "从内存获取  filePath=" + filePath + " threadid=" + threadid);

        List<com.jh.freesms.message.framework.Message> msgs2 = MessageListCache.getInstance().getMessageList(threadid, filePath);

        if (msgs2 == null || msgs2.size() == 0) {
            AppLog.e(TAG, "发送相关，出错。");
            return;
        } else {
            /**
             * 取出尚未标记为类型2的消息并标记
             */
            for (int i = 0; i < msgs2.size(); i++) {
                if (msgs2.get(i).getType() != 2L) {
                    msgs2.get(i).setType(2L);
                    msgs.add(msgs2.get(i));
                }
            }
        }

        /**
         * 、获取短信地址
         */
        if (msgs != null && msgs.size() > 0) {//先把空拦截，免得下面出错不知道，log也没有一条
            AppLog.d(TAG, "执行消息发送：msgs.size()=" + msgs.size() + "proticol="
                    + msgs.get(0).getProtocol() + " date=" + msgs.get(0).getDate() + " body="
                    + uploadSrc + " number=" + msgs.get(0).getAddress());
        } else {
            AppLog.e(TAG, "获取Message出错：为空");
            return;
        }

        /**
         * 4、发送相关                 */
        String[] addrs = new String[msgs.size()];
        List<Long> ids = new ArrayList<Long>();

        com.jh.freesms.message.framework.Message m = null;
        String newSmsContent = null;
        for (int i = 0; i < msgs.size(); i++) {
            m = msgs.get(i);
            m.getBody();
            // For protocols 26, 27 and 28 the text part of the stored body is kept and the URL is
            // appended; for example text "hi " and URL U give "hi U". Other protocols send the URL
            // alone.
            if (m.getProtocol() == 27
                    || m.getProtocol() == 26
                    || m.getProtocol() == 28) {
                String bodytext = AttachMessageUtil.getAttachMessageText(m.getBody());
                newSmsContent = bodytext + uploadSrc;
                AppLog.e(TAG, "body=" + m.getBody() + "   bodytext=" + bodytext);
            } else {
                newSmsContent = uploadSrc;
            }

            m.setBody(newSmsContent);
            ids.add(m.getId());
            addrs[i] = msgs.get(i).getAddress();
        }

        // After the loop m is the last message, and its protocol, body and date are used for every
        // recipient. Every protocol except 26 and 28, including 27, goes out as one HTTP call to
        // all addresses.
        if (m.getProtocol() != 26
                && m.getProtocol() != 28) {
            MessageDispatcherHTTP.getInstance(FreeSMSApplication.getInstance())
                    .sendMessage2(addrs, m.getBody(), m.getDate(), m.getProtocol());
        } else {
            List<String> rs = new ArrayList<String>();
            for (int i = 0; i < addrs.length; i++) {
                rs.add(addrs[i]);
            }
            long threadId = SmsMessageSender.getOrCreateThreadId(
                    FreeSMSApplication.getInstance(), rs);
            MessageDTO dto = new MessageDTO();
            dto.setAddress(addrs);

            dto.setBody(m.getBody());
            dto.setDate(m.getDate());
            dto.setPlaceholderList(placeholderListMap.get(filePath));
            placeholderListMap.remove(filePath);
            dto.setThreadId(threadId);
            dto.setProtocol(m.getProtocol());
            dto.setIds(ids);

            DictionaryMap<String, List<KeyValuePair<String, String>>> placeholderList = dto
                    .getPlaceholderList();

            // For each address, finds the placeholder entries keyed by that number and fills the
            // [chengwei] and [shuming] tokens in a copy of the last computed body. An empty value
            // deletes the token; for example "Dear [chengwei]" with value X becomes "Dear X".
            if (addrs.length > 0 && placeholderList != null) {
                for (int i = 0; i < addrs.length; i++) {
                    String temp = newSmsContent;
                    for (int j = 0; j < placeholderList.size(); j++) {
                        KeyValuePairMap kvpm = placeholderList.get(j);
                        String key = kvpm.getKey();
                        if (key != null) {
                            if (key.equals(addrs[i])) {

                                List<KeyValuePair> kvpList = kvpm.getValue();
                                for (int k = 0; k < kvpList.size(); k++) {
                                    KeyValuePair kvp = kvpList.get(k);
                                    String kvpKey = kvp.getKey();
                                    if (kvpKey.equals("[chengwei]")) {
                                        if (TextUtils.isEmpty(kvp.getValue())) {
                                            temp = temp.replaceAll("\\[chengwei\\]", "");
                                        } else {
                                            temp = temp.replaceAll("\\[chengwei\\]", kvp.getValue());
                                        }
                                    } else if (kvpKey.equals("[shuming]")) {
                                        if (TextUtils.isEmpty(kvp.getValue())) {
                                            temp = temp.replaceAll("\\[shuming\\]", "");
                                        } else {
                                            temp = temp.replaceAll("\\[shuming\\]", kvp.getValue());
                                        }
                                    }

                                    // Set inside the inner loop, so the final body holds every
                                    // replacement for that recipient. Recipients with no matching
                                    // entry keep the body assigned in the first loop.
                                    msgs.get(i).setId(ids.get(i));
                                    msgs.get(i).setAddress(addrs[i]);
                                    msgs.get(i).setBody(temp);
                                }

                            }
                        }

                    }

                }

            }

            MessageListSerializable<com.jh.freesms.message.framework.Message> listMessage = new MessageListSerializable<com.jh.freesms.message.framework.Message>();
            listMessage.addAll(msgs);

            // The broadcast carries the DTO, with all addresses and the un-substituted body,
            // together with the per-recipient message list holding the substituted bodies.
            Intent intent = new Intent("com.android.freesms.QUNFA_GEXIN");
            intent.putExtra("MessageDTO", dto);
            intent.putExtra("list_Message", listMessage);
            FreeSMSApplication.getInstance().sendBroadcast(intent);
        }

    }

    /**
     * 将网络路径转为本地路径
     */
    public String urlToFileAbsolutePath(String url) {
        // Shared by downloads and by the post-upload copy, so both agree on where a URL's file
        // lives locally.
        return FileCache.getInstance().urlToFileAbsolutePath(url);
    }

    /**
     * A missing source is logged and skipped. An existing destination is overwritten, because
     * FileOutputStream truncates it. I/O errors are printed, not thrown, so callers cannot tell
     * whether the copy succeeded.
     */
    public void copyFile(String fromPath, String toPath) {
        AppLog.e(TAG, "copy:fromPath=" + fromPath + " to:" + toPath);
        File fromPathFile = new File(fromPath);
        if (!fromPathFile.exists()) {
            AppLog.e(TAG, "源文件不存在:fromPath=" + fromPath);
            return;
        }
        try {

            FileInputStream fis = new FileInputStream(fromPathFile);
            FileChannel fcin = fis.getChannel();
            File fileToPath = new File(toPath);
            FileOutputStream fos = new FileOutputStream(fileToPath);
            FileChannel fcout = fos.getChannel();
            fcin.transferTo(0, fcin.size(), fcout);
            fcin.close();
            fcout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
