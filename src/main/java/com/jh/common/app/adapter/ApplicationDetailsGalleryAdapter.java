/*
 * Supplies gallery image views for a list of local image file paths, one per position. getView
 * reuses or inflates an item, then sizes and scales the image by the constructor's flag: when it
 * is set, the image fills its parent and is stretched; otherwise it gets a fixed 180 by 250 dip
 * box and keeps its aspect ratio. A null path shows a fallback preview drawable instead of a
 * decoded file.
 */
package com.jh.common.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.jh.common.app.util.CommonUtils;
import com.jh.common.test.R;

import java.util.List;

public class ApplicationDetailsGalleryAdapter extends BaseAdapter{
	
	private List<String> localPathList;
	private Context mContext;
	private LayoutInflater inflater;

	/**
	 * This is set once in the constructor and applies to both the fallback drawable and decoded
	 * images.
	 */
	private boolean flag;
	
	public ApplicationDetailsGalleryAdapter(Context context, List<String> localPathList,boolean flag ) {
		this.flag = flag;
		this.mContext = context;
		this.localPathList = localPathList;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return localPathList.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed, and each item's content comes only from the path that getView
		// reads.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String localPath = localPathList.get(position);
		// Both branches below set the layout params and scale type again, so a recycled view does
		// not keep another item's sizing.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_app_appdetails_gallery_item, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.grallery_item);
		
		// A null path entry still gets sized by the flag, then shows the fallback preview
		// drawable.
		if (null == localPath) {
			final Resources res = mContext.getResources();
			if(flag){
				imageView.setLayoutParams(new Gallery.LayoutParams
						(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				imageView.setScaleType(ScaleType.FIT_XY);//拉伸
				imageView.setImageDrawable(res.getDrawable(R.drawable.app_detail_preview_fail));
			}else {
				// The fixed box is given in dip and converted by CommonUtils.dipTopx before it is
				// used as the gallery item size.
				imageView.setLayoutParams(new Gallery.LayoutParams(
						CommonUtils.dipTopx(180),CommonUtils.dipTopx(250)));
				imageView.setScaleType(ScaleType.FIT_CENTER);
				imageView.setImageDrawable(res.getDrawable(R.drawable.app_detail_preview_fail));
			}
			return convertView;
		} else {
			if(flag){
				imageView.setLayoutParams(new Gallery.LayoutParams
						(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				imageView.setScaleType(ScaleType.FIT_XY);//拉伸
				// BitmapFactory.decodeFile reads the whole file on every call and returns null if
				// the file cannot be decoded, which leaves the view empty.
				imageView.setImageBitmap(BitmapFactory.decodeFile(localPath));
			}else {
				imageView.setLayoutParams(new Gallery.LayoutParams(
						CommonUtils.dipTopx(180),CommonUtils.dipTopx(250)));
				imageView.setScaleType(ScaleType.FIT_CENTER);
				// Only this fixed-size branch checks that the file exists; if it does not, no
				// image is set and a recycled view keeps what it showed before.
				if(CommonUtils.isFileExists(localPath)){
					imageView.setImageBitmap(BitmapFactory.decodeFile(localPath));
				}
			}
			return convertView;
		}
	}

}
