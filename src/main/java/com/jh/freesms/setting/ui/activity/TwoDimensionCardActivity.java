/*
 * Shows the signed-in user's QR card. onCreate disables share and save and starts a background
 * task that posts the user id to the QR-code service. On success the JSON reply becomes a
 * UserQRCodeDTO: the name, login name and joined addresses are shown, then two downloads start,
 * the QR image into a fixed cache file whose path is kept in photoPath and, if present, the head
 * icon into a temp file. Only a successful QR download turns share and save on, and both read
 * photoPath. A failed request shows a toast and closes the screen, and onDestroy clears mContext,
 * which the QR success callback checks first.
 */
package com.jh.freesms.setting.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.about.view.ShareToOthers;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.CacheManager;
import com.jh.common.cache.FileCache;
import com.jh.common.cache.JHExternalStorage;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.headview.HeadImageView;
import com.jh.common.utils.CommonImageFactory;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.bean.UserQRCodeDTO;
import com.jh.freesms.message.utils.CardUtil;
import com.jh.freesms.message.utils.ToastUtil;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoDimensionCardActivity extends BaseCollectActivity {
	private TextView twoCodeName, twoCodeAddress;
	private HeadImageView headView;
	private ImageView twoCodeImage;
	private Button shareToOther, saveToPhone;
	/**
	 * Set in onCreate and cleared in onDestroy; the QR download success callback returns early
	 * when it is null so a late download does not touch a destroyed screen.
	 */
	private Context mContext;
	/**
	 * Endpoint that gets the userId JSON body and answers with the card JSON read by
	 * analyzeDataFromServer.
	 */
	private static final String TWO_DIMENSION_SERVER_URL_STRING = "http://contact.example/UserInfoManageBP.svc/CreateQRCode";
	/**
	 * Put in front of the server-side file path from QRCodeUrl to form the image download address.
	 */
	private static final String DOWNLOADURL_PREFIX = "http://fileserver.example/FileServer/FileManage/GetFile?fileURL=";
	/**
	 * Assigned before the QR download starts, so it can be set even when that download later
	 * fails; stays null if the request fails or the cache lookup throws.
	 */
	private String photoPath;
	private TextView twoCodeLoginName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_code);
		mContext = this;
		Button backButton = (Button) findViewById(R.id.two_code_back);
		backButton.setOnClickListener(onClickListener);

		headView = (HeadImageView) findViewById(R.id.two_code_mine_icon);
		twoCodeName = (TextView) findViewById(R.id.two_code_name);
		twoCodeAddress = (TextView) findViewById(R.id.two_code_address);
		twoCodeLoginName = (TextView) findViewById(R.id.two_code_login_name);

		shareToOther = (Button) findViewById(R.id.shareToOther);
		shareToOther.setOnClickListener(onClickListener);
		saveToPhone = (Button) findViewById(R.id.saveToPhone);
		saveToPhone.setOnClickListener(onClickListener);
		// Both stay off until the QR image has downloaded, because share and save rely on the file
		// at photoPath.
		shareToOther.setEnabled(false);
		saveToPhone.setEnabled(false);
		twoCodeImage = (ImageView) findViewById(R.id.twoCodeImage);
		// The request starts as soon as the views are bound, so every view used in success() must
		// be found above this call.
		getTwoDimenCardFormServer();

	}

	private void getTwoDimenCardFormServer() {
		BaseActivityTask task = new BaseActivityTask(this, getString(R.string.loading)) {
			private String result;

			@Override
			public void doTask() throws JHException {
				String jsonStr = "{\"userId\":" + GsonUtil.format(ContextDTO.getUserId()) + "}";
				JHHttpClient httpClient = null;
				try {
					httpClient = ContextDTO.getWebClient();
				} catch (Exception e) {
					e.printStackTrace();
					throw new JHException(e.toString());
				}
				// 30 * 1000 ms gives a 30 s connect timeout; the read timeout below is 90 s.
				httpClient.setConnectTimeout(30 * 1000);
				httpClient.setReadTimeout(90 * 1000);
				// The reply is kept in the task's own field so success() can parse it.
				result = httpClient.request(TWO_DIMENSION_SERVER_URL_STRING, jsonStr);

			}
			@Override
			public void fail(String error) {
				// Without card data the screen has nothing to show, so it reports the failure and
				// closes.
				super.fail(error);
				BaseToast.getInstance(mContext, getString(R.string.two_code_content_load_fail)).show();
				finish();
			}

			@Override
			public void prepareTask(Void... params) {
				super.prepareTask(params);
				getProgressDialog().setCanceledOnTouchOutside(false);
			}

			@Override
			public void setCancle(boolean is) {
				// Passes false whatever the argument, so callers cannot turn cancellation on for
				// this task.
				super.setCancle(false);
			}

			@Override
			public void success() {
				super.success();
				// A DTO always comes back, even on a JSON error, with unparsed fields left unset.
				UserQRCodeDTO afterdto = analyzeDataFromServer(result);
				twoCodeName.setText(CommonUtils.getSubString(afterdto.getName(), 9));
				twoCodeLoginName.setText(CommonUtils.getSubString(afterdto.getLoginName(), 11));
				// Addresses are joined with no separator, e.g. ["A","B"] shows "AB"; a null or
				// empty list leaves the address view untouched.
				if (afterdto.getAddressList() != null && afterdto.getAddressList().size() > 0) {
					String msg = "";
					for (String str : afterdto.getAddressList()) {
						msg += str;
					}
					twoCodeAddress.setText(msg);
				}
				dwonloadTwoCodeFromServer(afterdto.getCodeUrl());
				// Errors from the head view are caught and logged so they cannot abort the rest of
				// success().
				try {
					headView.setDefaultContent((afterdto.getName()));
					if (!TextUtils.isEmpty(afterdto.getIconUrl())) {
						startDownloadHeadImage(afterdto.getIconUrl());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		excuteTask(task);

	}

	private void dwonloadTwoCodeFromServer(String codeUrl) {
		// Besides null and empty, the literal text "null" is treated as no URL and shows the
		// failure image.
		if (codeUrl == null || codeUrl.equals("null") || codeUrl.equals("")) {
			twoCodeImage.setImageResource(R.drawable.load_two_code_image_failed);
			return;
		}

		try {
			// A fixed file name means each load overwrites the same cached image, which is the
			// file share and save point to.
			photoPath = CacheManager.getInstance().getFileCache().getLocalFile("myDimensionCard.jpg", FileCache.FileEnum.IMAGE);
			// With full external storage the download is skipped and a long toast and the failure
			// image are shown.
			if (JHExternalStorage.isFull()) {
				ToastUtil.showLong("SD\u5361\u5269\u4f59\u5bb9\u91cf\u4e0d\u8db3,\u4e8c\u7ef4\u7801\u52a0\u8f7d\u5931\u8d25\u3002");
				twoCodeImage.setImageResource(R.drawable.load_two_code_image_failed);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			BaseToast.getInstance(mContext, getString(R.string.two_code_sd_not_found)).show();
			twoCodeImage.setImageResource(R.drawable.load_two_code_image_failed);
			return;
		}
		DownloadService.getInstance().executeDownloadTask(codeUrl, photoPath, new DownloadListener() {

			@Override
			public void success(String data, String path) {
				if (mContext == null) {
					return;
				}
				shareToOther.setEnabled(true);
				saveToPhone.setEnabled(true);
				// The shown bitmap comes from a 200x200 compressed copy written to a new temp
				// image file; photoPath is not changed.
				String outputPath = CommonImageFactory.compressHeadImage(200, 200, path, CacheManager.getInstance()
						.getFileCache().createTempFile(FileCache.FileEnum.IMAGE), mContext);
				twoCodeImage.setImageBitmap(BitmapFactory.decodeFile(outputPath));
				BaseToast.getInstance(mContext, getString(R.string.two_code_content_load_sucess)).show();

			}

			@Override
			public void setDownloadedSize(float downloadedSize) {

			}

			@Override
			public void setDownAllSize(float downLoadAllSize) {

			}

			@Override
			public void failed(String data, Exception e) {
				// A failed download keeps share and save off and shows the failure image.
				shareToOther.setEnabled(false);
				saveToPhone.setEnabled(false);
				twoCodeImage.setImageResource(R.drawable.load_two_code_image_failed);
			}
		});
	}

	private void startDownloadHeadImage(String url) {
		// The head image goes to a temp file from a new FileCache, not from the CacheManager's
		// cache.
		String headPath = new FileCache().createTempFile(FileCache.FileEnum.TEMP);
		DownloadService.getInstance().executeDownloadTask(url, headPath, new DownloadListener() {

			@Override
			public void setDownloadedSize(float downloadedSize) {
			}

			@Override
			public void setDownAllSize(float downLoadAllSize) {
			}

			// Failures are ignored; the head view keeps the default content set from the name.
			@Override
			public void failed(String srcUrl, Exception e) {

			}

			@Override
			public void success(String url, String storePath) {
				Bitmap bitmap = BitmapFactory.decodeFile(storePath);
				if (bitmap != null) {
					// Scaled to a 72 dp square; the decoded original is recycled once the scaled
					// copy is set.
					Bitmap img = CommonUtils.zoomImage(bitmap, CommonUtils.dipTopx(72), CommonUtils.dipTopx(72));
					headView.setHeadImageBitmap(img);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
						System.gc();
					}
				}
			}
		});
	}

	/**
	 * getString throws JSONException for a missing key; it is caught, so fields read before the
	 * missing key are kept and later ones stay unset.
	 */
	protected UserQRCodeDTO analyzeDataFromServer(String data) {
		UserQRCodeDTO dto = new UserQRCodeDTO();
		JSONObject js;
		try {
			js = new JSONObject(data);
			dto.setName(js.getString("Name"));
			dto.setLoginName(js.getString("LoginName"));
			dto.setIconUrl(js.getString("IcoUrl"));
			// Example: a stored value dir\\file first collapses to dir\file, then becomes
			// dir%5cfile, appended after DOWNLOADURL_PREFIX.
			final String innerUrl = js.getString("QRCodeUrl");
			// backslashes in the stored file path are URL-encoded for the download request
			String codeUrl = DOWNLOADURL_PREFIX + innerUrl.replace("\\\\", "\\").replace("\\", "%5c");
			dto.setCodeUrl(codeUrl);
			// AddressList is read as text and turned into a list of strings by GsonUtil.parseList.
			List<String> addressList = GsonUtil.parseList(js.getString("AddressList"), String.class);
			dto.setAddressList(addressList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dto;
	}

	private void shareDimension() {
		// Without a writable SD card nothing happens and no message is shown.
		if (CardUtil.hasSdcardandWriteable()) {
			if (photoPath != null) {
				ShareToOthers.getInstance().setShareContent(this, getString(R.string.two_code_share_content), getString(R.string.about_share_to_friends), photoPath);
			} else {
				BaseToast.getInstance(this, getString(R.string.two_code_image_load_fail)).show();
			}
		}
	}

	/**
	 * Nothing is copied here: the user is only told in a long toast where the cached image already
	 * sits.
	 */
	private void saveDimensionToLocal() {
		if (CardUtil.hasSdcardandWriteable()) {
			if (photoPath != null) {
				Toast.makeText(this, getString(R.string.two_code_save_location_path) + photoPath, Toast.LENGTH_LONG).show();
			} else {
				BaseToast.getInstance(this, getString(R.string.two_code_image_load_fail)).show();
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.two_code_back:
				finish();
				break;
			case R.id.shareToOther:
				shareDimension();
				break;
			case R.id.saveToPhone:
				saveDimensionToLocal();
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Head view resources are released and mContext cleared before the base class tears down.
		CommonUtils.releaseResources(headView);
		mContext = null;
		super.onDestroy();
	}

	@Override
	public void init() {

	}
}
