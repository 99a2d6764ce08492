/*
 * Shows an update prompt and, on confirmation, downloads and installs a new package. Extras pick
 * one of two modes: a retry mode that reuses a given URL after a failed download, or a check mode
 * that first verifies in a background task whether the installed package is already current and
 * closes if so. Either button finishes the activity; the download runs on in DownloadService and
 * opens the system installer when done.
 */
package com.jh.common.messagecenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.test.R;
import com.jh.exception.JHException;
import com.jh.persistence.file.FileUtil;

import java.io.File;

public class UpdateActivity extends BaseActivity implements View.OnClickListener{
	public static final String Message = "Message";
	public static final String REDOWNLOAD = "REDOWNLOAD";
	public static final String URL = "URL";
	private TextView description;
	private UpdateMessage message;
	private Button ok,cancel;
	private boolean redownload = false;
	private String url = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_layout);
		setTitle(R.string.updateinfo);
		description = (TextView)findViewById(R.id.description);
		ok = (Button)findViewById(R.id.ok);
		cancel = (Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		Bundle b = getIntent().getExtras();
		// Without extras, or with a null UpdateMessage, url stays null and the OK button only
		// closes the screen.
		if(b!=null){
			redownload = b.getBoolean(REDOWNLOAD, false);
			if(redownload){
				url = b.getString(URL);
				ok.setText(R.string.redownload);
				description.setText(R.string.reloadupdate);
			}else{
				message = (UpdateMessage)b.getSerializable(Message);
				if(message!=null){
					if(checkApp==null){
						checkApp=new BaseActivityTask(this, getString(R.string.querying)){

							@Override
							public void fail(String message) {
								// fail receives the JHException message from doTask, so this toast
								// also reports the no-update-needed case.
								Toast toast=BaseToast.getInstance(UpdateActivity.this, message);
								toast.setDuration(Toast.LENGTH_LONG);
								toast.show();
								UpdateActivity.this.finish();
							}

							@Override
							public void success() {
								super.success();
							}

							@Override
							public void doTask() throws JHException {
								// getVersionCode must hold a decimal integer, since parseInt
								// throws NumberFormatException otherwise; true means the installed
								// version is at least that one.
								boolean needUpdate=PacketManagerImp.getInstance(UpdateActivity.this).isNewest(message.getPackageCode(), Integer.parseInt(message.getVersionCode()));
								if(needUpdate){
									// Throwing is how the task signals that the installed version
									// is current, sending control to fail.
									throw new JHException(getContext().getString(R.string.noneed_update));
								}
							}
						};
					}
					excuteTask(checkApp);
					description.setText(R.string.needupdate);
					url = message.getUrl();
				}
			}
		}
		
	}
	private BaseActivityTask checkApp;
	@Override
	public void onClick(View v) {
		if(v==cancel){
			
		}else if(v==ok){
			downloadApk();
		}
		finish();
	}
	private void downloadApk(){
		if(url!=null){
			BaseToast.getInstance(this, "后台开始下载").show();
			// Every download targets the same file path, JHDownLoad/1.apk under external storage.
			File file=FileUtil.createSdcardFile(Environment.getExternalStorageDirectory()+"//JHDownLoad//1.apk");
			DownloadService.getInstance().executeDownloadTask(url, file.getAbsolutePath(), new DownloadListener(){

				@Override
				public void success(String srcUrl, String saveLocation) {
					Log.i("saveLocation", saveLocation);
					installApp(saveLocation);
				}

				@Override
				public void setDownloadedSize(float downloadedSize) {
				}

				@Override
				public void setDownAllSize(float downLoadAllSize) {
				}

				@Override
				public void failed(String srcUrl, Exception exception) {
					// Reopens this activity in retry mode with the failed URL, so the user can try
					// the download again.
					DownloadService.getInstance().stopDownload(url);
					Intent i=new Intent();
					i.setClass(UpdateActivity.this, UpdateActivity.class);
					i.putExtra(URL, srcUrl);
					i.putExtra(REDOWNLOAD, true);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			});
		}
	}
	private void installApp(String localPath){
		Intent intent = new Intent();   
        intent.setAction(Intent.ACTION_VIEW);
        // The activity finishes right after starting the download, so the installer is launched in
        // a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
        intent.setDataAndType(Uri.fromFile(new File(localPath)),   
                "application/vnd.android.package-archive");   
        startActivity(intent);
	}

}
