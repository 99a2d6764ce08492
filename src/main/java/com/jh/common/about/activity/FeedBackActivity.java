package com.jh.common.about.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.about.listener.SelectImageViewAdapter;
import com.jh.common.about.service.AboutService;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.exception.POAException;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.test.R;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.common.utils.CommonImageFactory;
import com.jh.exception.JHException;
import com.jh.net.NetStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用户反馈
 */
public class FeedBackActivity extends BaseCollectActivity implements View.OnClickListener {

    private Context context;
    private Button sendButton;
    private LinearLayout llImg1, llImg2;
    private ProgressDialog progress;

    private SelectImageViewAdapter iamgeViewAdapter;

    private FeedHandle feedHandle;

    private final int feedBackContentUpLimit = 300;
    private static final int _0X1009 = 4105;
    private int normalColor;

    private LayoutInflater inflater;
    private EditText feedbackEdit; // 反馈内容编辑框

    private static List<String> tempFilePaths = new ArrayList<String>();// 临时图片文件地址列表（针对三星手机）
    private static String tempfilePath; // 临时地址（针对三星手机）

    private List<String> serverImageList; // 服务器图片地址
    private static int imageLayoutWidth = 0; // 图片添加容器宽度

    private boolean deletePic = true; // 上传成功后是否删除本地图片
    private Bitmap imageBitmap; // 记录Bitmap，最后全部回收

    private final AtomicInteger pendingCompress = new AtomicInteger(0); // 未完成的压缩数量
    private List<String> imageUrlList;//本地图片地址列表

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_about_feedback_content);
        context = this;
        inflater = LayoutInflater.from(context);
        feedHandle = new FeedHandle();

        /** 返回按钮 **/
        Button backButton = (Button) findViewById(R.id.common_feedback_return);
        backButton.setOnClickListener(this);
        /** 发送按钮 **/
        sendButton = (Button) findViewById(R.id.common_feedback_send);
        normalColor = sendButton.getCurrentTextColor(); // 记录颜色，判断按钮是否可点击
        sendButton.setOnClickListener(this);
        /** 照相添加图片按钮 **/
        ImageButton uploadImage = (ImageButton) findViewById(R.id.common_feedback_showimage_button);
        uploadImage.setOnClickListener(this);

        /** 图片集合容器 **/
        llImg1 = (LinearLayout) findViewById(R.id.common_ll_feedback_img1);
        llImg2 = (LinearLayout) findViewById(R.id.common_ll_feedback_img2);

        /** 反馈内容编辑框 **/
        feedbackEdit = (EditText) findViewById(R.id.common_feedback_show_edit);
        // 光标设置在第一位，修改反馈内容界面的光标也需要在第一位
        feedbackEdit.setSelection(0);
        // 对反馈内容进行监听，限制300字输入
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString().trim();
                setSendButtonStatus();
                if (str.length() > feedBackContentUpLimit) {
                    // 删除字符
                    feedbackEdit.setText(str.substring(0, feedBackContentUpLimit));
                    Selection.setSelection(feedbackEdit.getText(), feedBackContentUpLimit);
                    BaseToast.getInstance(context, "反馈内容字数上限为" + feedBackContentUpLimit + "!").show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                feedbackEdit.setFocusable(true);
            }
        });
        setSendButtonStatus();
        /** 照相上传添加图片初始化 **/
        iamgeViewAdapter = SelectImageViewAdapter.getInstance();
        iamgeViewAdapter.setActivity(this);
        // 初始化界面时判断临时缓存图片（#I535, GT-S5830）
        if (isSanxing()) {
            if (tempfilePath != null) {
                tempFilePaths.add(tempfilePath);
                for (String filePath : tempFilePaths) {
                    setUIPic(filePath);
                }
                setSendButtonStatus();
                tempfilePath = null;
            }
        }

    }

    @Override
    public void init() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.common_feedback_return) {
            finish();
        }
        if (view.getId() == R.id.common_feedback_send) {// 发送反馈单
            if (NetStatus.hasNet(context)) {
                // 判断是否登录
                if (ILoginService.getIntance().isUserLogin()) {
                    // 检查提交信息后上传图片信息
                    checkSendInfoThenUpload();
                }else {
                    startActivityForResult(new Intent(this, LoginActivity.class), _0X1009);
                }
            } else {
                BaseToast.getInstance(context, "无网络，请检查您的网络连接").show();
            }

        }

        if (view.getId() == R.id.common_feedback_showimage_button) {// 选择图片按钮
            showPictureSelectView();
        }

    }

    /**
     * 显示选择图片的对话框，最多6张图片
     */
    public void showPictureSelectView() {
        imageLayoutWidth = llImg1.getWidth();
        if (llImg2.getChildCount() == 3 && llImg1.getChildCount() == 3) {
            BaseToast.getInstance(this, "最多只能上传6张图片").show();
        } else {
            iamgeViewAdapter.createSelectImageDialogView();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {// resultCode发送来的判断请求是否成功的标识
            try {
                String filePath = SelectImageViewAdapter.getInstance().getFilePath(requestCode, data);
                filePath = CommonImageFactory.compressPic(1, 1, filePath, context);
                // 三星使用，判断缓存图片不存入三星缓存；
                if (isSanxing()) {
                    if (filePath != null) {
                        if (SelectImageViewAdapter.isCamera()) {
                            tempfilePath = filePath;
                        } else {
                            tempFilePaths.add(filePath);
                        }
                    }
                }
                if (filePath != null) {
                    setUIPic(filePath);
                }
                setSendButtonStatus();
            } catch (POAException e) {
                e.printStackTrace();
            }
        }

        /** 未登录处理 **/
        if (requestCode == _0X1009 && resultCode == 2000) {
            checkSendInfoThenUpload();
        }
    }

    /**
     * 检查提交信息然后上传
     */
    private void checkSendInfoThenUpload() {

        final String feedBackContent = feedbackEdit.getText().toString().trim();
        if (TextUtils.isEmpty(feedBackContent) && llImg1.getChildCount() == 0 && llImg2.getChildCount() == 0) {
            Toast.makeText(FeedBackActivity.this, "不能为空 !", Toast.LENGTH_SHORT).show();
        } else {
            if (llImg1.getChildCount() == 0 && llImg2.getChildCount() == 0) {// 无图片,直接发送文字信息

                BaseActivityTask uploadDescriptionTask = new BaseActivityTask(FeedBackActivity.this,
                        getString(R.string.uploading)) {

                    @Override
                    public void doTask() throws JHException {
                        AboutService service = new AboutService();
                        service.setUserFeed(feedBackContent);
                    }

                    @Override
                    public void fail(String msg) {
                        super.fail(msg);
                        BaseToast.getInstance(context, getString(R.string.upload_failed)).show();
                    }

                    @Override
                    public void success() {
                        super.success();
                        feedbackEdit.setText("");
                        String msg = getString(R.string.upload_success_3q_back);
                        BaseToast.getInstance(context, msg).show();
                    }
                };
                excuteTask(uploadDescriptionTask);
            } else {
                /** 有图片，等待异步压缩完成后上传 **/
                createProgressDialog();
                queryLoad();

            }
        }
    }

    /**
     * 查询图片是否都压缩完成
     */
    private void queryLoad() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean ff = true;
                while (ff) {

                    if (pendingCompress.get() == 0) {
                        feedHandle.sendEmptyMessage(0);
                        ff = false;
                    }

                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.start();

    }

    /**
     * 开始上传
     */
    private void uploading() {

        serverImageList = new ArrayList<String>();// 初始化服务图片集合
        imageUrlList=new ArrayList<String>();
        //封装本地图片集合
        for (int i = 0; i < llImg1.getChildCount(); i++) {
            String url = (String) llImg1.getChildAt(i).getTag();
            imageUrlList.add(url);
        }
        for (int i = 0; i < llImg2.getChildCount(); i++) {
            String url = (String) llImg2.getChildAt(i).getTag();
            imageUrlList.add(url);// 获取图片路径
        }
        for (String path : imageUrlList) {
            upLoadPic(path, deletePic);//遍历上传
        }
    }

    /**
     * 添加图片
     */
    private void setUIPic(String filePath) {

        if (!CommonUtils.isFileExists(filePath)) {
            BaseToast.getInstance(context, "获取图片失败").show();

        } else {
            final RelativeLayout oneImageLayout = (RelativeLayout) inflater.inflate(
                    R.layout.common_about_show_feedback, null);
            oneImageLayout.setTag(R.id.tag_file_path, filePath);
            // 图片删除按钮
            oneImageLayout.findViewById(R.id.common_about_feedback_delete).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((LinearLayout) oneImageLayout.getParent()).removeView(oneImageLayout);
                            // 三星处理缓存图片
                            if (isSanxing()) {
                                tempFilePaths.remove(oneImageLayout.getTag(R.id.tag_file_path));
                            }
                            setSendButtonStatus();
                        }
                    });

            // 获取图片并添加到容器内
            ImageView iv = (ImageView) oneImageLayout.findViewById(R.id.common_about_iv_feedback);
            Bitmap bitmap = CommonUtils.zoomImage(BitmapFactory.decodeFile(filePath), dip2px(65), dip2px(65));
            imageBitmap = CommonUtils.toRoundCorner(bitmap, 10);
            iv.setImageBitmap(imageBitmap);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            asynCompress(filePath, oneImageLayout);//异步执行压缩
            int width_;
            if (imageLayoutWidth != 0 && llImg1.getWidth() == 0) {
                width_ = imageLayoutWidth - dip2px(10);
            } else {
                width_ = llImg1.getWidth() - dip2px(10);
            }

            if (llImg1.getChildCount() < 3) {
                llImg1.addView(oneImageLayout, new ViewGroup.LayoutParams(width_ / 3, width_ / 3));
            } else {
                llImg2.addView(oneImageLayout, new ViewGroup.LayoutParams(width_ / 3, width_ / 3));
            }
        }
    }

    /**
     * 异步压缩
     *
     * @param path
     * @param view
     */
    private void asynCompress(final String path, final View view) {
        pendingCompress.incrementAndGet();
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    view.setTag(CommonImageFactory.compressPic(path, false));
                } finally {
                    pendingCompress.decrementAndGet();
                }
            }
        }.start();

    }

    /**
     * dip转换px
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 上传图片
     *
     * @param filePath
     */
    private void upLoadPic(String filePath, final boolean deleteLocalPic) {
        if (!TextUtils.isEmpty(filePath)) {
            // 获取图片名称
            String namePic = filePath.substring(filePath.lastIndexOf("/") + 1);
            UpLoadService.getInstance().executeUploadTask(filePath, namePic, new UploadListener() {

                @Override
                public void setUpAllSize(float allSize) {
                }

                @Override
                public void setUploadedSize(float uploadedSize) {
                }

                @Override
                public void success(String picPath, String path) {
                    serverImageList.add(path);// 获取路径
                    // 全部上传成功后
                    if (serverImageList.size() == llImg1.getChildCount() + llImg2.getChildCount()) {
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... voids) {
                                String uploadUrl = "";
                                for (String url : serverImageList) {
                                    uploadUrl += url + "-";
                                }

                                AboutService service = new AboutService();
                                service.setUserFeed(feedbackEdit.getText().toString().trim()
                                        + uploadUrl.substring(0, uploadUrl.lastIndexOf("-")));
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void v) {
                                super.onPostExecute(v);
                                feedbackEdit.setText("");// 清空编辑框
                                llImg1.removeAllViews();
                                llImg2.removeAllViews();
                                progress.dismiss();
                                if (serverImageList != null) {
                                    serverImageList = null;
                                }
                                if (imageUrlList != null) {
                                    imageUrlList = null;
                                }
                                setSendButtonStatus();
                                BaseToast.getInstance(context, getString(R.string.upload_success_3q_back)).show();
                                tempFilePaths.clear();

                            }
                        }.execute();

                    }
                }

                @Override
                public void failed(String picPath, Exception e) {
                    progress.dismiss();
                    stopService(new Intent(context, UpLoadService.class));// 关闭服务
                    BaseToast.getInstance(context, getString(R.string.upload_failed)).show();
                }
            });
        } else {
            progress.dismiss();
            BaseToast.getInstance(context, "发送失败").show();
        }

    }

    /**
     * 设置是否删除本地图片（照相，图库上传的都是本地图）
     */
    public void setDeletePic(boolean deletePic) {
        this.deletePic = deletePic;
    }

    /**
     * 设置发送按钮状态
     */
    private void setSendButtonStatus() {
        if (feedbackEdit.getText().toString().trim().length() > 0 || llImg1.getChildCount() > 0) {
            sendButton.setEnabled(true);
            sendButton.setTextColor(normalColor);
        } else {
            sendButton.setEnabled(false);
            sendButton.setTextColor(Color.GRAY);
        }
    }

    /**
     * 创建对话框
     */
    public void createProgressDialog() {

        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIcon(null);
        progress.setMessage(getString(R.string.uploading));
        progress.setIndeterminate(false);
        progress.setMax(100);
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(false);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 压缩完成前取消时上传列表尚未创建
                if (imageUrlList == null) {
                    return;
                }
                for (String path : imageUrlList) {
                    UpLoadService.getInstance().stopUpload(path);
                }
            }
        });
        progress.show();
    }

    /**
     * 针对三星手机处理
     */
    private boolean isSanxing() {
        return Build.MODEL.contains("SCH-I535") || Build.MODEL.contains("GT-S5830") ||
                Build.MANUFACTURER.startsWith("samsung");
    }


    @Override
    protected void onDestroy() {
        stopService(new Intent(context, UpLoadService.class));// 关闭服务
        CommonUtils.releaseResources(llImg1);
        CommonUtils.releaseResources(llImg2);
        CommonUtils.releaseResources(feedbackEdit);
        CommonUtils.recycleBitmap(imageBitmap);
        if (!SelectImageViewAdapter.isCamera()) {
            tempFilePaths.clear();
        }
        if (serverImageList != null) {
            serverImageList.clear();
        }
        if (imageUrlList != null) {
            imageUrlList.clear();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    class FeedHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (pendingCompress.get() == 0) {
                        uploading();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
