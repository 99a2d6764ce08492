/*
 * Shows one app package's details, fetched by the "packageId" intent extra, above a paged comment
 * list and a gallery of preview images, and lets the user praise, download or comment on it.
 * onCreate reads the extras and builds the views in init, then starts the detail request and the
 * first comment page. On success, adaptDataToView parses the detail JSON into appDetail, fills the
 * header, and starts image and icon downloads through DownloadService. appComments and
 * galleryLocalImageList are shared with their adapters, so every change to them is followed by
 * notifyDataSetChanged. The download click reads appDetail, which is set by the detail request.
 */
package com.jh.common.app.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.adapter.ApplicationDetailsCommentListAdapter;
import com.jh.common.app.adapter.ApplicationDetailsGalleryAdapter;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.app.util.UnicodeUtil;
import com.jh.common.bean.AppComment;
import com.jh.common.bean.AppPackageDetail;
import com.jh.common.bean.CommentAppPackage;
import com.jh.common.bean.CommentAppPackageDTO;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.GetAppPackeageDTO;
import com.jh.common.cache.FileCache;
import com.jh.common.cache.JHExternalStorage;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.login.ILoginService;
import com.jh.common.test.R;
import com.jh.common.utils.CommonImageFactory;
import com.jh.common.utils.SettingConfigDao;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetStatus;
import com.jh.util.GsonUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用详情界面
 *
 */
public class ApplicationDetailsActivity extends BaseCollectActivity implements AdapterView.OnItemClickListener {

    private ImageView appDetailIcon;//应用图标
    private TextView appDetailName;//应用名称
    private TextView appDetailSize;//应用大小
    private TextView appDetailComeFrom;//应用来自
    private TextView appDetailUpdateTime;//应用更新时间
    private TextView appDetailVersion;//应用版本
    private TextView appDetailDescribes;//应用描述
    private TextView appDetailCommentCount;//评论总数
    private TextView appDetailPraiseText;//应用赞文字
    private TextView appAppdetailsDownloadCount;//下载次数
    private FrameLayout appDetailPraise;//应用赞
    private Button appDetailDownload;//应用下载
    /**
     * Hint text over the gallery: it shows "暂无图片" when the server lists no images, and it is
     * hidden once every gallery download has reported back.
     */
    private TextView tip;

    /**
     * Expands or collapses the description; its selected state is true while the full text is
     * shown.
     */
    private Button ivArrwoButton;

    private Context mContext;
    /**
     * Decimal count from the "downLoadCount" extra. It must parse with Long.valueOf, and it is
     * raised by one each time a download starts.
     */
    private String downLoadCount;
    /**
     * Key for the detail, comment and praise requests, and for the per-package praise record in
     * configDao.
     */
    private String packageId;
    private String appId;
    private String appPackageName;//应用大包名
    private ListView lvComment;//应用详情也评论信息显示ListView
    private EditText appCommentText;//评论编辑框
    private Button appCommentButton;//提交评论按钮
    /**
     * Seeded from the server's CommentCount and incremented locally after each successful post, so
     * the header updates without a reload.
     */
    private int commentCount = 0;//评论总数
    /**
     * Incremented before each completion notification, so every finished download gets its own
     * notification id, starting at 1.
     */
    private int appNotifyId = 0;//通知id
    private AppPackageDetail appDetail;//应用详细消息

    /**
     * Backing list of the comment adapter: server pages are appended at the end, and comments
     * posted here are inserted at index 0.
     */
    private List<AppComment> appComments = new ArrayList<AppComment>();//评论消息列表
    private ApplicationDetailsCommentListAdapter applicationDetailsCommentListAdapter;//评论Adapter
    /**
     * One-based page index read by the comment task when it runs; the footer click increments it
     * before requesting, so the second click asks for page 3 of size 10.
     */
    private int pageNumber = 1;//当前评论页码
    private final static int pageSize = 10;//每页评论显示数目

    private static final String APP_DETAIL_SERVER_URL = "http://app.appstore.example/AppManagerBP.svc/GetAppPackageDetail";//应用详情请求url
    private static final String APP_PRAISE_SERVER_URL = "http://cbc.appstore.example/AppManagerBP.svc/PraiseApp";//应用赞的服务url
    private static final String APP_UPLOAD_COMMENT_SERVER_URL = "http://app.appstore.example/AppManagerBP.svc/CommentAppPackage";//提交评论服务URL

    /**
     * Keeps a praise count per packageId and a download count per appPackageName.
     */
    private SettingConfigDao configDao;//记录用户点击赞次数文件
    private Gallery gallery;
    /**
     * Local paths of compressed preview images, or null where a download failed or was skipped;
     * entries are appended in callback completion order.
     */
    private List<String> galleryLocalImageList = new ArrayList<String>();
    private ApplicationDetailsGalleryAdapter previewGalleryAdapter;
    private static final String COMMENT_SERVER_URL = "http://app.appstore.example/AppManagerBP.svc/GetAppPackageComment";//应用评论列表服务URL

    /**
     * UI事件响应
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Independent ifs rather than else-if; each view id matches at most one branch, so
            // only one action runs per click.
            if (v.getId() == R.id.common_app_topbar_left_back) {
                finish();
            }

            if (v.getId() == R.id.common_app_detail_praise) {//用户点击赞
                if (NetStatus.hasNet(mContext)) {
                    // A praise is sent only while the stored count for this package is 0;
                    // UploadPraiseTask stores 1 on completion, which blocks later praises for this
                    // package.
                    int t = configDao.getAppPraiseCount(packageId);
                    if (t == 0) {//如果用户是第一次点击赞,则提交赞
                        // Disabled while the request is in flight so a second tap cannot start
                        // another task; onPostExecute re-enables it.
                        appDetailPraise.setClickable(false);
                        new UploadPraiseTask().execute();
                    } else {
                        BaseToast.getInstance(AppSystem.getInstance().getContext(), "您已经赞过一次了").show();
                    }
                } else {
                    BaseToast.getInstance(mContext, "无网络，请检查您的网络连接").show();
                }
            }

            if (v.getId() == R.id.common_app_appdetails_download) {//用户点击下载
                if (NetStatus.hasNet(mContext)) {
                    // hasSdcardandWriteable shows its own toast before returning false, so this
                    // branch only returns.
                    if (!hasSdcardandWriteable()) {
                        return;
                    }
                    if (JHExternalStorage.isFull()) {
                        BaseToast.getInstance(mContext, "SD卡容量不足，下载应用失败。").show();
                        return;
                    }
                    String appUrl = appDetail.getAppUrl();
                    // org.json getString turns a JSON null into the text "null", so that literal
                    // is treated like a missing URL.
                    if (appUrl != null && appUrl.length() > 0 && !appUrl.equals("null")) {
                        // If DownloadService already holds a task for this URL, the user confirms
                        // in a dialog before a second download starts.
                        boolean isDownloadTaskExecuted = DownloadService.getInstance().hasTask(appUrl);
                        if (isDownloadTaskExecuted) {//任务已经存在
                            showCancelDialog(appUrl);
                        } else {//任务不存在
                            startServiceTOdownloadApp(appUrl);
                        }
                    }
                } else {
                    BaseToast.getInstance(mContext, "无网络，请检查您的网络连接").show();
                }
            }

            if (v.getId() == R.id.app_detail_upload_comment_button) {//如果点击了提交评论按钮
                if (NetStatus.hasNet(mContext)) {
                    checkCommentContent();
                } else {
                    BaseToast.getInstance(mContext, "无网络，不能提交评论").show();
                }
            }

            if(v.getId() == R.id.iv_arrow_button){
                // Selected means expanded; this branch collapses the description back to three
                // lines.
                if (ivArrwoButton.isSelected()) {
                    appDetailDescribes.setMaxLines(3);
                    ivArrwoButton.setText("展开全部");
                } else {
                    // getLineCount reports the lines of the laid-out full text, so using it as the
                    // limit shows everything.
                    appDetailDescribes.setMaxLines(appDetailDescribes.getLineCount());
                    ivArrwoButton.setText("收起全部");
                }
                ivArrwoButton.setSelected(!ivArrwoButton.isSelected());
            }
        }
    };

    /**
     * 应用初始化
     */
    @Override
    public void init() {
        //初始化布局
        Button btnBack = (Button) findViewById(R.id.common_app_topbar_left_back);
        btnBack.setOnClickListener(onClickListener);

        // Inflated without a parent and added as the list header, so the app info scrolls together
        // with the comments.
        View view = getLayoutInflater().inflate(R.layout.common_app_appdetails_list_header, null);
        appDetailIcon = (ImageView) view.findViewById(R.id.common_app_appdetails_icon);
        appDetailName = (TextView) view.findViewById(R.id.common_app_appdetails_name);
        appDetailSize = (TextView) view.findViewById(R.id.common_app_appdetails_size);
        appDetailComeFrom = (TextView) view.findViewById(R.id.app_detail_come_from);
        appDetailUpdateTime = (TextView) view.findViewById(R.id.app_detail_update_time);
        appDetailVersion = (TextView) view.findViewById(R.id.common_app_appdetails_version);
        appDetailDescribes = (TextView) view.findViewById(R.id.common_app_appdetails_describe);
        appDetailCommentCount = (TextView) view.findViewById(R.id.app_details_comment_count);
        appDetailPraiseText = (TextView) view.findViewById(R.id.app_detail_praise_text);
        appAppdetailsDownloadCount = (TextView) view.findViewById(R.id.common_app_appdetails_download_count);
        appAppdetailsDownloadCount.setVisibility(View.GONE);
        ivArrwoButton = (Button) view.findViewById(R.id.iv_arrow_button);
        ivArrwoButton.setOnClickListener(onClickListener);
        ivArrwoButton.setSelected(false);
        appDetailPraise = (FrameLayout) view.findViewById(R.id.common_app_detail_praise);
        appDetailPraise.setClickable(true);
        appDetailPraise.setOnClickListener(onClickListener);
        appDetailDownload = (Button) view.findViewById(R.id.common_app_appdetails_download);
        appDetailDownload.setOnClickListener(onClickListener);

        appCommentText = (EditText) view.findViewById(R.id.app_detail_upload_comment_edit);
        appCommentButton = (Button) view.findViewById(R.id.app_detail_upload_comment_button);
        appCommentButton.setOnClickListener(onClickListener);

        lvComment = (ListView) findViewById(R.id.common_app_apps_details_listview);
        // The header must be added before setAdapter below.
        lvComment.addHeaderView(view);

        applicationDetailsCommentListAdapter = new ApplicationDetailsCommentListAdapter(mContext, appComments);
        // The adapter keeps a reference to appComments; later additions appear only after
        // notifyDataSetChanged.
        lvComment.setAdapter(applicationDetailsCommentListAdapter);

        tip = (TextView) findViewById(R.id.gallery_preview_tip);
        gallery = (Gallery) findViewById(R.id.gallery_preview);
        // Shares galleryLocalImageList with the download callbacks that fill it.
        previewGalleryAdapter = new ApplicationDetailsGalleryAdapter(this, galleryLocalImageList, false);
        gallery.setAdapter(previewGalleryAdapter);
        gallery.setOnItemClickListener(this);

        // Footer row whose text loads the next comment page when clicked.
        View footView = getLayoutInflater().inflate(R.layout.listviewfootview, null);
        TextView footText = (TextView) footView.findViewById(R.id.foottextview);
        lvComment.addFooterView(footView);

        footText.setOnClickListener(new View.OnClickListener() {
            /**
             * 评论列表显示项较多时，点击“点击显示更多”时查看后续评论
             *
             * @param v
             */
            @Override
            public void onClick(View v) {
                // Incremented first because the task reads pageNumber when it runs. The non-null
                // prompt makes an empty page show the "没有更多评论" toast.
                pageNumber++;
                loadAppComment("正在获取评论信息...");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When request code 4097 returns result code 2000, the comment check runs again, and it
        // uploads if the edit box has text.
        if (requestCode == 4097) {
            if (resultCode == 2000) {
                checkCommentContent();
            }
        }
    }

    /**
     * 界面加载时初始化数据，并请求应用详情及评论
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_app_appdetails_main);
        mContext = this;
        configDao = new SettingConfigDao(this);
        // Extras are read before init and the tasks because the requests and counters use them.
        packageId = getIntent().getStringExtra("packageId");
        downLoadCount = getIntent().getStringExtra("downLoadCount");
        appId = getIntent().getStringExtra("appId");
        appPackageName = getIntent().getStringExtra("appPackageName");
        // init must run first: both tasks write to views it looks up. The two requests run
        // independently and may finish in either order.
        init();
        startTaskToGetAppDetail();
        loadAppComment(null);
    }

    /**
     * 通过BaseActivityTask访问网络返回应用详情请求结果
     */
    public void startTaskToGetAppDetail() {
        // Runs the request through BaseActivityTask with a progress prompt. The response is kept
        // in a field of the anonymous task so success() can use it.
        BaseActivityTask loadApplicationDetailTask = new BaseActivityTask(this, "正在获取应用信息...") {
            String result = null;

            @Override
            public void setCancle(boolean isCancleable) {
                // Ignores the argument and always passes false, so this load cannot be cancelled.
                super.setCancle(false);
            }

            @Override
            public void doTask() throws JHException {
                // The body is a one-key JSON object; packageId is serialised by GsonUtil.format
                // and spliced in as the value of appPackageId.
                String params = "{\"appPackageId\":" + GsonUtil.format(packageId) + "}";
                try {
                    JHHttpClient client = ContextDTO.getWebClient();
                    // The same 30 s connect and 90 s read timeouts are set on each request in this
                    // class.
                    client.setConnectTimeout(30000);
                    client.setReadTimeout(90000);
                    result = client.request(APP_DETAIL_SERVER_URL, params);
                } catch (ContextDTO.UnInitiateException e) {
                    // An uninitialised web client goes through fail(), which toasts and closes the
                    // screen.
                    fail(e.toString());
                }
            }

            @Override
            public void fail(String errorMessage) {
                super.fail(errorMessage);
                BaseToast.getInstance(mContext, "应用信息获取失败").show();
                // Closes the screen, which has nothing to show without details.
                ApplicationDetailsActivity.this.finish();
            }

            @Override
            public void success() {
                super.success();
                adaptDataToView(result);
            }
        };
        excuteTask(loadApplicationDetailTask);
    }

    /**
     * 将应用详情结果数据转为UI对象
     *
     * @param result 返回应用详记录查询详细信息
     */
    public void adaptDataToView(String result) {
        // buildApplicationDetails returns null only when IsSuccess is false; that case also closes
        // the screen.
        appDetail = buildApplicationDetails(result);
        if (appDetail == null) {
            BaseToast.getInstance(mContext, "应用信息获取失败").show();
            finish();
            return;
        }
        appDetailName.setText(appDetail.getAppPackageName());
        appDetailComeFrom.setText("来自 ：" + appDetail.getDeveloper());
        appDetailUpdateTime.setText(appDetail.getAppUpdateTime());
        appDetailDescribes.setVisibility(View.VISIBLE);
        // A missing description, or the literal "null", gets a placeholder; other text is
        // unescaped by UnicodeUtil.fromUnicode before display.
        if (appDetail.getDescription() == null || appDetail.getDescription().equals("null")) {
            appDetailDescribes.setText("无内容介绍");
        } else {
            appDetailDescribes.setText(UnicodeUtil.fromUnicode(CommonUtils.getString(appDetail.getDescription())));
        }
        appDetailPraiseText.setText(appDetail.getPraiseCount());
        // The download-count view is hidden by init but still kept current. The Long parse
        // requires downLoadCount to be numeric.
        appAppdetailsDownloadCount.setText(CommonUtils.getDownlaodSize(Long.valueOf(downLoadCount)));
        String fomatsize;
        // A missing packet size is passed on as null, and CommonUtils.getFileSize handles it;
        // otherwise the size string is parsed as a long.
        if (appDetail.getPacketSize() == null) {
            fomatsize = CommonUtils.getFileSize(null);
        } else {
            fomatsize = CommonUtils.getFileSize(Long.valueOf(appDetail.getPacketSize()));
        }
        appDetailSize.setText(fomatsize);
        appDetailCommentCount.setText(appDetail.getCommentCount());
        // Seeded only when present; Integer.valueOf requires a numeric string.
        if (appDetail.getCommentCount() != null)
            commentCount = Integer.valueOf(appDetail.getCommentCount());
        appDetailVersion.setText(appDetail.getVersion());

        // Gallery downloads start before the SD card check below, because
        // startServiceDownloadImage does its own isFull check.
        startServiceDownloadImage(appDetail.getImages());
        /**
         * 请求图片
         */
        if (hasSdcardandWriteable()) {
            // When storage is full this returns before requesting the icon, so the icon view keeps
            // its layout default.
            if (JHExternalStorage.isFull()) {
                BaseToast.getInstance(mContext, "SD卡容量不足,图片加载失败").show();
                return;
            }
            getImageToView(appDetail.getIcon());
        }
    }

    /**
     * 解析应用详情Json数据，请求失败时返回null
     *
     * @param result 应用详情Json字符串
     * @return 应用详情
     */
    private AppPackageDetail buildApplicationDetails(String result) {
        // Starts non-null. On a JSONException the partly filled object is returned, so only
        // IsSuccess false yields null.
        AppPackageDetail appPackageDetail = new AppPackageDetail();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing IsSuccess key throws JSONException, which is caught; an empty detail
            // object is returned.
            if (!jsonObject.getBoolean("IsSuccess")) {
                appPackageDetail = null;
            } else {
                appPackageDetail.setAppPackageName(jsonObject.getString("AppPackageName"));
                appPackageDetail.setAppUpdateTime(transformServerDateToStandardDate(jsonObject.getString("SubTime")));
                appPackageDetail.setAppUrl(jsonObject.getString("AppUrl"));
                appPackageDetail.setCommentCount(jsonObject.getString("CommentCount"));
                String description = jsonObject.getString("Description");
                // Merge examples: AppDescription "A" with Description "B" gives "A\n   B";
                // AppDescription "null" with "B" gives "B"; both "null" gives "".
                String appDescription = jsonObject.getString("AppDescription");
                //应用描述与包描述合并显示
                if (appDescription != null && !"null".equals(appDescription)) {
                    if (!"null".equals(description)) {
                        description = appDescription + "\n   " + description;
                    } else {
                        description = appDescription;
                    }
                }
                if ("null".equals(description)) {
                    description = "";
                }
                appPackageDetail.setDescription(description);
                appPackageDetail.setDeveloper(jsonObject.getString("Developer"));
                appPackageDetail.setIcon(jsonObject.getString("Icon"));
                // The Images value is read as text and parsed by GsonUtil.parseList into a list of
                // URL strings.
                appPackageDetail.setImages(GsonUtil.parseList(jsonObject.getString("Images"), String.class));
                appPackageDetail.setPacketSize(jsonObject.getString("PacketSize"));
                appPackageDetail.setPraiseCount(jsonObject.getString("PraiseCount"));
                appPackageDetail.setVersion(jsonObject.getString("Version"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appPackageDetail;
    }

    /**
     * 获取以及下载的图片
     *
     * @param serverImageUrlList 服务器上图片的集合
     */
    private void startServiceDownloadImage(final List<String> serverImageUrlList) {
        // With no images the tip text is set and the gallery stays empty.
        if (serverImageUrlList.size() <= 0) {
            tip.setGravity(Gravity.CENTER);
            tip.setText("暂无图片");
            tip.setTextColor(Color.GRAY);
        } else {
            FileCache fileCache = new FileCache();
            // When storage is full nothing is downloaded. One null entry per server image is
            // added, so the gallery still shows one item per image.
            if (JHExternalStorage.isFull()) {
                for (int i = 0; i < serverImageUrlList.size(); i++) {
                    galleryLocalImageList.add(null);
                    tip.setVisibility(View.GONE);
                    previewGalleryAdapter.notifyDataSetChanged();
                }
            } else {
                for (int i = 0; i < serverImageUrlList.size(); i++) {
                    final String serverUrl = serverImageUrlList.get(i);
                    // FileCache derives the local path from the URL under its IMAGE category.
                    String saveLocation = fileCache.getLocalFileAbsoluteName(serverUrl, FileCache.FileEnum.IMAGE);//构造本地地址
                    // Each URL gets its own download; callbacks arrive independently and append to
                    // the shared list.
                    DownloadService.getInstance().executeDownloadTask(serverUrl, saveLocation, new DownloadListener() {
                        @Override
                        public void success(String srcUrl, String saveLocation) {
                            //图片处理

                            String s = CommonImageFactory.compressPic(400, 800, saveLocation, mContext);
                            // Stores the path returned by CommonImageFactory.compressPic, not the
                            // raw download location.
                            galleryLocalImageList.add(s);

                            // The gallery refreshes only when the list size equals the number of
                            // server URLs. With three URLs, the first two callbacks only append,
                            // and the third hides the tip and refreshes.
                            if (galleryLocalImageList.size() == serverImageUrlList.size()) {
                                tip.setVisibility(View.GONE);
                                previewGalleryAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void setDownloadedSize(float downloadedSize) {

                        }

                        @Override
                        public void setDownAllSize(float downLoadAllSize) {

                        }

                        @Override
                        public void failed(String srcUrl, Exception e) {
                            //UI改变
                            galleryLocalImageList.add(null);
                            if (galleryLocalImageList.size() == serverImageUrlList.size()) {
                                tip.setVisibility(View.GONE);
                                previewGalleryAdapter.notifyDataSetChanged();

                            }
                        }

                    });
                }
            }
        }
    }

    /**
     * 用户添加应用评论
     */
    private void uploadAppCommen() {
        BaseActivityTask uploadAppCommentTask = new BaseActivityTask(this, "正在提交评论信息...") {
            @Override
            public void doTask() throws JHException {
                CommentAppPackage commentAppPackage = new CommentAppPackage();
                commentAppPackage.setAppId(appId);
                commentAppPackage.setAppPackageId(packageId);
                // Defaults for an anonymous comment: no user id and an empty commenter name; both
                // are replaced when a user is logged in.
                commentAppPackage.setUserId(null);
                commentAppPackage.setCommenter("");
                if (ILoginService.getIntance().isUserLogin()) {
                    commentAppPackage.setUserId(ContextDTO.getUserId());
                    commentAppPackage.setCommenter(ContextDTO.getUserName());
                }
                // The edit text is sent as typed, untrimmed; the trim in checkCommentContent only
                // decides whether to send.
                commentAppPackage.setDescription(appCommentText.getText().toString());
                // HeaderIcon is sent as the literal text "null".
                commentAppPackage.setHeaderIcon("null");
                CommentAppPackageDTO commentAppPackageDTO = new CommentAppPackageDTO();
                // The comment is wrapped in a DTO and serialised by GsonUtil.format as the request
                // body.
                commentAppPackageDTO.setCommentDTO(commentAppPackage);

                try {
                    JHHttpClient client = ContextDTO.getWebClient();
                    client.setConnectTimeout(30000);
                    client.setReadTimeout(90000);
                    // The response body is not inspected; success is decided by the task
                    // completing without an exception.
                    client.request(APP_UPLOAD_COMMENT_SERVER_URL, GsonUtil.format(commentAppPackageDTO));
                } catch (ContextDTO.UnInitiateException e) {
                    fail(e.toString());
                    e.printStackTrace();
                }
            }

            public void setCancle(boolean isCancleable) {
                super.setCancle(false);
            }

            @Override
            public void success() {
                super.success();
                // Re-enables the button that checkCommentContent disabled.
                appCommentButton.setClickable(true);
                commentCount++;
                // Shows the new comment at the top at once instead of reloading the page. The
                // commenter is left unset when no user is logged in, and the date uses the same
                // MM-dd form as current-year server comments.
                AppComment appCommentBean = new AppComment();
                if (ILoginService.getIntance().isUserLogin()) {
                    appCommentBean.setCommenter(ContextDTO.getUserName());
                }
                appCommentBean.setDescription(appCommentText.getText().toString());
                appCommentBean.setSubTime(new SimpleDateFormat("MM-dd").format(new Date()));
                appComments.add(0, appCommentBean);
                applicationDetailsCommentListAdapter.notifyDataSetChanged();
                appDetailCommentCount.setText(String.valueOf(commentCount));
                // Cleared only after the bean has copied the text.
                appCommentText.setText("");
                BaseToast.getInstance(mContext, "成功提交评论").show();
            }

            ;

            public void fail(String errorMessage) {
                super.fail(errorMessage);
                // Re-enables the button so the user can retry.
                appCommentButton.setClickable(true);
                BaseToast.getInstance(mContext, "提交评论信息失败，请重试").show();
            }

            ;
        };
        excuteTask(uploadAppCommentTask);
    }

    /**
     * 启动后台下载服务
     *
     * @param srcUrl 服务器应用URL
     */
    private void startServiceTOdownloadApp(String srcUrl) {
        // Counts the click when the download starts, not when it finishes: "41" becomes "42". The
        // new count is shown, stored under appPackageName, and reported to the server.
        downLoadCount = String.valueOf((Long.valueOf(downLoadCount).longValue() + 1));
        appAppdetailsDownloadCount.setText(CommonUtils.getDownlaodSize(Long.valueOf(downLoadCount)));
        configDao.setDownloadCount(appPackageName, downLoadCount);
        addDownloadCount(packageId);
        FileCache fileCache = new FileCache();
        // The package is saved under FileCache's TEMP category, at a path derived from its URL.
        String localFilePath = fileCache.getLocalFileAbsoluteName(srcUrl, FileCache.FileEnum.TEMP);

        //后台消息处理
        BaseToast.getInstance(AppSystem.getInstance().getContext(), "开始下载").show();

        DownloadService.getInstance().executeDownloadTask(srcUrl, localFilePath, new DownloadListener() {
            @Override
            public void success(String srcUrl, String saveLocation) {
                //后台消息处理
                showNotification(new File(saveLocation));
            }

            @Override
            public void setDownloadedSize(float downloadedSize) {

            }

            @Override
            public void setDownAllSize(float downLoadAllSize) {

            }

            @Override
            public void failed(String srcUrl, Exception e) {
                // Toasts through the application context, so it works even if the screen has been
                // closed.
                BaseToast.getInstance(AppSystem.getInstance().getContext(), "应用下载失败").show();
            }
        });
    }

    /**
     * 获取应用图标
     *
     * @param serverUrl
     */
    private void getImageToView(String serverUrl) {
        // A null, empty or literal "null" URL shows the failure icon without downloading.
        if (serverUrl == null || serverUrl.length() <= 0 || serverUrl.equals("null")) {
            appDetailIcon.setImageResource(R.drawable.app_icon_fail);
        } else {

            FileCache fileCache = new FileCache();
            String saveLocation = fileCache.getLocalFileAbsoluteName(serverUrl, FileCache.FileEnum.TEMP);

            // ".jpg" is appended to the cache path; the success callback decodes from the location
            // it receives.
            DownloadService.getInstance().executeDownloadTask(serverUrl, saveLocation + ".jpg", new DownloadListener() {
                @Override
                public void success(String srcUrl, String saveLocation) {
                    //处理图标
                    File file = new File(saveLocation);
                    // A missing file or an undecodable image both fall back to the failure icon.
                    if (file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(saveLocation);
                        if (bitmap == null) {
                            appDetailIcon.setImageResource(R.drawable.app_icon_fail);
                        } else {
                            appDetailIcon.setImageBitmap(CommonUtils.toRoundCorner(bitmap, 15));
                            // The decoded bitmap is recycled after the toRoundCorner result has
                            // been set on the icon view.
                            bitmap.recycle();
                        }
                    } else {
                        appDetailIcon.setImageResource(R.drawable.app_icon_fail);
                    }
                }

                @Override
                public void setDownloadedSize(float downloadedSize) {

                }

                @Override
                public void setDownAllSize(float downLoadAllSize) {

                }

                @Override
                public void failed(String srcUrl, Exception e) {
                    //处理图标
                    appDetailIcon.setImageResource(R.drawable.app_icon_fail);
                }
            });
        }
    }

    /**
     * 显示通知栏信息
     *
     * @param file
     */
    private void showNotification(File file) {
        NotificationManager nm = (NotificationManager) AppSystem.getInstance().getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The standard APK MIME type makes the notification's view intent open the package
        // installer for this file.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        PendingIntent pendingIntent = PendingIntent.getActivity(AppSystem.getInstance().getContext(), 1, intent,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification noti = new Notification();
        noti.icon = AppSystem.getInstance().getContext().getApplicationInfo().icon;
        noti.tickerText = "下载完毕";
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        noti.defaults = Notification.DEFAULT_SOUND;
        noti.setLatestEventInfo(AppSystem.getInstance().getContext(), "下载完毕", "点击安装", pendingIntent);
        // An int cannot exceed Integer.MAX_VALUE, so this resets only at the maximum; the
        // increment then gives 1, keeping ids in 1..MAX_VALUE.
        if (appNotifyId >= Integer.MAX_VALUE) {
            appNotifyId = 0;
        }
        appNotifyId++;
        nm.notify(appNotifyId, noti);
    }


    /**
     * 判断评论是否符合规则
     */
    private void checkCommentContent() {
        // Whitespace-only input counts as empty and is rejected with a toast.
        if (appCommentText.getText().toString().trim().length() == 0) {//未输入评论
            BaseToast.getInstance(mContext, "请输入评论内容").show();
        } else {//如果已经输入评论
            // Disabled until the upload's success or fail re-enables it, which blocks duplicate
            // submissions.
            appCommentButton.setClickable(false);
            uploadAppCommen();
        }
    }

    /**
     * 获取评论信息
     */
    public void loadAppComment(final String prompt) {

        // mContext is this activity, set in onCreate. A null prompt marks the initial load, and
        // the prompt also decides whether an empty page shows a toast.
        BaseActivityTask appCommenTask = new BaseActivityTask((BaseActivity) mContext, prompt) {

            private String resultData;

            public void doTask() throws JHException {
                GetAppPackeageDTO getappPackeageDTO = new GetAppPackeageDTO();
                getappPackeageDTO.setAppPackageId(packageId);
                // pageNumber is read here, when the task runs, so the footer's increment is
                // included.
                getappPackeageDTO.setPageNumber(pageNumber);
                getappPackeageDTO.setPageSize(pageSize);
                try {
                    JHHttpClient client = ContextDTO.getWebClient();
                    client.setConnectTimeout(30000);
                    client.setReadTimeout(90000);
                    resultData = client.request(COMMENT_SERVER_URL, GsonUtil.format(getappPackeageDTO));
                } catch (ContextDTO.UnInitiateException e) {
                    fail(e.toString());
                }
            }

            @Override
            public void prepareTask(Void... params) {
                super.prepareTask(params);
                // Stops a touch outside the progress dialog from dismissing it while comments
                // load.
                ProgressDialog progressDialog = ApplicationDetailsActivity.this.getProgressDialog();
                if (progressDialog != null) {
                    progressDialog.setCanceledOnTouchOutside(false);
                }

            }

            public void setCancle(boolean isCancleable) {
                // Always non-cancellable, whatever is passed.
                super.setCancle(false);
            }

            ;

            public void fail(String errorMessage) {
                super.fail(errorMessage);
                BaseToast.getInstance(AppSystem.getInstance().getContext(), "获取评论信息失败").show();
            }

            ;

            public void success() {
                super.success();
                // An exact "[]" response with a prompt means the user asked for more and none
                // exist. On the initial load an empty array is parsed and adds nothing.
                if (prompt != null && resultData.equals("[]")) {
                    BaseToast.getInstance(AppSystem.getInstance().getContext(), "没有更多评论").show();
                } else {
                    // Appends the page to the end of appComments, after any comments already
                    // shown.
                    analyzeJsonToBean(resultData);
                    applicationDetailsCommentListAdapter.notifyDataSetChanged();
                }
            };
        };
        excuteTask(appCommenTask);
    }

    /**
     * 分析评论Json数据并添加到列表中
     *
     * @param result
     */
    private void analyzeJsonToBean(String result) {
        // A null response adds nothing.
        if (result != null) {
            JSONArray array = null;
            try {
                // Expects a top-level JSON array of objects with SubTime, Commenter and
                // Description. If parsing fails partway, entries already appended stay in the
                // list.
                array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp = (JSONObject) array.get(i);
                    AppComment appComment = new AppComment();
                    appComment.setSubTime(transformDateToNormal(temp.getString("SubTime")));
                    appComment.setCommenter(temp.getString("Commenter"));
                    appComment.setDescription(temp.getString("Description"));
                    appComments.add(appComment);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //应用详情预览图
        Intent intent = new Intent(this, ApplicationDetailsPreviewActivity.class);
        // Passes the whole list, including null entries, and the clicked position is an index into
        // that same list.
        intent.putStringArrayListExtra("images", (ArrayList) galleryLocalImageList);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * 将服务器上/Date(毫秒数+时区)/格式的时间字符串转为yyyy-MM-dd的字符串
     *
     * @param serverDate
     * @return
     */
    public static String transformServerDateToStandardDate(String serverDate) {
        // Takes the milliseconds between "(" and "+", so "/Date(86400000+0800)/" yields
        // "86400000". The offset is ignored and the device time zone is used. The string must
        // contain "(" before a "+".
        String timestamp = serverDate.substring(serverDate.indexOf("(") + 1, serverDate.indexOf("+"));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(Long.valueOf(timestamp));
        return dateFormat.format(date);
    }

    /**
     * 将评论时间进行格式化处理
     *
     * @param serverDate
     * @return
     */
    private String transformDateToNormal(String serverDate) {
        // Uses the same extraction as transformServerDateToStandardDate.
        String timestemp = serverDate.substring(serverDate.indexOf("(") + 1, serverDate.indexOf("+"));
        SimpleDateFormat dateFormat = null;

        Date date = new Date(Long.valueOf(timestemp));

        // Comments from the current calendar year show only month and day; older ones include the
        // year.
        if (date.getYear() == new Date().getYear()) {
            dateFormat = new SimpleDateFormat("MM-dd");
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }


        return dateFormat.format(date);
    }

    /**
     * 重复下载时弹出提示框，用户选择重复下载或终止下载
     *
     * @param appUrl 服务器应用url
     */
    private void showCancelDialog(final String appUrl) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle("下载提示");
        dialog.setMessage("任务已经存在，是否重复下载？");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming starts another download of the same URL, which also raises the
                // download count again.
                startServiceTOdownloadApp(appUrl);
            }
        });

        // A null listener only dismisses the dialog.
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    /**
     * 增加服务器端用户点击应用下载次数及应用下载量
     *
     * @param appPackageId 应用包id
     */
    private void addDownloadCount(final String appPackageId) {
        // Fire-and-forget background request; nothing reads its result or reports its errors to
        // the UI.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String reqInfo;
                String serviceUrl = "http://cbc.appstore.example/AppManagerBP.svc/DownLoadApp";
                //判断是否是登陆用户
                String userId = ILoginService.getIntance().getLoginUserId();
                // A logged-in user's id is sent; otherwise a fixed userId string is sent in its
                // place.
                if (userId != null && !userId.equals("")) {
                    reqInfo = "{\"appPackageId\":" + GsonUtil.format(appPackageId) + ",\"userId\":" + GsonUtil.format(userId) + "}";
                } else
                    reqInfo = "{\"appPackageId\":" + GsonUtil.format(appPackageId) + ",\"userId\":\"C623206B-FF25-4A24-980F-1E78EEEF419A\"}";

                try {
                    // Network is checked again in the background, and without a connection nothing
                    // is sent.
                    if (NetStatus.hasNet(mContext)) {
                        JHHttpClient client = ContextDTO.getWebClient();
                        client.setConnectTimeout(30000);
                        client.setReadTimeout(90000);
                        client.request(serviceUrl, reqInfo);
                    }
                } catch (ContextDTO.UnInitiateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        // Clears comment data and detaches the gallery adapter before releasing the gallery's
        // resources, then lets the base class finish.
        appComments.clear();
        if (gallery != null) {
            gallery.setAdapter(null);
            CommonUtils.releaseResources(gallery);
        }
        super.onDestroy();
    }

    /**
     * 判断sd卡是否存在并且可写
     *
     * @return
     */
    public boolean hasSdcardandWriteable() {
        // Returns true only when external storage is visible and writable; each failure shows a
        // toast naming the reason.
        if (JHExternalStorage.isVisible()) {
            if (!JHExternalStorage.canWrite()) {
                BaseToast.getInstance(mContext, "SD卡不可写").show();
                return false;
            }
        } else {
            BaseToast.getInstance(mContext, "SD卡不存在").show();
            return false;
        }
        return true;
    }

    /**
     * Posts one praise in the background and shows the server's reply as the new praise text.
     */
    class UploadPraiseTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String reqInfo;
            String serviceUrl = APP_PRAISE_SERVER_URL;
            // packageId is sent under the key appId.
            reqInfo = "{\"appId\":" + GsonUtil.format(packageId) + "}";
            JHHttpClient client = null;
            try {
                client = ContextDTO.getWebClient();

            } catch (ContextDTO.UnInitiateException e) {
                e.printStackTrace();
            }
            client.setConnectTimeout(30000);
            client.setReadTimeout(90000);
            String result = client.request(serviceUrl, reqInfo);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Records the praise locally whatever the reply says, so later clicks show "您已经赞过一次了".
            configDao.setAppPraiseCount(packageId, 1);
            // The raw response body is shown directly as the praise count.
            appDetailPraiseText.setText(result);
            // Re-enables the praise view that the click handler disabled.
            appDetailPraise.setClickable(true);
            BaseToast.getInstance(mContext, "成功赞一次").show();
        }
    }
}
