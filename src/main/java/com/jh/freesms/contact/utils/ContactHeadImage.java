package com.jh.freesms.contact.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;

import com.jh.common.app.application.AppSystem;
import com.jh.common.headview.HeadImageView;
import com.jh.freesms.contact.model.ContactEntity;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 联系人头像：从通讯录读取联系人（RawContacts._ID）的照片，按联系人缓存，
 * 列表中的头像在后台线程加载后再显示。
 */
public class ContactHeadImage {

	private static ContactHeadImage instance;

	/** 已加载的头像 */
	private Map<String, SoftReference<Bitmap>> headImages = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/** 已确认没有头像的联系人 */
	private Set<String> noHeadContacts = Collections.synchronizedSet(new HashSet<String>());

	/** 每个头像控件当前要显示的联系人，控件被列表复用后旧的加载结果不再显示 */
	private Map<HeadImageView, String> waitingViews = Collections
			.synchronizedMap(new WeakHashMap<HeadImageView, String>());

	private ExecutorService executor = Executors.newFixedThreadPool(2);

	private Handler handler = new Handler(Looper.getMainLooper());

	private ContactHeadImage() {
	}

	public static synchronized ContactHeadImage getInstance() {
		if (instance == null) {
			instance = new ContactHeadImage();
		}
		return instance;
	}

	/**
	 * 取缓存中的头像
	 * 
	 * @return 没有加载过或没有头像时返回 null
	 */
	public Bitmap getContactHeadStr(String contactId) {
		SoftReference<Bitmap> reference = headImages.get(contactId);
		if (reference != null) {
			Bitmap bitmap = reference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
			headImages.remove(contactId);
		}
		return null;
	}

	/**
	 * 在后台加载联系人头像，加载完成后显示到控件上
	 */
	public void preparePhoto(Context context, final HeadImageView headView, final String contactId) {
		if (headView == null || contactId == null || contactId.length() == 0) {
			return;
		}
		waitingViews.put(headView, contactId);
		Bitmap bitmap = getContactHeadStr(contactId);
		if (bitmap != null) {
			waitingViews.remove(headView);
			headView.setHeadImageBitmap(bitmap);
			return;
		}
		if (noHeadContacts.contains(contactId)) {
			waitingViews.remove(headView);
			return;
		}
		final Context appContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap photo = loadHeadImage(appContext, contactId);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (contactId.equals(waitingViews.get(headView))) {
							waitingViews.remove(headView);
							if (photo != null) {
								headView.setHeadImageBitmap(photo);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * 在后台加载联系人头像并显示到控件上
	 */
	public void addHeadImage(String contactId, HeadImageView headView) {
		preparePhoto(AppSystem.getInstance().getContext(), headView, contactId);
	}

	/**
	 * 直接读取联系人头像（耗时，不要在主线程调用）
	 * 
	 * @return 没有头像时返回 null
	 */
	public Bitmap getHeadImageViewBitmap(Context context, String contactId) {
		if (contactId == null) {
			return null;
		}
		byte[] photo = queryPhotoData(context, Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
				new String[] { contactId, Photo.CONTENT_ITEM_TYPE });
		return decode(photo);
	}

	/** 联系人头像改变或联系人被删除后清除缓存 */
	public void deleteHeadImage(String contactId) {
		headImages.remove(contactId);
		noHeadContacts.remove(contactId);
	}

	/** 清除全部缓存 */
	public void deletes() {
		headImages.clear();
		noHeadContacts.clear();
		waitingViews.clear();
	}

	/**
	 * 备份时把联系人头像的数据放入联系人实体
	 * 
	 * @param contactIds 需要保存的联系人
	 * @param contactMaps 联系人ID对应的实体
	 */
	public void getContactNeedSaveHeadData(List<String> contactIds, Map<String, ContactEntity> contactMaps) {
		if (contactIds == null || contactIds.size() == 0 || contactMaps == null) {
			return;
		}
		Set<String> ids = new HashSet<String>(contactIds);
		Context context = AppSystem.getInstance().getContext();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Data.CONTENT_URI,
					new String[] { Data.RAW_CONTACT_ID, Photo.PHOTO }, Data.MIMETYPE + "=?",
					new String[] { Photo.CONTENT_ITEM_TYPE }, null);
			while (cursor != null && cursor.moveToNext()) {
				String contactId = cursor.getString(0);
				byte[] photo = cursor.getBlob(1);
				if (ids.contains(contactId) && photo != null && photo.length > 0) {
					ContactEntity entity = contactMaps.get(contactId);
					if (entity != null) {
						entity.setByteHeadthumb(photo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 联系人头像数据行的ID
	 * 
	 * @return 没有头像时返回 0
	 */
	public long getContactPhontoId(Context context, String contactId) {
		long photoId = 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Data.CONTENT_URI,
					new String[] { Data._ID, Photo.PHOTO },
					Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
					new String[] { contactId, Photo.CONTENT_ITEM_TYPE }, null);
			while (cursor != null && cursor.moveToNext()) {
				byte[] photo = cursor.getBlob(1);
				if (photo != null && photo.length > 0) {
					photoId = cursor.getLong(0);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return photoId;
	}

	/**
	 * 按头像数据行的ID读取头像
	 */
	public Bitmap getContactHeadThumbBitmap(Context context, String contactId, long photoId) {
		Bitmap bitmap = getContactHeadStr(contactId);
		if (bitmap == null) {
			byte[] photo = queryPhotoData(context, Data._ID + "=?",
					new String[] { String.valueOf(photoId) });
			bitmap = decode(photo);
			if (bitmap != null) {
				headImages.put(contactId, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	private Bitmap loadHeadImage(Context context, String contactId) {
		Bitmap bitmap = getContactHeadStr(contactId);
		if (bitmap == null) {
			bitmap = getHeadImageViewBitmap(context, contactId);
			if (bitmap != null) {
				headImages.put(contactId, new SoftReference<Bitmap>(bitmap));
			} else {
				noHeadContacts.add(contactId);
			}
		}
		return bitmap;
	}

	private byte[] queryPhotoData(Context context, String selection, String[] args) {
		byte[] photo = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Data.CONTENT_URI,
					new String[] { Photo.PHOTO }, selection, args, null);
			while (cursor != null && cursor.moveToNext()) {
				photo = cursor.getBlob(0);
				if (photo != null && photo.length > 0) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return photo;
	}

	private Bitmap decode(byte[] photo) {
		if (photo == null || photo.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(photo, 0, photo.length);
	}
}
