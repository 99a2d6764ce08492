/*
 * Builds an avatar widget from an inflated layout holding a picture, a one-character text fallback
 * and a small status icon, and fills the picture from a remote url via ImageLoaderLocal, a file
 * path, a bitmap, a uri string, a resource or a drawable. When a source is empty, the text "null"
 * or a recycled bitmap, setHeadImageContent shows the default resource and the last character of
 * the stored content. Remote loads register the picture view in ImageLoaderLocal's static isGrays
 * and urltoImageViews tables, and the static clear method removes entries for one Context. Line
 * status and operate status share one icon view, so their visibility setters act on the same view.
 */
package com.jh.common.headview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.ImageFactory;
import com.jh.common.app.util.ImageLoaderLocal;
import com.jh.common.test.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HeadImageView extends RelativeLayout{
	
	private ImageView headImageContent;
	private ImageView headImageStatus;
	private TextView defluteContent;
	/**
	 * Set once in initView; the null check there keeps a repeat call from inflating a second copy
	 * of the layout.
	 */
	private View view;
	//true 显示进度
	private boolean showProgress;
	//操作状态
	private operateStatus oStatus;
	private lineStatus lStatus;
	private int mProgress;
	
	private boolean showOperateStatus;
	private boolean canClick;
	public enum lineStatus{
		onLine,
		outLine
	}
	public boolean isCanClick() {
		return canClick;
	}
	/**
	 * Passing false only clears clickable and ignores l, so a listener attached by an earlier call
	 * stays on the picture.
	 */
	public void setCanClick(boolean canClick,final OnClickListener l) {
		this.canClick = canClick;
		if(this.canClick){
			this.headImageContent.setClickable(true);
			this.headImageContent.setOnClickListener(l);
		}else{
			this.headImageContent.setClickable(false);
		}
	}
	public enum operateStatus{
		onSend,
		onCall 
	};
	private boolean showLineStatus;
	public int[] getLineStatusR() {
		return lineStatusR;
	}
	public void setLineStatusR(int[] lineStatusR) {
		this.lineStatusR = lineStatusR;
	}
	public int[] getSendSmsStatus() {
		return sendSmsStatus;
	}
	public void setSendSmsStatus(int[] sendSmsStatus) {
		this.sendSmsStatus = sendSmsStatus;
	}
	/**
	 * Index 0 is the online icon and 1 the offline icon; setlStatus reads lineStatusDrawable in
	 * this same order.
	 */
	private int[] lineStatusR = {
			R.drawable.common_about_online,
			R.drawable.common_about_outline
	};
	/**
	 * Static, so each initView of any instance rebuilds it from that instance's lineStatusR and
	 * all instances share the last array built; setLineStatusR after construction does not change
	 * it.
	 */
	private static Drawable[] lineStatusDrawable;
	/**
	 * setoStatus shows index 0 for onSend and index 1 for onCall.
	 */
	private int[] sendSmsStatus = {
			R.drawable.common_about_outline,
			R.drawable.common_about_outline
	};
	private CharSequence content;
	private int defaultHeadImage = R.drawable.common_head_view;
	/**
	 * Passed to the loader as the resource for url loads; defaultHeadImage is what the
	 * empty-source fallback shows.
	 */
	private int fieldHeadImage = R.drawable.common_head_view;
	private Context contexts;
	public HeadImageView(Context context){
		super(context);
		contexts = context;
		initView();
	}
	public HeadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		contexts = context;
		initView();
	}

	public HeadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		contexts = context;
		initView();
	}
	public void initView() {
		if(view == null){
			// attachToRoot is true, so the returned view is this layout and the children are
			// looked up inside it.
			view  = LayoutInflater.from(contexts).inflate(R.layout.common_head_image_view, this, true);
			headImageContent = (ImageView)view.findViewById(R.id.common_head_bg_img);
			defluteContent = (TextView)view.findViewById(R.id.common_head_bg_tv);
			headImageStatus = (ImageView)view.findViewById(R.id.common_head_st_img);
			lineStatusDrawable = new Drawable[lineStatusR.length];
			for (int ii = 0; ii < lineStatusR.length; ii++) {
				lineStatusDrawable[ii] = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), lineStatusR[ii]));
			}
		}
	}
	
	public void updateProgress(int progress){
		this.mProgress = progress;
	}
    
	public void setHeadImageUrl(String url){
		this.setHeadImageUrl(url, false);
	}
	
	public void setHeadImageUrl(String url, boolean isGray){
		headImageContent.setVisibility(View.VISIBLE);
		defluteContent.setVisibility(View.INVISIBLE);
		// An empty url or the literal text "null" in any letter case skips the loader and shows
		// the fallback instead.
		if(!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)){
			
			// A false flag removes the view from the shared map so a reused view does not keep a
			// gray flag from a previous url.
			if (isGray) {
				ImageLoaderLocal.isGrays.put(headImageContent, isGray);
			} else {
				ImageLoaderLocal.isGrays.remove(headImageContent);
			}
			ImageLoaderLocal.getInstance().loadDrawable(url, headImageContent, fieldHeadImage); 
			// Every call appends the view to the url's list even if already there, so the same url
			// set twice lists the view twice; clear(Context) is what removes these entries.
			if(ImageLoaderLocal.urltoImageViews.containsKey(url)){
				List<ImageView> li = ImageLoaderLocal.urltoImageViews.get(url);
				li.add(headImageContent);
			}else{
				List<ImageView> concurrentImageViews = new ArrayList<ImageView>();
				concurrentImageViews.add(headImageContent);
				ImageLoaderLocal.urltoImageViews.put(url, concurrentImageViews);
			}
		}else{
			setHeadImageContent();
		}
    }
	
	public void setBackgroup(boolean backgroup){
		if (backgroup) {
			headImageContent.setBackgroundResource(R.drawable.common_head_view);
		} else {
			headImageContent.setBackgroundColor(Color.WHITE);
		}
	}
	
	public void setHeadImageLocalPath(String localPath){
		headImageContent.setVisibility(View.VISIBLE);
		defluteContent.setVisibility(View.INVISIBLE);
		if(TextUtils.isEmpty(localPath) || "null".equalsIgnoreCase(localPath)){
			setHeadImageContent();
		}else{
			headImageContent.setImageBitmap(ImageFactory
					.getBitmapByPath(localPath));
		}
	}
	
	public void setHeadImageBitmap(Bitmap bitmap){
		headImageContent.setVisibility(View.VISIBLE);
		defluteContent.setVisibility(View.INVISIBLE);
		if(bitmap!=null){
			// A recycled bitmap cannot be drawn, so it takes the same fallback as null.
			if (!bitmap.isRecycled()) {
				headImageContent.setImageBitmap(bitmap);
			} else {
				setHeadImageContent();
			}
		}else{
			setHeadImageContent();
		}
	}
	
	private void setHeadImageContent() {
		// With a non-positive default the picture keeps whatever it showed before, while the text
		// still appears on top.
		if(defaultHeadImage>0){
			headImageContent.setImageResource(defaultHeadImage);
		}
		defluteContent.setVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(content)){
			// Only the last character is shown, e.g. content "Zhang" gives "g"; the isEmpty check
			// ensures length-1 is not negative.
			defluteContent.setText(content.toString().substring(content.length()-1, content.length()));
		}else{
			defluteContent.setText("");
		}
	}
	
	public void setHeadImageByUri(String uriPath){
		headImageContent.setVisibility(View.VISIBLE);
		defluteContent.setVisibility(View.INVISIBLE);
		if(TextUtils.isEmpty(uriPath) || "null".equalsIgnoreCase(uriPath)){
			setHeadImageContent();
		}else{
			headImageContent.setImageURI(Uri.parse(uriPath));
		}
	}
	
	public void setDefaultContent(String mContent){
		content = mContent;
		headImageContent.setVisibility(View.VISIBLE);
		defluteContent.setVisibility(View.VISIBLE);
		// Unlike setHeadImageContent, a non-positive default falls back to common_head_view rather
		// than keeping the old image.
		if(defaultHeadImage>0){
			headImageContent.setImageResource(defaultHeadImage);
		}else{
			headImageContent.setImageResource(R.drawable.common_head_view);
		}
		if(!TextUtils.isEmpty(content)){
			defluteContent.setText(content.toString().substring(content.length()-1, content.length()));
		}else{
			defluteContent.setText("");
		}
	}
	
	public Drawable getImage() {
		return headImageContent.getDrawable();
	}
	public void setExactContent(CharSequence mContent,Drawable bitmap){
		content = mContent;
		headImageContent.setVisibility(View.VISIBLE);
		defluteContent.setVisibility(View.VISIBLE);
		// Compares by reference, so the same drawable object is not set again; the text here is
		// the full content, not its last character.
		if(getImage() != bitmap){
			headImageContent.setImageDrawable(bitmap);
		}
		defluteContent.setText(mContent);
	}
	/**
	 * 是否显示进度
	 * @param showProgress
	 */
	public void setShowProgress(boolean showProgress){
		this.showProgress = showProgress;
	}
	
	/**
	 * 是否显示上下线状态图标
	 * @param showLineStatus
	 */
	public void setShowLineStatus(boolean showLineStatus){
		// Acts only when the value changes; setShowOperateStatus alters the same view without
		// updating this flag, so repeating the stored value does nothing even if that method hid
		// the icon.
		if(this.showLineStatus != showLineStatus){
			this.showLineStatus = showLineStatus;
			if(this.showLineStatus){
				this.headImageStatus.setVisibility(View.VISIBLE);
			}else{
				this.headImageStatus.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 设置上下线状态
	 * @param lStatus
	 */
	public void setlStatus(lineStatus lStatus){
		// A null status matches neither branch and leaves the icon as is, but null is still stored
		// below.
		if(lStatus != this.lStatus){
			if(lStatus == lineStatus.onLine){
				if(this.headImageStatus.getDrawable() != lineStatusDrawable[0]){
					headImageStatus.setImageDrawable(lineStatusDrawable[0]);
				}
			}else if(lStatus == lineStatus.outLine){
				if(this.headImageStatus.getDrawable() != lineStatusDrawable[1]){
					headImageStatus.setImageDrawable(lineStatusDrawable[1]);
				}
			}
		}
		this.lStatus = lStatus;
	}
	
	/**
	 * 是否显示操作状态图标
	 * @param showOperateStatus
	 */
	public void setShowOperateStatus(boolean showOperateStatus){
		this.showOperateStatus = showOperateStatus;
		if(this.showOperateStatus){
			this.headImageStatus.setVisibility(View.VISIBLE);
		}else{
			this.headImageStatus.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置操作状态
	 * @param oStatus
	 */
	public void setoStatus(operateStatus oStatus){
		// A null status is stored while the icon keeps its previous image.
		this.oStatus = oStatus;
		if(oStatus == operateStatus.onSend){
			headImageStatus.setImageResource(sendSmsStatus[0]);
		}else if(oStatus == operateStatus.onCall){
			headImageStatus.setImageResource(sendSmsStatus[1]);
		}
	}
	
	
	/**
	 * The new resource is shown at once and also becomes the fallback image for empty sources.
	 */
	public void setDefaultResId(int defaultResId){
		this.defaultHeadImage = defaultResId;
		headImageContent.setVisibility(View.VISIBLE);
		defluteContent.setVisibility(View.INVISIBLE);
		headImageContent.setImageResource(defaultHeadImage);
	}
	
	public void setDefaultDrawable(Drawable drawable){
		headImageContent.setVisibility(View.VISIBLE);
		defluteContent.setVisibility(View.INVISIBLE);
		if(getImage() != drawable){
			headImageContent.setImageDrawable(drawable);
		}
	}
	
	
	/**
	 * Stores the failed resource for later url loads but displays defaultHeadImage, not the new
	 * resource.
	 */
	public void setFailedResId(int failedResId){
		this.fieldHeadImage = failedResId;
		headImageContent.setVisibility(View.VISIBLE);
		defluteContent.setVisibility(View.INVISIBLE);
		headImageContent.setImageResource(defaultHeadImage);
	}
	
	public void setTextViewColor(ColorStateList color) {
		defluteContent.setTextColor(color);
	}
	
	public void setTextViewSize(float textSize) {
		defluteContent.setTextSize(textSize);
	}
	
	public void setHeadImageScaleType(ImageView.ScaleType scaleType) {
		headImageContent.setScaleType(scaleType);
	}
	
	public void setImageViewGray(ImageView imageView) {
		
	}
	
	// Drops every image view of the given context from the loader's gray and url tables.
	public static void clear(Context context) {
		// Views are matched by Context identity, so entries belonging to other activities stay in
		// the table.
		if (ImageLoaderLocal.isGrays.size() > 0) {
			Iterator iter = ImageLoaderLocal.isGrays.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				ImageView val = (ImageView) entry.getKey();
				if (context == val.getContext()) {
					iter.remove();
				}
			}
		}
		
		// Emptied lists stay in the map under their url key; only the views of the matching
		// context are removed.
		Iterator iter = ImageLoaderLocal.urltoImageViews.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			List<ImageView> val = (List<ImageView>) entry.getValue();
			Iterator iter2 = val.iterator();
			while (iter2.hasNext()) {
				ImageView val2 = (ImageView) iter2.next();
				if (context == val2.getContext()) {
					iter2.remove();
				}
			}
		}
	}
};
