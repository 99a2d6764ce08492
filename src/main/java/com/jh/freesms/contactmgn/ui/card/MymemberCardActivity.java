/*
 * Shows the logged-in user's member card: it fetches the profile from the server, sorts its fields
 * by numeric type into per-type lists, saves phone, email and IM values to shared preferences, and
 * rebuilds the card's rows. onCreate binds views and button listeners. onStart checks the network
 * and login state, then either calls downLoad or launches the login screen with request code 1005.
 * On success, downLoad's task hands the result to requestdata, then loadserverData, then buildUI.
 * The per-type lists are shared state: loadserverData fills them, and resultListNotnullCount and
 * buildUI read them, so the sort must finish before the layout is built.
 */
package com.jh.freesms.contactmgn.ui.card;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.CacheManager;
import com.jh.common.cache.FileCache;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.download.DownloadListener;
import com.jh.common.headview.HeadImageView;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.utils.CommonImageFactory;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.bean.UserInfoField;
import com.jh.freesms.bean.UserInfomation;
import com.jh.freesms.contact.ui.listener.CallTelListener;
import com.jh.freesms.contact.ui.listener.SmsSendListener;
import com.jh.freesms.contactmgn.dao.server.RequestService;
import com.jh.net.NetStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MymemberCardActivity extends BaseCollectActivity {
	/**
	 * Head image view; filled by createImagePhoto, given a default resource when the profile has
	 * no icon URL, and released in onDestroy.
	 */
	private HeadImageView photo;
	private TextView myedtname, myedtgexing, mymembercard;
	/**
	 * Created lazily by showLoadingDialog and reused on later calls.
	 */
	private ProgressDialog mLoadingDialog;
	/**
	 * Section containers for the card. Every container except mylycellphone is emptied and hidden
	 * by removeView before each rebuild.
	 */
	private LinearLayout mylycellphone, mylyemaile, reycompanyname, mylycellphonea,
			mylycellphoneim, mylycellphoneaddress, reyzhuwu, mylycellhometown,
			mylycellphonebirthday;
	/**
	 * Set from ContextDTO in downLoad; the request in doTask runs only when this is non-empty.
	 */
	private String userid = "";
	private Button btnedit, btncancel;
	private UserInfomation userInfomation;
	/**
	 * Holds the server's field list for the current load, or a fresh empty list when the profile
	 * has none.
	 */
	private List<UserInfoField> userinfolist;
	/**
	 * These seven lists are created once, then cleared and refilled on every load, so a reload
	 * never mixes in old entries.
	 */
	private List<UserInfoField> phoneList; // 手机号码
	private List<UserInfoField> emilelist; // 邮箱
	private List<UserInfoField> IMlist; // IM
	private List<UserInfoField> addresslist; // 地址
	private List<UserInfoField> hometownlist; // 家乡
	private List<UserInfoField> companylist; // 公司
	private List<UserInfoField> birthdaylist; // 生日
	/**
	 * Overwritten by each buildPhoneLayout call, so after a rebuild it refers to the last phone
	 * row's SMS icon.
	 */
	private ImageView imgduanxin;
	/**
	 * Login name taken from ContextDTO. It fills myedtgexing and is passed to the edit screen.
	 */
	private String username;
	private LinearLayout layqianming;
	private String usernameInfo;
	/**
	 * Lists parsed from the stored comma strings by getInformation; exposed through the getters
	 * and setters at the end of the class.
	 */
	private List<String> phonelistall;
	private List<String> emailelistall;
	private List<String> imlistall;
	/**
	 * Running strings built by saveInformation. Each stays null when its list has no entries, and
	 * getInformation then skips parsing it.
	 */
	private String phonevlaue;
	private String inmvlue;
	private String emailevalues;
	private SharedPreferences pref;
	private  LinearLayout otherLayout;
	/**
	 * Set when the login screen is launched, so that returning to onStart still logged out closes
	 * the activity instead of opening login again.
	 */
	private boolean loginLaunched;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initpage looks up views, and views must be bound before
		// initpageListener attaches click handlers.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mymenbercard);

		initpage();
		initpageListener();
	}

	@Override
	protected void onStart() {

		super.onStart();

		// 判断是否有网络
		if (!NetStatus.hasNet(this)) {
			BaseToast.getInstance(this, R.string.no_net).show();
			finish();
		} else {
			// Clears the signature and hides its row; loadserverData shows it again only when the
			// server returns a non-empty signature.
			mymembercard.setText(null);
			layqianming.setVisibility(View.GONE);
			if (ILoginService.getIntance().isUserLogin()) {
				// 下载服务器的数据

				downLoad();
			} else if (loginLaunched) {
				// The login screen was already shown once and the user is still not logged in, so
				// the card is closed instead of prompting again.
				finish();
			} else {

				BaseToast.getInstance(this, R.string.please_login).show();
				loginLaunched = true;
				// 去登录,登录成功后获取数据
				Intent logintent = new Intent(MymemberCardActivity.this, LoginActivity.class);
				// Request code 1005 is matched in onActivityResult; a result code of 2000 from
				// that screen triggers a fresh download.
				startActivityForResult(logintent, 1005);

			}
		}
	}

	/**
	 * Empties and hides the eight section containers so a rebuild starts from nothing; without it
	 * each reload would append duplicate rows. mylycellphone and otherLayout are not touched here;
	 * buildUI sets their visibility itself.
	 */
	private void removeView() {

		mylycellphonea.removeAllViews();
		mylycellphonea.setVisibility(View.GONE);
		mylyemaile.removeAllViews();
		mylyemaile.setVisibility(View.GONE);
		mylycellphoneim.removeAllViews();
		mylycellphoneim.setVisibility(View.GONE);
		mylycellphoneaddress.removeAllViews();
		mylycellphoneaddress.setVisibility(View.GONE);
		mylycellhometown.removeAllViews();
		mylycellhometown.setVisibility(View.GONE);
		reycompanyname.removeAllViews();
		reycompanyname.setVisibility(View.GONE);
		reyzhuwu.removeAllViews();
		reyzhuwu.setVisibility(View.GONE);
		mylycellphonebirthday.removeAllViews();
		mylycellphonebirthday.setVisibility(View.GONE);

	}

	@Override
	// 登录成功返回后,重新加载一下
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the login request with result code 2000 reloads; any other result leaves the screen
		// as it is.
		if (requestCode == 1005 && resultCode == 2000) {
			// 判断是否有网络
			if (!com.jh.net.NetStatus.hasNet(this)) {
				BaseToast.getInstance(this, R.string.no_net).show();
			} else {
				// 查询服务器最新数据
				downLoad();
			}
		}

	}

	/**
	 * Wraps the profile request in a BaseActivityTask that shows the loading string. doTask
	 * performs the server call, success passes the stored userInfomation to requestdata, and fail
	 * shows the no-network toast and closes the screen.
	 */
	private void downLoad() {
		if (ContextDTO.getUserId() != null || !"".equals(ContextDTO.getUserId())) {

			// Copied into fields so that doTask, the edit button and loadserverData all use the
			// same id and name.
			userid = ContextDTO.getUserId();
			username = ContextDTO.getUserName();
			// 放进线程里加载
			BaseActivityTask task = new BaseActivityTask(MymemberCardActivity.this,
					R.string.loading) {
				@Override
				public void prepareTask(Void... params) {

					super.prepareTask(params);
					// Keeps the task's progress dialog from being dismissed by a touch outside it.
					MymemberCardActivity.this.getProgressDialog().setCanceledOnTouchOutside(false);
				}

				@Override
				public void setCancle(boolean canle) {
					// Ignores the argument and always passes false to the base class.
					super.setCancle(false);
				}

				@Override
				public void doTask() throws JHException {
					// With an empty id no request is made, userInfomation keeps its earlier value,
					// and success then passes that value to requestdata.
					if (!TextUtils.isEmpty(userid)) {
						userInfomation = RequestService.getInstance().execRequestLoadInfo(userid);
					}

				}

				@Override
				public void fail(String error) {
					super.fail(error);
					BaseToast.getInstance(MymemberCardActivity.this, R.string.no_net).show();
					MymemberCardActivity.this.finish();
				}

				@Override
				public void success() {
					super.success();
					MymemberCardActivity.this.requestdata(userInfomation);
				}

			};
			this.excuteTask(task);

		}
	}

	protected void requestdata(UserInfomation userInfomations) {

		// A missing profile, or one with a null id, is treated like a network failure: a toast is
		// shown and the activity finishes.
		if (userInfomations != null && userInfomations.getId() != null) {

			loadserverData(userInfomations);

		} else {
			BaseToast.getInstance(this, R.string.no_net).show();
			finish();
		}

	}

	/**
	 * Fills the header (photo, signature, names) and then sorts the fields into typed lists.
	 * buildUI runs last so it sees the finished lists.
	 */
	private void loadserverData(UserInfomation userInfomation) {
		String headThumb = userInfomation.getIcoUrl();
		// An empty URL and the literal text "null", in any case, both fall back to the default
		// picture.
		if (!TextUtils.isEmpty(headThumb) && !"null".equalsIgnoreCase(headThumb)) {
			// Asks the file cache for the image. The listener's success callback draws the picture
			// once a download finishes, and the returned path is drawn right away;
			// createImagePhoto does nothing when no file exists at that path yet.
			String filePath = CacheManager.getInstance().getFileCache()
					.getFileFromUrl(headThumb, FileCache.FileEnum.IMAGE, new DownloadListener() {
						@Override
						public void success(String srcUrl, String saveLocation) {
							createImagePhoto(saveLocation);
						}

						@Override
						public void setDownloadedSize(float downloadedSize) {
						}

						@Override
						public void setDownAllSize(float downLoadAllSize) {
						}

						@Override
						public void failed(String srcUrl, Exception e) {
						}
					});
			createImagePhoto(filePath);

		} else {

			photo.setDefaultResId(R.drawable.mynewcard_imagebackgroup);

		}
		// 个性签名

		if (!TextUtils.isEmpty(userInfomation.getSignature())) {
			layqianming.setVisibility(View.VISIBLE);

			String singnature = userInfomation.getSignature();
			mymembercard.setText(singnature);
		}

		// 个性民称
		myedtgexing.setText(username);
		// 真实姓名

		if (userInfomation.getUserName() != null) {
			String username = userInfomation.getUserName();

			myedtname.setText(username);
		}

		// 动态集合
		userinfolist = new ArrayList<UserInfoField>();
		if (userInfomation.getFields() != null) {
			userinfolist = userInfomation.getFields();

		}

		if (phoneList == null) {
			phoneList = new ArrayList<UserInfoField>();
		}

		if (emilelist == null) {
			emilelist = new ArrayList<UserInfoField>();
		}

		// IM
		if (IMlist == null) {
			IMlist = new ArrayList<UserInfoField>();
		}
		// 地址
		if (addresslist == null) {
			addresslist = new ArrayList<UserInfoField>();
		}
		// 家乡
		if (hometownlist == null) {
			hometownlist = new ArrayList<UserInfoField>();
		}
		// 公司
		if (companylist == null) {
			companylist = new ArrayList<UserInfoField>();
		}
		// 生日
		if (birthdaylist == null) {
			birthdaylist = new ArrayList<UserInfoField>();
		}

		// 动态集合的判断 把控件集合到一起
		phoneList.clear();
		emilelist.clear();
		IMlist.clear();
		addresslist.clear();
		hometownlist.clear();
		companylist.clear();
		birthdaylist.clear();

		// Field type codes: 0 phone, 1 IM, 2 company, 3 email, 4 address, 5 hometown, 6 birthday.
		// Any other type is ignored. For example, fields of types 0, 0 and 3 give phoneList two
		// entries and emilelist one.
		for (UserInfoField userInfoField : userinfolist) {
			// 0号码
			if (userInfoField.getFieldType() == 0) {
				phoneList.add(userInfoField);
			}
			// 3邮箱

			else if (userInfoField.getFieldType() == 3) {
				// 邮箱的集合
				emilelist.add(userInfoField);
			}
			// 4 地址

			else if (userInfoField.getFieldType() == 4) {
				// 地址集合
				addresslist.add(userInfoField);
			}
			// 1 IM
			else if (userInfoField.getFieldType() == 1) {
				// IM的集合
				IMlist.add(userInfoField);
			}
			// 5 家乡
			else if (userInfoField.getFieldType() == 5) {
				// 家乡的集合
				hometownlist.add(userInfoField);
			}
			// 2 公司
			else if (userInfoField.getFieldType() == 2) {
				// 公司的集合
				companylist.add(userInfoField);
			}
			// 6 生日
			else if (userInfoField.getFieldType() == 6) {
				// 生日的集合
				birthdaylist.add(userInfoField);
			}

			// Runs once per field inside the loop, so the stored and parsed values reflect the
			// lists as filled so far. With no fields at all, neither call runs.
			saveInformation();
			getInformation();
		}

		// Built after the loop so every typed list is complete before rows are counted and laid
		// out.
		buildUI();

	}

	/**
	 * 创建头像
	 * 
	 */
	private void createImagePhoto(String localPath) {
		// Only acts on an existing file. This lets the immediate call with a not-yet-downloaded
		// path do nothing and leaves drawing to the download callback.
		File file = new File(localPath);
		if (file.exists()) {
			// Compresses the file first, then decodes the result and scales it to a 72 dp square
			// for the head view.
			String finalPath = CommonImageFactory.compressHeadImage(1, 1, localPath, this);
			Bitmap bitmap1 = BitmapFactory.decodeFile(finalPath);
			System.gc();
			if (bitmap1 != null) {
				Bitmap bitmap = CommonUtils.zoomImage(bitmap1, CommonUtils.dipTopx(72), CommonUtils.dipTopx(72));
				photo.setHeadImageBitmap(bitmap);
				// The decoded source bitmap is recycled after the scaled copy is set on the view.
				if (!bitmap1.isRecycled()) {
					bitmap1.recycle();
					System.gc();
				}
			}
		}
	}

	// 获取保存的数据
	private void getInformation() {
		// Reads back what saveInformation stored under "INFORMATION". Each default is the
		// in-memory value, so a missing key yields the value just built.
		pref = getSharedPreferences("INFORMATION", MODE_PRIVATE);
		usernameInfo = pref.getString("NAME", userInfomation.getUserName());
		if (phonevlaue != null) {
			String phonevalueall = pref.getString("PHONENUMBER", phonevlaue);

			phonelistall = new ArrayList<String>();

			// Splits on commas into a fixed-size list from Arrays.asList, so later add or remove
			// calls on these lists would throw.
			String[] phonevalue = phonevalueall.split(",");
			phonelistall = Arrays.asList(phonevalue);
		}
		if (emailevalues != null) {

			String emaileall = pref.getString("EMAILE", emailevalues);

			emailelistall = new ArrayList<String>();

			String[] emailevalue = emaileall.split(",");
			emailelistall = Arrays.asList(emailevalue);
		}
		if (inmvlue != null) {

			String imall = pref.getString("IM", inmvlue);

			imlistall = new ArrayList<String>();

			String[] imallvalue = imall.split(",");
			imlistall = Arrays.asList(imallvalue);

		}

	}

	// 保存入本地
	public void saveInformation() {

		pref = getSharedPreferences("INFORMATION", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("NAME", userInfomation.getUserName());
		phonevlaue = null;
		emailevalues = null;
		inmvlue = null;
		for (int i = 0; i < phoneList.size(); i++) {

			phonevlaue += "," + phoneList.get(i).getFieldValue();

			editor.putString("PHONENUMBER", phonevlaue);

		}
		for (int i = 0; i < emilelist.size(); i++) {

			emailevalues += "," + emilelist.get(i).getFieldValue();

			editor.putString("EMAILE", emailevalues);
		}
		for (int i = 0; i < IMlist.size(); i++) {

			inmvlue += "," + IMlist.get(i).getFieldValue();
			editor.putString("IM", inmvlue);
		}
		editor.commit();

	}

	// 查询除去电话和邮箱外其他list不为空的个数
	private int resultListNotnullCount() {
		int intValue = 0;
		if (null != IMlist && IMlist.size() > 0)
			intValue += 1;
		if (null != companylist && companylist.size() > 0) {
			for (int i = 0; i < companylist.size(); i++) {
				// getDisplayName is called on every company entry, so a company field with a null
				// display name would throw here.
				if (companylist.get(i).getDisplayName().equals("单位"))
					intValue += 1;
			}
		}
		if (null != companylist && companylist.size() > 0) {
			for (int i = 0; i < companylist.size(); i++) {
				if (companylist.get(i).getDisplayName().equals("职务"))
					intValue += 1;
			}
		}
		if (null != addresslist && addresslist.size() > 0)
			intValue += 1;
		if (null != hometownlist && hometownlist.size() > 0)
			intValue += 1;
		if (null != birthdaylist && birthdaylist.size() > 0)
			intValue += 1;
		return intValue;
	}

	// 构建布局
	private void buildUI() {
		// Clears old rows, then fixes the expected row count before any rows are added.
		removeView();
		int number = resultListNotnullCount();
		int index = 0;

		// The phone and email block is hidden only when both lists are empty.
		if (phoneList.size() <= 0 && emilelist.size() <= 0) {
			mylycellphone.setVisibility(View.GONE);
		} else {
			mylycellphone.setVisibility(View.VISIBLE);

			// When both lists have entries, every phone row gets lookctbeimodile and only the last
			// email row gets mymembercardbg, because email rows sit below phone rows. With 2
			// phones and 2 emails, only the fourth row gets mymembercardbg.
			if (phoneList.size() > 0 && emilelist.size() > 0) {
				mylycellphonea.setVisibility(View.VISIBLE);
				mylyemaile.setVisibility(View.VISIBLE);

				for (int i = 0; i < phoneList.size(); i++) {
					// loadpahone has already attached the row to mylycellphonea, so the background
					// and layout parameters are set on a view that is already in the container.
					RelativeLayout phoneview = loadpahone();
					phoneview.setBackgroundResource(R.drawable.lookctbeimodile);
					LinearLayout.LayoutParams mItemContainerpicLP = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

					phoneview.setLayoutParams(mItemContainerpicLP);

					buildPhoneLayout(phoneList.get(i), phoneview, i);

				}

				for (int i = 0; i < emilelist.size(); i++) {
					if (i == emilelist.size() - 1) {

						RelativeLayout emaileview = loademaile();
						emaileview.setBackgroundResource(R.drawable.mymembercardbg);
						LinearLayout.LayoutParams mItemContainerpicLP = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

						emaileview.setLayoutParams(mItemContainerpicLP);
						buildEmileLayout(emilelist.get(i), emaileview);

					} else {
						RelativeLayout emaileview = loademaile();
						emaileview.setBackgroundResource(R.drawable.lookctbeimodile);
						LinearLayout.LayoutParams mItemContainerpicLP = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

						emaileview.setLayoutParams(mItemContainerpicLP);
						buildEmileLayout(emilelist.get(i), emaileview);
					}

				}
			} else if (phoneList.size() > 0 && emilelist.size() == 0) {

				mylycellphonea.setVisibility(View.VISIBLE);
				mylyemaile.setVisibility(View.VISIBLE);
				for (int i = 0; i < phoneList.size(); i++) {
					if (i == phoneList.size() - 1) {
						RelativeLayout phoneview = loadpahone();
						phoneview.setBackgroundResource(R.drawable.mymembercardbg);

						LinearLayout.LayoutParams mItemContainerpicLP = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

						phoneview.setLayoutParams(mItemContainerpicLP);
						buildPhoneLayout(phoneList.get(i), phoneview, i);

					} else {
						RelativeLayout phoneview = loadpahone();
						phoneview.setBackgroundResource(R.drawable.lookctbeimodile);
						LinearLayout.LayoutParams mItemContainerpicLP = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

						phoneview.setLayoutParams(mItemContainerpicLP);
						buildPhoneLayout(phoneList.get(i), phoneview, i);
					}

				}

			} else if (phoneList.size() == 0 && emilelist.size() > 0) {

				mylycellphonea.setVisibility(View.VISIBLE);
				mylyemaile.setVisibility(View.VISIBLE);
				for (int i = 0; i < emilelist.size(); i++) {
					if (i == emilelist.size() - 1) {

						RelativeLayout emaileview = loademaile();
						emaileview.setBackgroundResource(R.drawable.mymembercardbg);
						LinearLayout.LayoutParams mItemContainerpicLP = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

						emaileview.setLayoutParams(mItemContainerpicLP);
						buildEmileLayout(emilelist.get(i), emaileview);

					} else {

						RelativeLayout emaileview = loademaile();
						emaileview.setBackgroundResource(R.drawable.lookctbeimodile);
						LinearLayout.LayoutParams mItemContainerpicLP = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

						emaileview.setLayoutParams(mItemContainerpicLP);
						buildEmileLayout(emilelist.get(i), emaileview);
					}

				}
			}

		}

		// 生日，家乡，地址，公司， 其他
		if (IMlist.size() > 0 || addresslist.size() > 0 || hometownlist.size() > 0
				|| companylist.size() > 0 || birthdaylist.size() > 0 // list集合不为空，才有界面效果
		) {

			if (IMlist.size() > 0) {
				for (int i = 0; i < IMlist.size(); i++) {
					UserInfoField userInfoField = IMlist.get(i);
					// Entries that are null or have an empty value are skipped and do not advance
					// index.
					if (null != userInfoField && !TextUtils.isEmpty(userInfoField.getFieldValue())) {
						index++;
						mylycellphoneim.setVisibility(View.VISIBLE);
						if (index == number && i + 1 == IMlist.size()) {
							// 创建一个在下面的控件

							RelativeLayout imview = loadim();
							imview.setBackgroundResource(R.drawable.mymembercardbg);
							LinearLayout.LayoutParams mItemContainerpicLP = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

							imview.setLayoutParams(mItemContainerpicLP);
							buildimLayout(userInfoField, imview);
						} else {
							// 创建一个在上面的控件
							RelativeLayout imview = loadim();
							imview.setBackgroundResource(R.drawable.lookctbeimodile);
							LinearLayout.LayoutParams mItemContainerpicLP = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

							imview.setLayoutParams(mItemContainerpicLP);

							buildimLayout(userInfoField, imview);
						}
					}
				}
			}
			// 单位
			if (companylist.size() > 0) {

				for (int i = 0; i < companylist.size(); i++) {
					UserInfoField userInfoField = companylist.get(i);
					// Only entries named "单位" go to reycompanyname. The value is trimmed before
					// the empty check, so a value of blanks is skipped.
					if (userInfoField.getDisplayName().equals("单位")
							&& !TextUtils.isEmpty(userInfoField.getFieldValue().trim())) {

						index++;
						reycompanyname.setVisibility(View.VISIBLE);
						buildcompanyLayout(userInfoField);
						// The background is set on the whole company container, so when several
						// entries match, the last one decides it.
						if (index == number) {
							reycompanyname.setBackgroundResource(R.drawable.mymembercardbg);
						} else {

							reycompanyname.setBackgroundResource(R.drawable.lookctbeimodile);
						}

					}
				}
			}
			// 职务
			if (companylist != null) {

				for (int i = 0; i < companylist.size(); i++) {
					UserInfoField userInfoField = companylist.get(i);
					// Entries named "职务" go to reyzhuwu, using the same trimmed-empty rule and
					// last-entry background as the company block.
					if (userInfoField.getDisplayName().equals("职务")
							&& !TextUtils.isEmpty(userInfoField.getFieldValue().trim())) {

						index++;
						reyzhuwu.setVisibility(View.VISIBLE);
						builddutyLayout(userInfoField);
						if (index == number) {
							reyzhuwu.setBackgroundResource(R.drawable.mymembercardbg);
						} else {

							reyzhuwu.setBackgroundResource(R.drawable.lookctbeimodile);
						}

					}
				}
			}
			// 地址
			if (addresslist != null) {
				for (int i = 0; i < addresslist.size(); i++) {
					UserInfoField userInfoField = addresslist.get(i);
					if (null != userInfoField && !TextUtils.isEmpty(userInfoField.getFieldValue())) {
						index++;
						mylycellphoneaddress.setVisibility(View.VISIBLE);
						// Address rows are added to one container, and the container's background
						// is set on every pass, so the last qualifying entry decides it.
						if (index == number && i + 1 == addresslist.size()) {
							buildaddressLayout(userInfoField);

							mylycellphoneaddress
									.setBackgroundResource(R.drawable.mymembercardbg);
						} else {
							buildaddressLayout(userInfoField);

							mylycellphoneaddress
									.setBackgroundResource(R.drawable.lookctbeimodile);

						}

					}
				}
			}
			// 家乡
			if (hometownlist != null) {
				for (int i = 0; i < hometownlist.size(); i++) {
					UserInfoField userInfoField = hometownlist.get(i);
					if (null != userInfoField && !TextUtils.isEmpty(userInfoField.getFieldValue())) {
						index++;
						mylycellhometown.setVisibility(View.VISIBLE);
						// The hometown block follows the same rule as the address block: the
						// container background is set by the last qualifying entry.
						if (index == number && i + 1 == hometownlist.size()) {
							buildhometownLayout(userInfoField);

							mylycellhometown
									.setBackgroundResource(R.drawable.mymembercardbg);
						} else {
							buildhometownLayout(userInfoField);

							mylycellhometown
									.setBackgroundResource(R.drawable.lookctbeimodile);

						}

					}

				}
			}
			// 生日
			if (birthdaylist != null) {
				for (int i = 0; i < birthdaylist.size(); i++) {

					UserInfoField userInfoField = birthdaylist.get(i);
					if (null != userInfoField && !TextUtils.isEmpty(userInfoField.getFieldValue())) {
						index++;

						mylycellphonebirthday.setVisibility(View.VISIBLE);
						// The birthday block closes the sequence; its rows go to
						// mylycellphonebirthday, and the container background comes from the last
						// qualifying entry.
						if (index == number && i + 1 == birthdaylist.size()) {
							buildbirthdayLayout(userInfoField);

							mylycellphonebirthday
									.setBackgroundResource(R.drawable.mymembercardbg);
						} else {
							buildbirthdayLayout(userInfoField);

							mylycellphonebirthday
									.setBackgroundResource(R.drawable.lookctbeimodile);

						}

					}
				}
			}
		} 
		// The "other" section is shown only when at least one IM, company, duty, address, hometown
		// or birthday row was rendered.
		if(index>0){
			
			otherLayout.setVisibility(View.VISIBLE);
		}else{
			otherLayout.setVisibility(View.GONE);
		}

	}

	/*************************** 构建布局 *********************************/
	private RelativeLayout loadim() {

		// Inflated with a null root and then attached to the IM container; the view is returned so
		// the caller can set its background, layout parameters and text.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.mymbercommon_item, null);
		mylycellphoneim.addView(view);
		return view;
	}

	// 加载邮箱
	private RelativeLayout loademaile() {
		// Adds an email row to mylyemaile and returns it for buildEmileLayout to fill.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.lookcontactemileitem, null);

		mylyemaile.addView(view);
		return view;
	}

	// 加载电话
	private RelativeLayout loadpahone() {
		// Adds a phone row to mylycellphonea and returns it for buildPhoneLayout to fill.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.lookcontact_phoneitem, null);
		mylycellphonea.addView(view);
		return view;
	}

	/**
	 * 构建生日Layout
	 * 
	 * @param userInfoField
	 */
	private void buildbirthdayLayout(UserInfoField userInfoField) {
		// Birthday rows are centered vertically and attached before their text is set; the caller
		// sets the container's background.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.mymbercommon_item, null);
		view.setGravity(Gravity.CENTER_VERTICAL);
		mylycellphonebirthday.addView(view);

		TextView myname = (TextView) view.findViewById(R.id.mybername);
		TextView mynamevalue = (TextView) view.findViewById(R.id.mybernamevalue);

		// 添加值
		myname.setText(userInfoField.getDisplayName());
		mynamevalue.setText(userInfoField.getFieldValue());

	}

	/**
	 * 构建单位 Layout
	 * 
	 * @param userInfoField
	 */
	private void buildcompanyLayout(UserInfoField userInfoField) {

		// Uses the company item layout, fills the label and value, then attaches the row to
		// reycompanyname.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.mymbercommoncompany_item, null);

		TextView mlookphone = (TextView) view.findViewById(R.id.mybername);
		TextView txtphonevalue = (TextView) view.findViewById(R.id.mybernamevalue);
		// 添加值
		mlookphone.setText(userInfoField.getDisplayName());
		txtphonevalue.setText(userInfoField.getFieldValue());

		reycompanyname.addView(view);

	}

	/**
	 * 构建职务Layout
	 * 
	 * @param userInfoField
	 */
	private void builddutyLayout(UserInfoField userInfoField) {

		// Same as buildcompanyLayout, but the row goes into reyzhuwu.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.mymbercommoncompany_item, null);

		TextView mlookphone = (TextView) view.findViewById(R.id.mybername);
		TextView txtphonevalue = (TextView) view.findViewById(R.id.mybernamevalue);
		// 添加值
		mlookphone.setText(userInfoField.getDisplayName());
		txtphonevalue.setText(userInfoField.getFieldValue());

		reyzhuwu.addView(view);

	}

	/**
	 * 构建家乡Layout
	 * 
	 * @param userInfoField
	 */
	private void buildhometownLayout(UserInfoField userInfoField) {
		// Adds a hometown row with the field's display name and value.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.mymbercommon_item, null);

		mylycellhometown.addView(view);

		TextView myname = (TextView) view.findViewById(R.id.mybername);
		TextView mynamevalue = (TextView) view.findViewById(R.id.mybernamevalue);

		// 添加值
		myname.setText(userInfoField.getDisplayName());
		mynamevalue.setText(userInfoField.getFieldValue());

	}

	/**
	 * 构建地址Layout
	 * 
	 * @param userInfoField
	 */
	private void buildaddressLayout(UserInfoField userInfoField) {

		// Fills an address row and then appends it to mylycellphoneaddress.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.mymbercommon_item, null);

		TextView myname = (TextView) view.findViewById(R.id.mybername);
		TextView mynamevalue = (TextView) view.findViewById(R.id.mybernamevalue);

		// 添加值
		myname.setText(userInfoField.getDisplayName());
		mynamevalue.setText(userInfoField.getFieldValue());

		mylycellphoneaddress.addView(view);

	}

	/**
	 * 构建IM布局
	 * 
	 * @param userInfoField
	 * 
	 * @param emaileview
	 */
	private void buildimLayout(UserInfoField userInfoField, RelativeLayout emaileview) {
		// Only fills text, because loadim has already attached the view.
		TextView myname = (TextView) emaileview.findViewById(R.id.mybername);
		TextView mynamevalue = (TextView) emaileview.findViewById(R.id.mybernamevalue);

		// 添加值
		myname.setText(userInfoField.getDisplayName());
		mynamevalue.setText(userInfoField.getFieldValue());

	}

	/**
	 * 构建邮箱布局
	 * 
	 * @param userInfoField
	 * 
	 * @param emaileview
	 */
	private void buildEmileLayout(UserInfoField userInfoField, RelativeLayout emaileview) {
		// Fills the label and value of an email row already attached by loademaile; this layout
		// uses its own view ids.
		TextView lookemile = (TextView) emaileview.findViewById(R.id.lookemile);
		TextView lookemailevalue = (TextView) emaileview.findViewById(R.id.lookemailevalue);

		// 添加值
		lookemile.setText(userInfoField.getDisplayName());
		lookemailevalue.setText(userInfoField.getFieldValue());

	}

	/**
	 * 构建电话布局
	 * 
	 * @param userInfoField
	 * @param phoneview
	 * @param i
	 */

	private void buildPhoneLayout(UserInfoField userInfoField, RelativeLayout phoneview, int i) {

		// The call icon and the SMS icon are given the same one-element list holding the number as
		// their tag, and CallTelListener and SmsSendListener are attached to them.
		ImageView imgcellphone = (ImageView) phoneview.findViewById(R.id.imgcellphone);
		TextView mlookphone = (TextView) phoneview.findViewById(R.id.lookphone);
		TextView txtphonevalue = (TextView) phoneview.findViewById(R.id.lookphonevalue);
		imgduanxin = (ImageView) phoneview.findViewById(R.id.imgduanxin);

		// 打开系统电话应用
		List<String> strList = new ArrayList<String>();
		strList.add(userInfoField.getFieldValue());
		imgcellphone.setTag(strList);
		imgcellphone.setOnClickListener(new CallTelListener());

		// 进行发短信操作
		imgduanxin.setTag(strList);
		imgduanxin.setOnClickListener(new SmsSendListener());

		// 添加值

		mlookphone.setText(userInfoField.getDisplayName());
		txtphonevalue.setText(userInfoField.getFieldValue());

	}

	private void initpageListener() {
		// 取消
		btncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MymemberCardActivity.this.finish();
			}
		});
		// 编辑
		btnedit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes whatever userInfomation holds at click time, which is null until the
				// first load succeeds, together with userid and username.
				Intent editIntent = new Intent(MymemberCardActivity.this, EditCardActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("mymembercard", userInfomation);
				editIntent.putExtras(mBundle);
				editIntent.putExtra("userid", userid);
				editIntent.putExtra("username", username);
				startActivity(editIntent);
			}
		});
	}

	/**
	 * 初始化页面
	 */
	private void initpage() {
		// Binds every view that the other methods use. It must run before onStart, because onStart
		// reads mymembercard and layqianming.
		mylyemaile = (LinearLayout) findViewById(R.id.mylyemaile);

		mylycellphonea = (LinearLayout) findViewById(R.id.mylycellphonea);

		btncancel = (Button) findViewById(R.id.btncancel);

		btnedit = (Button) findViewById(R.id.btnedit);

		mylycellphoneim = (LinearLayout) findViewById(R.id.mylycellphoneim);

		mylycellphoneaddress = (LinearLayout) findViewById(R.id.mylycellphoneaddress);

		mylycellhometown = (LinearLayout) findViewById(R.id.mylycellhometown);

		mylycellphonebirthday = (LinearLayout) findViewById(R.id.mylycellphonebirthday);

		myedtname = (TextView) findViewById(R.id.myedtname);

		myedtgexing = (TextView) findViewById(R.id.myedtgexing);

		mymembercard = (TextView) findViewById(R.id.mymembercard);
		photo = (HeadImageView) findViewById(R.id.photo);

		// The container with id mylycellqitan is the section buildUI shows or hides based on the
		// rendered row count.
		otherLayout = (LinearLayout) findViewById(R.id.mylycellqitan);
		mylycellphone = (LinearLayout) findViewById(R.id.mylycellphone);
		reycompanyname = (LinearLayout) findViewById(R.id.reycompanyname);
		reyzhuwu = (LinearLayout) findViewById(R.id.reyzhuwu);
		layqianming = (LinearLayout) findViewById(R.id.layqianming);
	}

	/**
	 * Falls back to the loading string when the message is empty, creates one dialog on first use,
	 * and shows it only if it is not already visible. Exceptions from show are printed and
	 * swallowed.
	 */
	public void showLoadingDialog(String message) {
		if (TextUtils.isEmpty(message)) {
			message = getString(R.string.loading);
		}
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this);
		}
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.setMessage(message);
			try {
				mLoadingDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dismisses the dialog only if it exists and is showing; exceptions are printed, not thrown.
	 */
	public void dismissLoadingDialog() {
		if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
			try {
				mLoadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The head view's resources are released before the base class tears down the activity.
		CommonUtils.releaseResources(photo);
		super.onDestroy();
	}

	/**
	 * Returns the phone values parsed by getInformation; this is null until a load has stored at
	 * least one phone.
	 */
	public List<String> getPhonelistall() {
		return phonelistall;
	}

	public void setPhonelistall(List<String> phonelistall) {
		this.phonelistall = phonelistall;
	}

	public List<String> getEmailelistall() {
		return emailelistall;
	}

	public void setEmailelistall(List<String> emailelistall) {
		this.emailelistall = emailelistall;
	}

	public List<String> getImlistall() {
		return imlistall;
	}

	public void setImlistall(List<String> imlistall) {
		this.imlistall = imlistall;
	}

}
