package com.jh.common.about.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.about.service.AboutService;
import com.jh.common.app.application.AppSystem;
import com.jh.common.test.R;
import com.jh.net.NetStatus;

import java.io.InputStream;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class ShareToOthersView extends CommonView {
    /**
     * Kept for the failure toast shown after the background task.
     */
    private Context context;
    private TextView aboutName;
    private ImageView rightImageView;
    private ProgressBar progressBar;

    public ShareToOthersView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ShareToOthersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ShareToOthersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    @Override
    public void initView() {
        LayoutInflater inflaters = LayoutInflater.from(getContexts());
        View view = inflaters.inflate(R.layout.common_about_layout_child_items,
                this, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        aboutName = (TextView) view.findViewById(R.id.textview_about_name);
        rightImageView = (ImageView) view
                .findViewById(R.id.iamgeview_jiantou);
        progressBar = (ProgressBar) view.findViewById(R.id.market_progress);
    }

    /**
     * Applies the drawable id and title held by CommonView; a zero id or a null title leaves the
     * layout's own values.
     */
    public void setResourcesContent() {
        if (getDrawIds() != 0) {
            rightImageView.setImageResource(getDrawIds());
        }
        if (getTitles() != null) {
            aboutName.setText(getTitles());
        }
    }

    public void setTextSize(float textsize) {
        aboutName.setTextSize(textsize);
    }

    public void setTextColor(int selectColor) {
        aboutName.setTextColor(selectColor);
    }

    /**
     * Public so the owner can attach it; nothing here registers it on this view.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {

        // Starts at 1, so the first click always passes the 500 ms check because the current time
        // is far larger.
        long lastTime = 1;

        @Override
        public void onClick(View v) {
            // A click runs only if more than 500 ms passed since the last click. lastTime is
            // updated after every click, including ignored ones. Taps at t, t+300 and t+600 run
            // only once, because each later tap is 300 ms after the previous one.
            if (lastTime > 0 && System.currentTimeMillis() - lastTime > 500) {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        String text = null;
                        // The server is asked only when a network is reported. The request carries
                        // only the app id.
                        if (NetStatus.hasNet((AppSystem.getInstance().getContext()))) {
                            AboutService aboutServer = new AboutService();
                            ShareReq reqInfo = new ShareReq();
                            reqInfo.setAppId(AppSystem.getInstance().getAppId());
                            text = aboutServer.getShareContent(null, reqInfo);
                            if (!TextUtils.isEmpty(text)) {
                                text = text.replaceAll("\\\\/", "/");
                            }
                        }
                        // An empty or missing server reply, including the no-network case, falls
                        // back to the bundled asset text.
                        if (TextUtils.isEmpty(text)) {
                            text = getContentFromAssects();
                        }
                        return text;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        // The progress bar is hidden whether the share succeeds or fails.
                        progressBar.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(result)) {
                            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            String content;
                            String url;
                            if (result.indexOf("http://") > -1) {
                                if (result.indexOf("\"") == 0) {
                                    content = result.substring(1, Math.max(1, result.lastIndexOf("http://") - 1));
                                } else {
                                    content = result.substring(0, Math.max(0, result.lastIndexOf("http://") - 1));
                                }
                                if (result.lastIndexOf("\"") == (result.length() - 1)) {
                                    url = result.substring(result.lastIndexOf("http://"), result.length() - 1);
                                } else {
                                    url = result.substring(result.lastIndexOf("http://"));
                                }
                            } else {
                                // With no link in the text, the whole text is the message and the
                                // URL comes from the shareUrl asset entry.
                                content = result;
                                url = AppSystem.getInstance().readXMLFromAssets("shareAppId.xml",
                                        "shareUrl");
                            }
                            // The dialog gets the fixed title "分享给朋友" and no image.
                            ShareToOthers.getInstance().setShareContent(
                                    getContexts(), url,
                                    content, "分享给朋友", null);
                        }

                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Runs on the UI thread before the background work starts.
                        progressBar.setVisibility(View.VISIBLE);
                    }

                }.execute();
            }
            lastTime = System.currentTimeMillis();
        }
    };

    /**
     * 如果网络资源首先没有获取内容，就从本地获取分享的内容
     */
    private String getContentFromAssects() {
        // Only en_US, zh_CN and zh_TW have their own folder; any other locale reads en/US. For
        // example, fr_FR falls back to en/US/sharecontent.txt. The file is read in one call sized
        // by available() and decoded as UTF-8. Any exception is printed and an empty string
        // returned, which the caller treats as a failure.
        String strContent = "";
        String language = Locale.getDefault().getLanguage();
        String county = Locale.getDefault().getCountry();
        String path = "";
        if ((language.equals("en") && county.equals("US"))
                || (language.equals("zh") && county.equals("CN"))
                || (language.equals("zh") && county.equals("TW"))) {
            path = Locale.getDefault().getLanguage() + "/"
                    + Locale.getDefault().getCountry() + "/sharecontent.txt";
        } else {
            path = "en/US/sharecontent.txt";
        }
        try {
            InputStream in = getResources().getAssets().open(path);
            int lenght = in.available();// 获取文件的字节数
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            strContent = EncodingUtils.getString(buffer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strContent;
    }

}
