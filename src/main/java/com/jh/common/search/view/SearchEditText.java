/*
 * Starts voice input from a BaseActivity, or offers to download and install a recognizer when none
 * is installed. startSoundSearch asks the PackageManager for activities handling
 * ACTION_RECOGNIZE_SPEECH. If one exists, it launches it with SEARCH_RESULT, the code
 * SearchEditTextActivity.onActivityResult accepts; otherwise it shows a confirm dialog. Confirming
 * calls showDownLoadSearch, which shows a progress dialog, downloads downSoundHttpUrl to a temp
 * file through DownloadService and installs the APK on success. Any dismissal of the progress
 * dialog stops the download for that URL.
 */
package com.jh.common.search.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseToast;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.search.activty.SearchEditTextActivity;
import com.jh.common.test.R;
import com.jh.common.utils.DialogUitls;

import java.io.File;
import java.util.List;

/**
 * 获取语音识别的值
 * 
 * 功能描述 
 *   getInstance:获取本类的实例</br> 
 *   setDownSoundHttpUrl:设置下载语音app的地址
 * 
 * SearchEditText.java
 */
public class SearchEditText {

    private BaseActivity context;
    private static SearchEditText searchText; // 本类的单例
    private String downSoundHttpUrl = "http://fileserver.example/BaseApp.FileServer.UI/FileManage/GetFile?fileURL=29e54e46-3e17-4ca4-8f03-db71fb8f965d%5c72%5c0e2120a8-7c8f-408b-938e-3d1c9ea2d1d1_google_voice_search.apk";

    /**
     * Shared by the cancel button and the download listener so each can dismiss it; its dismiss
     * listener stops the download.
     */
    private Dialog processDialog; 

    /**
     * 默认构造函数
     */
    private SearchEditText(BaseActivity context) {
        this.context = context;
    }

    /**
     * 获取语音识别功能的实例
     * 
     * @param context
     * @return
     */
    public static SearchEditText getInstance(BaseActivity context) {
        // Returns the stored instance when one is set, otherwise a new instance bound to the given
        // activity.
        if (searchText != null) {
            return searchText;
        } else {
            synchronized (SearchEditText.class) {
                return new SearchEditText(context);
            }
        }
    }

    public String getDownSoundHttpUrl() {
        return downSoundHttpUrl;
    }

    public void setDownSoundHttpUrl(String downSoundHttpUrl) {
        this.downSoundHttpUrl = downSoundHttpUrl;
    }
    
    

    public boolean startSoundSearch() {
    	// Ends true when the recognizer was launched or the download prompt was shown; it stays
    	// false only when launching threw.
    	boolean isStart = false;
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        // An empty list means no installed app can handle speech recognition, which leads to the
        // download prompt instead.
        if (activities.size() != 0) {
            try {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, R.string.common_search_please_content);
                context.startActivityForResult(intent, SearchEditTextActivity.SEARCH_RESULT);
            	isStart = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
        	isStart = true;
            // 提示是否下载谷歌语音帮助文件
        	final Dialog dialog = new Dialog(context, R.style.dialog);
            dialog.setCancelable(true);
            // Back still cancels, but a touch outside the dialog does not, so the user must choose
            // a button or press back.
            dialog.setCanceledOnTouchOutside(false);
            View view = LayoutInflater.from(context).inflate(R.layout.common_download_search_url, null);
            TextView title = (TextView) view.findViewById(R.id.common_select_title_content);
            title.setText("下载提示");
            TextView content = (TextView) view.findViewById(R.id.common_select_content);
            content.setText(R.string.common_search_download_poiton);
            Button cancel = (Button) view.findViewById(R.id.select_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button confirm = (Button) view.findViewById(R.id.select_confirm);
            confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	dialog.dismiss();
                    // The confirm dialog is dismissed first so only the progress dialog stays on
                    // screen during the download.
                    showDownLoadSearch(); // 下载语音识别应用
                }
            });
            dialog.setContentView(view);
            DialogUitls.getInstance().setDialogAttr(context, dialog);
            if(!dialog.isShowing()){
            	 dialog.show();
            }
        }
    	return isStart;
    }

    /** 安装app */
    public void installApp( String localPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(localPath)), "application/vnd.android.package-archive");
        // Opens the APK through the package-archive MIME type; nothing happens when context is
        // null.
        if(context!=null)
        	context.startActivity(intent);
    }

    /** 下载语音识别app */
    private void showDownLoadSearch() {
    	
        processDialog = new Dialog(context, R.style.dialog);
        processDialog.setCancelable(true);
        processDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
        final ProgressBar processBar = (ProgressBar) view.findViewById(R.id.download_progress_dialog_progressbar);
        final TextView processPercentage = (TextView) view.findViewById(R.id.download_progress_dialog_percentage);
        Button cancelDownload = (Button) view.findViewById(R.id.download_progress_dialog_cancel);
        cancelDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                processDialog.dismiss();
            }
        });
        processDialog.setContentView(view);
        DialogUitls.getInstance().setDialogAttr(context, processDialog);
        processDialog.show();

        FileCache cache = new FileCache();
        // FileCache gives a temp path derived from the URL, and ".apk" is appended so the saved
        // file carries an APK extension.
        String localPath = cache.getLocalFileAbsoluteName(downSoundHttpUrl, FileCache.FileEnum.TEMP) + ".apk";
        DownloadService.getInstance().executeDownloadTask(downSoundHttpUrl, localPath, new DownloadListener() {
        	
            // Total size set by setDownAllSize and used as the percentage denominator; for
            // example, 2,000,000 total with 500,000 downloaded shows "25%".
            private float appAllSize = 0f;

            public void success(String srcUrl, String saveLocation) {
                // Dismissing here also runs the dismiss listener, which calls stopDownload for
                // this URL after the file is saved.
                processDialog.dismiss();
                installApp(saveLocation);
            }

            public void setDownAllSize(final float downLoadAllSize) {
                this.appAllSize = downLoadAllSize;
                // Max and progress are both rounded from the same byte counts, so the bar fills
                // when the downloaded size reaches the total.
                processBar.setMax(Math.round(appAllSize));
                }

            public void setDownloadedSize(final float downloadedSize) {
                   processBar.setProgress(Math.round(downloadedSize));
                   processPercentage.setText(Math.round(downloadedSize / appAllSize * 100) + "%");
            }

            public void failed(String srcUrl, Exception e) {
                processDialog.dismiss();
                // The dialog is dismissed before the toast, so the download is stopped through the
                // dismiss listener here as well.
                BaseToast.getInstance(context, "下载失败").show();
            }
        });

        // Cancel, success and failure all dismiss the dialog, so each of them ends with
        // stopDownload being called for downSoundHttpUrl.
        processDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            public void onDismiss(DialogInterface dialog) {
                DownloadService.getInstance().stopDownload(downSoundHttpUrl);
            }
        });
    }

}
