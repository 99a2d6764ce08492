/*
 * Re-encodes a photo file as a JPEG in a new file and returns that file's absolute path, or null
 * when any step inside the try fails. Each public method maps the source file's byte length to a
 * JPEG quality through the same ten-step ladder, so larger sources are written at lower quality.
 * The first compressPic decodes the bitmap itself with a sample size derived from the screen size.
 * The other methods get the bitmap from ImageFactory.getFileBitmap for a target size. Output goes
 * to a temporary image file from the CacheManager file cache unless a save path is given, and
 * compressHeadImageTurnDegree also rotates the bitmap by the EXIF angle that getDegree reads.
 */
package com.jh.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import com.jh.app.util.ImageFactory;
import com.jh.common.cache.CacheManager;
import com.jh.common.cache.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 类描述: 对图片处理的工具类
 */
public class CommonImageFactory {
	/** 
     * 角度 90 
     */  
    private static final int DEGREE_90 = 90;  
    /** 
     * 角度 180 
     */  
    private static final int DEGREE_180 = 180;  
    /** 
     * 角度 270 
     */  
    private static final int DEGREE_270 = 270;  

	
	/**
	 * 压缩图片
	 * @param mCurrentPhotoPath 原图url
	 * @param deleteLocalPic 是否删除本地图片
	 * @return compressPic
	 */
	public static String compressPic(String mCurrentPhotoPath,boolean deleteLocalPic) {
		String compressPic = null;
		System.gc();
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight without allocating pixels, so the
		// size is known before the sample size is chosen.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Each axis is divided as integers, the larger ratio is taken and it is floored at 1: a
		// 4000x3000 photo on a 1080x1920 screen gives max(3, 1) = 3, while a photo smaller than
		// the screen gives 0, which becomes 1.
		int scaleFactor = Math.max(Math.max(photoW / dm.widthPixels, photoH / dm.heightPixels), 1);
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;
		File filePhoto = null;
		try {
			filePhoto = new File(mCurrentPhotoPath);
			// The output is a new temp file in the image cache, so the source file is not
			// overwritten here.
			File fileAfterCompress = new File(CacheManager.getInstance().getFileCache().createTempFile(FileCache.FileEnum.IMAGE));
			FileOutputStream fos = new FileOutputStream(fileAfterCompress);
			// decodeFile returns null when the file cannot be decoded, which makes the compress
			// call below throw and the method return null.
			Bitmap compressBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
			int qulity = 100;
			// Quality is chosen by the source's size in bytes with strict greater-than tests: a
			// 600000-byte file passes 512000 and gets 60, while a file of 102400 bytes or less
			// keeps 100.
			if (filePhoto.length() > 10240000) {
				qulity = 5;
			} else if (filePhoto.length() > 5120000) {
				qulity = 10;
			} else if (filePhoto.length() > 4096000) {
				qulity = 20;
			} else if (filePhoto.length() > 3072000) {
				qulity = 30;
			} else if (filePhoto.length() > 2048000) {
				qulity = 40;
			} else if ((filePhoto.length() > 1024000)) {
				qulity = 50;
			} else if (filePhoto.length() > 512000) {
				qulity = 60;
			} else if (filePhoto.length() > 409600) {
				qulity = 70;
			} else if (filePhoto.length() > 307200) {
				qulity = 80;
			} else if (filePhoto.length() > 102400) {
				qulity = 90;
			}
			compressBitmap.compress(Bitmap.CompressFormat.JPEG, qulity , fos);
            fos.close();
            // Recycling frees the bitmap's pixel memory right after it is written, so the bitmap
            // must not be used after this.
            if (!compressBitmap.isRecycled()) {
            	compressBitmap.recycle();
			}
			compressPic = fileAfterCompress.getAbsolutePath();
		} catch (Exception e) {
			compressPic = null;
			e.printStackTrace();
		} finally {
			// The original is deleted only when the caller asked for it and compression produced a
			// path, so a failed compression leaves the source in place.
			if (compressPic != null && deleteLocalPic) {
				filePhoto.delete();
			}
		}
		return compressPic;
	}

	/**
	 * 压缩图片
	 * @param targetW 目标宽度
	 * @param targetH 目标高度
	 * @param mCurrentPhotoPath 原图url
	 * @param context
	 * @return compressPic
	 */
	public static String compressPic(int targetW, int targetH, String mCurrentPhotoPath, Context context) {
		String compressPic = null;
		System.gc();
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;
		// targetW and targetH must be nonzero: this division runs before the try, so a zero throws
		// ArithmeticException to the caller instead of returning null.
		int scaleFactor = Math.max(Math.max(photoW / targetW, photoH / targetH), 1);
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		try {
			File filePhoto = new File(mCurrentPhotoPath);
			int qulity = 100;
			if (filePhoto.length() > 10240000) {
				qulity = 5;
			} else if (filePhoto.length() > 5120000) {
				qulity = 10;
			} else if (filePhoto.length() > 4096000) {
				qulity = 20;
			} else if (filePhoto.length() > 3072000) {
				qulity = 30;
			} else if (filePhoto.length() > 2048000) {
				qulity = 40;
			} else if ((filePhoto.length() > 1024000)) {
				qulity = 50;
			} else if (filePhoto.length() > 512000) {
				qulity = 60;
			} else if (filePhoto.length() > 409600) {
				qulity = 70;
			} else if (filePhoto.length() > 307200) {
				qulity = 80;
			} else if (filePhoto.length() > 102400) {
				qulity = 90;
			}
			// The bitmap comes from ImageFactory.getFileBitmap at the target size, while the
			// quality is still taken from the source file's byte length above.
			Bitmap compressBitmap = ImageFactory.getFileBitmap(mCurrentPhotoPath, targetW, targetH, context);
			File fileAfterCompress = new File(CacheManager.getInstance().getFileCache().createTempFile(FileCache.FileEnum.IMAGE));
			FileOutputStream fos = new FileOutputStream(fileAfterCompress);
			compressBitmap.compress(Bitmap.CompressFormat.JPEG, qulity, fos);
			fos.close();
			if (!compressBitmap.isRecycled()) {
				compressBitmap.recycle();
				System.gc();
			}
			compressPic = fileAfterCompress.getAbsolutePath();
		} catch (Exception e) {
			compressPic = null;
			e.printStackTrace();
		}
		return compressPic;
	}
	
	
	/**
	 * 压缩图片
	 * @param targetW 目标宽度
	 * @param targetH 目标高度
	 * @param mCurrentPhotoPath 原图url
	 * @param context
	 * @return compressPic
	 */
	public static String compressHeadImage(int targetW, int targetH, String mCurrentPhotoPath, Context context) {
		// Passing a null save path makes the overload write to a cache temp file.
		return compressHeadImage(targetW, targetH, mCurrentPhotoPath, null, context);
	}
	
	
	/**
	 * 压缩图片
	 * @param targetW 目标宽度
	 * @param targetH 目标高度
	 * @param mCurrentPhotoPath 原图url
	 * @param context
	 * @return compressPic
	 */
	public static String compressHeadImage(int targetW, int targetH, String mCurrentPhotoPath, String savelocalPath, Context context) {
		String compressPic = null;
		System.gc();
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;
		int scaleFactor = Math.max(Math.max(photoW / targetW, photoH / targetH), 1);
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		try {
			File filePhoto = new File(mCurrentPhotoPath);
			File fileAfterCompress = null;
			// A null savelocalPath selects a cache temp file; otherwise the given path is opened
			// for writing, which replaces any existing content.
			if (savelocalPath == null) {
				fileAfterCompress = new File(CacheManager.getInstance().getFileCache().createTempFile(FileCache.FileEnum.IMAGE));
			}else{
				fileAfterCompress = new File(savelocalPath);
			}
			FileOutputStream fos = new FileOutputStream(fileAfterCompress);
			Bitmap compressBitmap = ImageFactory.getFileBitmap(mCurrentPhotoPath, targetW, targetH, context);
			int qulity = 100;
			if (filePhoto.length() > 10240000) {
				qulity = 5;
			} else if (filePhoto.length() > 5120000) {
				qulity = 10;
			} else if (filePhoto.length() > 4096000) {
				qulity = 20;
			} else if (filePhoto.length() > 3072000) {
				qulity = 30;
			} else if (filePhoto.length() > 2048000) {
				qulity = 40;
			} else if ((filePhoto.length() > 1024000)) {
				qulity = 50;
			} else if (filePhoto.length() > 512000) {
				qulity = 60;
			} else if (filePhoto.length() > 409600) {
				qulity = 70;
			} else if (filePhoto.length() > 307200) {
				qulity = 80;
			} else if (filePhoto.length() > 102400) {
				qulity = 90;
			}
			
			compressBitmap.compress(Bitmap.CompressFormat.JPEG, qulity , fos);
			fos.close();
			if (!compressBitmap.isRecycled()) {
				compressBitmap.recycle();
				System.gc();
			}
			compressPic = fileAfterCompress.getAbsolutePath();
		} catch (Exception e) {
			compressPic = null;
			e.printStackTrace();
		}
		return compressPic;
	}

	/**
	 * 压缩图片
	 * @param targetW 目标宽度
	 * @param targetH 目标高度
	 * @param mCurrentPhotoPath 原图url
	 * @param context
	 * @return compressPic
	 */
	public static String compressHeadImageTurnDegree(int targetW, int targetH, String mCurrentPhotoPath, String savelocalPath, Context context) {
		String compressPic = null;
		System.gc();
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;
		int scaleFactor = Math.max(Math.max(photoW / targetW, photoH / targetH), 1);
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		try {
			File filePhoto = new File(mCurrentPhotoPath);
			File fileAfterCompress = null;
			if (savelocalPath == null) {
				fileAfterCompress = new File(CacheManager.getInstance().getFileCache().createTempFile(FileCache.FileEnum.IMAGE));
			}else{
				fileAfterCompress = new File(savelocalPath);
			}
			FileOutputStream fos = new FileOutputStream(fileAfterCompress);
			Bitmap compressBitmap = ImageFactory.getFileBitmap(mCurrentPhotoPath, targetW, targetH, context);
			
			// getDegree reads the EXIF orientation of the source; if it throws, the catch below
			// returns null.
			int degree = getDegree(mCurrentPhotoPath);
			if (degree != 0) {
				Matrix matrix = new Matrix();
				matrix.reset();// 重置matrix
				matrix.postRotate(degree);// 旋转图片
				// Rotating by 90 or 270 swaps width and height, so a 300x400 bitmap becomes
				// 400x300, and the filter flag smooths the resampled pixels.
				compressBitmap = Bitmap.createBitmap(compressBitmap, 0, 0, compressBitmap.getWidth(),
						compressBitmap.getHeight(), matrix, true);
			}
			
			int qulity = 100;
			if (filePhoto.length() > 10240000) {
				qulity = 5;
			} else if (filePhoto.length() > 5120000) {
				qulity = 10;
			} else if (filePhoto.length() > 4096000) {
				qulity = 20;
			} else if (filePhoto.length() > 3072000) {
				qulity = 30;
			} else if (filePhoto.length() > 2048000) {
				qulity = 40;
			} else if ((filePhoto.length() > 1024000)) {
				qulity = 50;
			} else if (filePhoto.length() > 512000) {
				qulity = 60;
			} else if (filePhoto.length() > 409600) {
				qulity = 70;
			} else if (filePhoto.length() > 307200) {
				qulity = 80;
			} else if (filePhoto.length() > 102400) {
				qulity = 90;
			}
			
			// The bitmap written and recycled here is the rotated one whenever a rotation was
			// applied.
			compressBitmap.compress(Bitmap.CompressFormat.JPEG, qulity , fos);
			fos.close();
			if (!compressBitmap.isRecycled()) {
				compressBitmap.recycle();
				System.gc();
			}
			compressPic = fileAfterCompress.getAbsolutePath();
		} catch (Exception e) {
			compressPic = null;
			e.printStackTrace();
		}
		return compressPic;
	}
	
	/**
	 * 该函数主要用来获取图片的角度
	 * @param path
	 * @return
	 * @throws IOException
	 */
	private static int getDegree(String path) throws IOException {  
		int degree  = 0;
		ExifInterface eif = new ExifInterface(path);  
		if (eif != null) {
			// A missing orientation tag reads as ORIENTATION_UNDEFINED; that value and every other
			// value except the three pure rotations, including the mirrored ones, fall to the
			// default and give 0.
			int tag = eif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (tag) {  
			case ExifInterface.ORIENTATION_ROTATE_90:  
				degree = DEGREE_90;  
				break;  
			case ExifInterface.ORIENTATION_ROTATE_180:  
				degree = DEGREE_180;  
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:  
				degree = DEGREE_270; 
				break;
			default:
				degree = 0;
			}
		}
		return degree;
	}  
}
