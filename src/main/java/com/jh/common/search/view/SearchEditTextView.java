/*
 * A search bar widget that inflates a layout holding an autocomplete text field, a search button
 * and a sound-search button. The host activity wires it up with setSearchEditActivity, which
 * stores the activity, the suggestion list and the result callback, and builds the suggestion
 * adapter. Clicking the search button sends the field's text to the callback. Suggestion dropdown
 * height is set the same way in three places: more than three suggestions caps it at 120 dp, one
 * to three wraps content, and zero leaves it unchanged.
 */
package com.jh.common.search.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jh.common.app.util.CommonUtils;
import com.jh.common.search.activty.SearchEditTextActivity;
import com.jh.common.test.R;
import com.jh.net.NetStatus;

import java.util.List;

public class SearchEditTextView extends  RelativeLayout {
	
	private ImageButton searchResult;
	private ImageButton soundSearchImage;
	private AutoCompleteTextView autoTextView;
	private LayoutInflater inflater;
	private treatResultCallBack treatBack;
	private List<Object> resultLists;
	private List<String> searchNames;
	private SearchEditTextActivity searchActivity;
	private ArrayAdapter<String> adapter;
	private Context context;
	private long soundSearchDelayTiem;
	/**
	 * Time in milliseconds of the last accepted sound-search click; it starts at 0, so the first
	 * click always passes the one-second throttle.
	 */
	private long lastTiem;
	private boolean hasSoundSearch;
	private int maxSeachTextLen;
	/**
	 * Each constructor calls initView, so the child views exist before any setter or getter runs.
	 */
	public SearchEditTextView(Context context,AttributeSet att){
		super(context,att);
		this.context=context;
		initView();
		
	}
	public SearchEditTextView(Context context,AttributeSet att,int style){
		super(context,att,style);
		this.context=context;
		initView();
	}
	
	public SearchEditTextView(Context context){
		super(context);
		this.context=context;
		initView();
	}
	
	public CharSequence getText(){
		return autoTextView.getText();
	};
	
	/**
	 * A non-null watcher is added alongside any watcher already attached, because
	 * addTextChangedListener does not replace earlier ones. Null installs the default watcher that
	 * reopens the dropdown.
	 */
	public void setTextWatcher(TextWatcher watcher){
		if(watcher!=null){
			autoTextView.addTextChangedListener(watcher);
		}else{
			autoTextView.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override  
				public void afterTextChanged(Editable s) { 
					// The adapter stays null until setSearchEditActivity receives a non-null name
					// list, so before that, typing never opens a dropdown.
					if(adapter!=null){
						// Blank or whitespace-only text does not open the dropdown.
						if(s.toString().trim().length()>0){
							// With 5 matches the height is capped at 120 dp, and with 2 it wraps
							// content. With 0 the method returns before showDropDown, so no empty
							// popup appears.
							if(adapter.getCount()>3){
								autoTextView.setDropDownHeight(CommonUtils.dipTopx(120));
							}else if(adapter.getCount()==0){
								return;
							}else{
								autoTextView.setDropDownHeight(LayoutParams.WRAP_CONTENT);
							}
							autoTextView.showDropDown();
						}
					}
				}
			});
		}
	}
	
	/**
	 * This has an effect only when hasSoundSearch is already true, so setIsSoundSearch(true) must
	 * come first or the resource is ignored.
	 */
	public void setSoundSearchImage(int sourceId){
		 if(hasSoundSearch){
			 soundSearchImage.setBackgroundResource(sourceId);
			 soundSearchImage.setVisibility(View.VISIBLE);
		 }
	}
	
	
	public void setMaxSearchTextLen(int maxLen){
		this.maxSeachTextLen=maxLen;
	}
	
	
	/**
	 * Unlike setHasSoundSearch, this also shows or hides the button.
	 */
	public void setIsSoundSearch(boolean hasSound){
		if(hasSound){
			hasSoundSearch=true;
			soundSearchImage.setVisibility(View.VISIBLE);
		}else{
			hasSoundSearch=false;
			soundSearchImage.setVisibility(View.GONE);
		}
	}
	
	public void setSoundSearchDelay(long soundTime){
		soundSearchDelayTiem=soundTime;
	}
	
	
	
	
	/**
	 * 设置当前控件手机所在的activity对象和查询的回调接口
	 * @param pActivity
	 * @param searchNames  当前用户设置自动提示的内容
	 * @param treatBack  这条接口用于当search_result 被点击时候的处理
	 */
	public <T extends SearchEditTextActivity> void setSearchEditActivity(SearchEditTextActivity pActivity,List<String> searchNames,treatResultCallBack treatBack){
		// All three references are overwritten on every call, so the last caller's callback and
		// list win.
		this.searchNames=searchNames;
		this.searchActivity=pActivity;
		this.treatBack=treatBack;
		if(this.searchActivity!=null){
			pActivity.setAutoTextView(autoTextView);
		}
		 // With a null list the adapter stays null, and both the default watcher and the sizing
		 // below do nothing.
		 if(searchNames!=null){
			 adapter = new ArrayAdapter<String>(context,
						R.layout.common_search_sprinner_item, this.searchNames){
				// Reapplies the dropdown sizing whenever the adapter data changes, so the height
				// follows the current count.
				@Override  
				public void notifyDataSetChanged() {  
					super.notifyDataSetChanged();
					if(getCount()>3){
						autoTextView.setDropDownHeight(CommonUtils.dipTopx(120));
					}else if(getCount()==0){
						return;
					}else{
						autoTextView.setDropDownHeight(LayoutParams.WRAP_CONTENT);
					}
				}  
			};
			autoTextView.setAdapter(adapter);
			if(adapter.getCount()>3){
				autoTextView.setDropDownHeight(CommonUtils.dipTopx(120));
			}else if(adapter.getCount()==0){
				return;
			}else{
				autoTextView.setDropDownHeight(LayoutParams.WRAP_CONTENT);
			}
		 }
	}

	

	
	/**
	 * After this, both button click handlers find null references and do nothing, and the default
	 * watcher stops opening the dropdown.
	 */
	public void finish(){
		CommonUtils.releaseResources(autoTextView);
		searchActivity=null;
		treatBack=null;
		adapter=null;
	}

	
	
	
	/**
	 * 在当前空间click
	 */
	public void preformSearchClick(){
		// Runs the same click listener as a tap, so the current text reaches treatBack if one is
		// set.
		searchResult.performClick();
	}


	
	/**
	 * 初始化控件的样式，包括控件之间的关系以及控件的背景
	 */
	public void initView() {
		inflater = LayoutInflater.from(context);
		// With attachToRoot true, inflate returns this view itself, so the cast succeeds and the
		// views are found among its children.
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.common_search_layout, this, true);
		searchResult=(ImageButton) rl.findViewById(R.id.common_search_result);
		searchResult.setFocusable(true);
		searchResult.setClickable(true);
		autoTextView = (AutoCompleteTextView) rl.findViewById(R.id.common_search_auto_text_content);
		soundSearchImage=(ImageButton) rl.findViewById(R.id.common_search_igbt_sound);
		autoTextView.setDropDownBackgroundResource(R.drawable.common_search_sprinner_backpackgroup);
		autoTextView.setDropDownVerticalOffset(3);
		setTextWatcher(null);
		/**
		 * 点击时默认为自定义语音搜索
		 */
		soundSearchImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			     // Checks run in order: the activity is present, then the network is available,
			     // then at least 1000 ms have passed. For example, clicks at 5000, 5500 and 6200
			     // ms: the 5500 click is dropped and the 6200 click is accepted, because lastTiem
			     // only moves on accepted clicks.
			     if(searchActivity!=null){
			    	 if(NetStatus.hasNet(searchActivity)){
			    		 if((System.currentTimeMillis()-lastTiem)>1000){
			    			 lastTiem=System.currentTimeMillis();
			    			 SearchEditText.getInstance(searchActivity).startSoundSearch();
			    		 }
			     }else{
			    	 // This toast appears only when the activity exists but no network is
			    	 // reported.
			    	 Toast.makeText(searchActivity, "无网络", Toast.LENGTH_SHORT).show();
			     }
			   }
			}
		});
		
		if (searchResult != null) {
			searchResult.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(treatBack!=null){
						treatBack.treatResult(autoTextView.getText().toString());
					}
				}
			});
		}
	}
	/**
	 * 设置显示内容
	 */
	public void setText(CharSequence text) {
		autoTextView.setText(text);
	}
	
	
	/**
	 * 设置提示文本
	 * @param hintContent
	 */
	public void setEditTextViewHint(String hintContent){
		// initView runs again only if the field is still null, and it would inflate the layout a
		// second time into this view.
		if (autoTextView == null) {
			initView();
		}
		autoTextView.setHint(hintContent);
	}

	/**
	 * 判断下拉的自动完成控件显示或者隐藏
	 * @return 
	 */
	public boolean isAutoCompletetionShowing(){
		if (autoTextView == null) {
			initView();
		}
		return autoTextView.isPopupShowing();
	};
	
	public void dismissAutoCompletetion(){
		if (autoTextView == null) {
			initView();
		}
		autoTextView.dismissDropDown();
	}
	

	/**
	 * 获取搜索结果
	 * @return.
	 */
	public List<Object> getResultLists(){
		return resultLists;
	}
	
	/**
	 * 设置搜索结果
	 * @param resultLists
	 */
	public void setResultLists(List<Object> resultLists){
			this.resultLists=resultLists;
	}
	
	/**
	 * soundSearchImage 是否初始化，即是否存在这个控件
	 */
	public ImageButton getSoundSearchImage(){
		return soundSearchImage;
	}
	
	
	
	/**
	 * 设置语音搜索按钮
	 */
	public void setSoundSearchImage(ImageButton soundSearchImage){
		// The new button does not get the click listener set in initView. Later visibility calls
		// act on this new reference.
		this.soundSearchImage=soundSearchImage;
	}
	
	/**
	 * 返回点击时间触发时的间隔时间
	 * @return
	 */
	public long getSoundSearchDelayTiem(){
		return soundSearchDelayTiem;
		
	}
	
	/**
	 * 设置点击时间触发时的间隔
	 */
	public void setSoundSearchDelayTiem(long soundSearchDelayTiem){
		this.soundSearchDelayTiem=soundSearchDelayTiem;
	}
	
	
	public int getMaxSeachTextLen() {
		return maxSeachTextLen;
	}

	public void setMaxSeachTextLen(int maxSeachTextLen) {
		this.maxSeachTextLen = maxSeachTextLen;
	}
	
	
	public List<String> getSearchNames() {
		return searchNames;
	}


	
	public boolean isHasSoundSearch() {
		return hasSoundSearch;
	}
	/**
	 * Sets the flag only, without changing the button's visibility.
	 */
	public void setHasSoundSearch(boolean hasSoundSearch) {
		this.hasSoundSearch = hasSoundSearch;
	}




	/**
	 * Receives the field's text, converted to a String, when the search button is clicked.
	 */
	public interface treatResultCallBack{
		public void treatResult(String content);
	}
	
}
