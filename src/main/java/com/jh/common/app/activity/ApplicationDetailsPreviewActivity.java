/*
 * Shows full-size app screenshots in a swipeable pager. onCreate reads a list of image file paths
 * and a start index from the launching intent, then runs a background task that inflates one page
 * view per path. When the task ends, on success or failure alike, the collected views go into a
 * pager adapter and the pager jumps to the start index. onDestroy detaches the adapter before
 * releasing the pager's resources.
 */
package com.jh.common.app.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jh.app.util.BaseTask;
import com.jh.common.app.adapter.BaseViewPager;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.test.R;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：查看应用截图大图
 */
public class ApplicationDetailsPreviewActivity extends BaseCollectActivity{
	private ViewPager gallery; //展示截图画廊
    private List<String> imageUrlList; //截图地址列表
    private int position; //初始化选项卡位置

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_app_appdetails_preview);
		
		gallery = (ViewPager)findViewById(R.id.app_detail_gallery_preview_big);		
        // doTask iterates this list with no null check, so the launching intent must carry the
        // "images" extra.
        imageUrlList = getIntent().getStringArrayListExtra("images");
        // With no "position" extra, the pager opens on the first screenshot.
        position = getIntent().getIntExtra("position", 0);
        
        //异步设置结果       
        BaseTask task = new BaseTask(){
            // Filled in doTask and handed to the adapter by both fail and success, so a failure
            // partway through shows only the pages built before it.
            private List<View> lists; //存在每一项的显示        	
			public void prepareTask(Void... params) {
				super.prepareTask(params);
				lists = new ArrayList<View>();
			}

			public void doTask() throws JHException {
				LayoutInflater inflater = LayoutInflater.from(ApplicationDetailsPreviewActivity.this);
				for (int i = 0; i < imageUrlList.size(); i++) {
					String url = imageUrlList.get(i);
					Log.e("url:", String.valueOf(url));
					lists.add(notifyPage(inflater, url));
				}				
			}
        	public void fail(String errorMessage){
        		super.fail(errorMessage);
				gallery.setAdapter(new BaseViewPager(lists)); //设置适配器
				gallery.setCurrentItem(position); //设置当前选项
        	}
			public void success(){
				super.success();
				gallery.setAdapter(new BaseViewPager(lists)); //设置适配器
				gallery.setCurrentItem(position); //设置当前选项
			}
        };       
		excuteTask(task);
	}
	
	@Override
	protected void onDestroy() {
		if(gallery != null){
			gallery.setAdapter(null);
			CommonUtils.releaseResources(gallery);
		}
		super.onDestroy();
	}
	
	/**
	 * 功能：每一项的显示
	 * @param inflater 布局加载器
	 * @param localPath 图片地址
	 * @return 该项的视图
	 */
	private View notifyPage(LayoutInflater inflater, String localPath) {
		// Inflated without a parent; the pager adapter attaches the view later.
		View convertView = inflater.inflate(R.layout.app_content_gallery, null); 
	   	ImageView imageView = (ImageView) convertView.findViewById(R.id.grallery_item);
		// A null entry in the path list shows the failure placeholder instead of being decoded.
		if(localPath == null){
			Resources res = getResources();
			imageView.setImageDrawable(res.getDrawable(R.drawable.app_detail_preview_fail));
		}else{
			// BitmapFactory.decodeFile returns null for a missing or undecodable file, and the
			// image view then shows nothing.
			Bitmap bitmap = BitmapFactory.decodeFile(localPath);//加载显示
			imageView.setImageBitmap(bitmap);
		}
		return convertView;
	}
}
