/*
 * Shared base for the contact edit screens: it wires the back, save and head-image views, owns the
 * contact entity being edited, and hands field work to a second-area view and an AddMoreFieldView.
 * A picked or captured head image arrives through onActivityResult. It is compressed, checked and
 * scaled to 72 dp, then stored on the entity as a bitmap or, for EditCardActivity, as a path. On
 * devices matched by isSanxing, a camera result is parked in static fields and the activity
 * restarts itself, so onCreate and setHeadImageResouces can restore the entity and apply the
 * photo. saveData validates the name and delegates the rest to the second-area view.
 */
package com.jh.freesms.contactmgn.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.app.util.BaseToast;
import com.jh.app.util.ImageFactory;
import com.jh.common.about.listener.SelectImageViewAdapter;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.cache.CacheManager;
import com.jh.common.cache.FileCache;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.download.DownloadListener;
import com.jh.common.headview.HeadImageView;
import com.jh.common.utils.CommonImageFactory;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactEntity;
import com.jh.freesms.contact.model.ContactFieldEnum;
import com.jh.freesms.contact.utils.ContactHeadImage;
import com.jh.freesms.contactmgn.ui.card.EditCardActivity;
import com.jh.freesms.contactmgn.ui.listener.AudiaPlayer;
import com.jh.freesms.framework.com.AlertDialogCom;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class BaseEditContactActivity extends BaseCollectActivity
		implements View.OnClickListener {

	protected Button backBtn;
	protected Button saveBtn;
	protected HeadImageView headImageView;
	protected TextView titleTextView;
	private SelectImageViewAdapter selectImageViewOnClick;
	private String localPath;
	protected ContactEntity contactEntity;
	protected boolean edit;

	protected AddMoreFieldView addMoreFieldView;
	protected EditText userNameEditText;

	protected ContactFieldSecondAreaView secondAreaView;

	public static final int FINISH_ACTIVITY_NOTIFY = 11;
	private Bitmap saveBitmap;
	/**
	 * Static, so it survives the restart done in onCreate; it is set true when that restart
	 * happens.
	 */
	protected static boolean photoTag = false;
	private static final String CAMERA_PATH = "cameraPath";
	/**
	 * Static copy of the entity, taken before the image picker opens on matched devices and read
	 * back after the restart.
	 */
	public static ContactEntity contactEntityForSunsing;
	private boolean isNetCard = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isSanxing()){
			// A pending static tempFilePath means the last result came from the camera on a
			// matched device. The path moves into the intent and the static is cleared so the new
			// instance does not restart again, then this instance is replaced.
			if (tempFilePath != null) {
				photoTag = true;
				Intent intent = new Intent(this, this.getClass());
				intent.putExtra(CAMERA_PATH, tempFilePath);
				tempFilePath = null;
				finish();
				startActivity(intent);
			}else{
				// On the relaunched instance, restore the path and the saved entity; localPath is
				// applied later in setHeadImageResouces.
				localPath = getIntent().getStringExtra(CAMERA_PATH);
				if (localPath!=null && contactEntityForSunsing!=null) {
					contactEntity = contactEntityForSunsing;
				}
			}
		}
		

	}

	@Override
	public void init() {
		// Views are looked up without null checks, so the content view must already hold these
		// ids, including btnmore, which AddMoreFieldView needs.
		backBtn = (Button) findViewById(R.id.back);
		saveBtn = (Button) findViewById(R.id.collect);
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		headImageView = (HeadImageView) findViewById(R.id.touxiang);
		headImageView.setClickable(true);
		headImageView.setFocusable(true);
		headImageView.setCanClick(true, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Snapshot the typed data into the static entity before leaving for the picker,
				// since the activity may be recreated on return.
				if(isSanxing()){
					constractContactForSunsing();
					contactEntityForSunsing = contactEntity;
				}

				if (selectImageViewOnClick == null) {
					selectImageViewOnClick = SelectImageViewAdapter.getInstance();
					selectImageViewOnClick.setActivity(BaseEditContactActivity.this);
				}
				
				selectImageViewOnClick
				.createSelectImageDialogView();
			}});
		
		titleTextView = (TextView) findViewById(R.id.newcontactname);
		addMoreFieldView = new AddMoreFieldView(this);
	}

	public void setHeadImageResouces() {
		
		// Without a name, the default drawable is used instead of name-based content.
		if (contactEntity != null
				&& !TextUtils.isEmpty(contactEntity.getName())) {
			headImageView.setDefaultContent(contactEntity.getName());
		} else {
			headImageView.setDefaultResId(R.drawable.newctimg);
		}
		if (contactEntity != null) {
			
			// For net cards the thumbnail comes from the file cache: getFileFromUrl returns the
			// local path, and the listener draws it once downloaded. If the file already exists,
			// it is drawn right away.
			if (isNetCard) {
				String thumbUrl = contactEntity.getHeadthumb();
				if(!TextUtils.isEmpty(thumbUrl)){
					String localPath = CacheManager.getInstance().getFileCache().getFileFromUrl(thumbUrl, FileCache.FileEnum.IMAGE, new DownloadListener() {
						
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
					File file = new File(localPath);
					if(file.exists()){
						createImagePhoto(localPath);
					}
				}
				
			}else {
				// Otherwise the head bitmap is loaded by contact id and also stored on the entity.
				saveBitmap = ContactHeadImage.getInstance()
						.getHeadImageViewBitmap(this, contactEntity.getId());
				contactEntity.setBitmapHeadthumb(saveBitmap);
				headImageView.setHeadImageBitmap(saveBitmap);
			}
			
			headImageView.setBackgroup(false);
			// A path restored in onCreate is applied here and cleared so it is used only once.
			if (localPath != null) {
				adaptImgToView(contactEntity, localPath);
				localPath = null;
			}
		}
	}

	/**
	 * 通过地址创建头像图片
	 * @param localPath
	 */
	private void createImagePhoto(String localPath) {
		// Missing files are skipped silently; the decoded bitmap is scaled to a 72 dp square and
		// the unscaled one is recycled.
		File file = new File(localPath);
		if(file.exists()){
			Bitmap bitmap = ImageFactory.getBitmapByPath(CommonImageFactory.compressHeadImage(1, 1, localPath, this));
			if (bitmap != null) {
				Bitmap headbitmap = CommonUtils.zoomImage(bitmap, dip2px(72),
						dip2px(72));
				headImageView.setHeadImageBitmap(headbitmap);
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	public void setNetCard(boolean isNetCard) {
		this.isNetCard = isNetCard;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public void showField(ContactFieldEnum field) {
		secondAreaView.show(field);
	}

	public void setSecondAreaView(ContactFieldSecondAreaView secondAreaView) {
		this.secondAreaView = secondAreaView;
	}

	public ContactFieldSecondAreaView getSecondAreaView() {
		return secondAreaView;
	}

	protected void setEditext(AutoCompleteTextView userNameEditText) {
		this.userNameEditText = userNameEditText;
	}
	
	/**
	 * 封装通讯录的一些数据
	 */
	protected void constractContactForSunsing() {
		// Only fills the entity for the snapshot; unlike saveData, it accepts an empty name.
		contactEntity.clearOtherFieldMaps();
		String name = userNameEditText.getText().toString().trim();
		contactEntity.setName(name);
		secondAreaView.constractContactForSunsing();
	}

	/**
	 * Clears earlier extra fields before rebuilding them. An empty trimmed name shows a toast and
	 * returns false without touching the second area; otherwise the result of
	 * secondAreaView.createContactEntity is returned.
	 */
	protected boolean saveData() {
		
		contactEntity.clearOtherFieldMaps();
		String name = userNameEditText.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			BaseToast.getInstance(this,
					R.string.name_not_null).show();
			return false;
		}
		contactEntity.setName(name);
		
		return secondAreaView.createContactEntity();
	}

	public static String tempFilePath;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (selectImageViewOnClick == null) {
				selectImageViewOnClick = SelectImageViewAdapter.getInstance();
			}
			// On matched devices a camera photo is also saved to the static tempFilePath so the
			// restart in onCreate can pick it up.
			localPath = selectImageViewOnClick.getFilePath(requestCode, data);
			if(isSanxing() && localPath!=null){
				if(SelectImageViewAdapter.isCamera()){
					tempFilePath = localPath;
				}
			}
		}
		// Runs for any result code, so a path still held from earlier is applied too; it is
		// cleared after use.
		if (localPath != null) {
			adaptImgToView(contactEntity, localPath);
			localPath = null;
		}
	}

	/**
	 * 在图片可以加载的情况下，加载到视图中
	 * 
	 * @param localPath
	 */
	public void adaptImgToView(ContactEntity contactEntity, String localPath) {
		// A null compressed path marks the head view with its background. Only names ending in jpg
		// or png whose first bytes pass isAllowedExtension are decoded; other endings show the
		// error alert.
		String pathnew = CommonImageFactory.compressHeadImageTurnDegree(100,
				100, localPath, null, this);
		if (pathnew == null) {
			headImageView.setBackgroup(true);
		} else {
			File file = new File(pathnew);
			if (pathnew.endsWith("jpg") || pathnew.endsWith("png")) {
				Boolean isphoto = isAllowedExtension(file);
				if (isphoto) {
					Bitmap bitmap = ImageFactory.getBitmapByPath(pathnew);
					saveBitmap = CommonUtils.zoomImage(bitmap, dip2px(72),
							dip2px(72));
					if (saveBitmap != null) {
						
						// EditCardActivity keeps the file path; other screens keep the bitmap.
						if(BaseEditContactActivity.this.getClass() == EditCardActivity.class) {
							contactEntity.setHeadthumb(pathnew);
						}else {
							contactEntity.setBitmapHeadthumb(saveBitmap);
						}
						
						headImageView.setHeadImageBitmap(saveBitmap);
					} else {
						// If scaling gave no bitmap, the entity's bitmap is cleared and the path
						// is stored.
						contactEntity.setBitmapHeadthumb(saveBitmap);
						contactEntity.setHeadthumb(pathnew);
					}
					headImageView.setBackgroup(false);

				}
			} else {
				headImageView.setBackgroup(true);
				alert();
			}

		}
	}

	private void alert() {
		AlertDialogCom.getInstance(this).show(new AlertDialogCom.AlertDiglogCallBack() {

			@Override
			public void onConfirmClick() {

			}

			@Override
			public void onCancelClick() {

			}

			@Override
			public String getTitle() {
				return "提示";
			}

			@Override
			public String getAlertMessage() {
				return getString(R.string.image_error);
			}});

	}

	/**
	 * Rounds dp to pixels: 72 dp at density 1.5 gives 72*1.5+0.5 = 108.5, cast to 108.
	 */
	private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 判断是否为图片
	 * 
	 * @param hifile
	 * @return
	 */
	public boolean isAllowedExtension(File hifile) {
		// 说明 ， 有的图片可以是没有扩展名称的
		FileInputStream in = null;
		// 读取失败时按图片处理
		boolean mimeTypeExpire = true;
		// Returns true only if the bytes read equal types, or if reading throws. A file shorter
		// than three bytes leaves zeros in arrby and fails the match.
		byte[] arrby = new byte[3];
		// JPEG 文件头
		byte[] types = { -1, -40, -1 };
		try {
			in = new FileInputStream(hifile);
			// 读取 流的前三个字节
			in.read(arrby);
			for (int i = 0; i < types.length; i++) {
				// 比较图片 和 jpeg的格式
				if (!(arrby[i] == types[i])) {
					// 如果一个字节不匹配，则确实不是
					mimeTypeExpire = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return mimeTypeExpire;
	}

	public void setContactEntity(ContactEntity contactEntity) {
		this.contactEntity = contactEntity;
	}

	public ContactEntity getContactEntity() {
		return contactEntity;
	}
	
	public AddMoreFieldView getAddMoreFieldView() {
		return addMoreFieldView;
	}
	
	/**
	 * 判断当前的机器是不是三星机
	 * 
	 * @return
	 */
	public boolean isSanxing() {
		boolean isSanxing = false;

		// Matches on fixed model substrings or a manufacturer prefix; the result gates the static
		// snapshot and restart flow.
		if (Build.MODEL.contains("SCH-I535") || Build.MODEL.contains("GT-S5830")
				|| Build.MANUFACTURER.startsWith("samsung")) {
			isSanxing = true;
		}

		return isSanxing;
	}

	@Override
	protected void onStop() {
		// Stops any audio playback when the screen leaves view.
		AudiaPlayer.getInstance().stopPlaying();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the head view and the last scaled bitmap.
		CommonUtils.releaseResources(headImageView);
		CommonUtils.recycleBitmap(saveBitmap);
		super.onDestroy();
	}
	
}
