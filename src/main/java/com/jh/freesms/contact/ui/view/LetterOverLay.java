/*
 * Shows a floating, non-touchable overlay above the app with either a letter or, for null or "?",
 * an image. addView inflates the layout and adds it to the WindowManager once, hidden. setLetter
 * chooses what the overlay shows, and showForWhile makes it visible, then hides it again after
 * DURATION milliseconds. removeView takes it out of the window.
 */
package com.jh.freesms.contact.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.app.util.CommonUtils;
import com.jh.freesms.activity.R;

public class LetterOverLay {

	private WindowManager windowManager;

	private View overlay;

	private TextView letterTextView ;
	
	private ImageView imageView ;
	
	/**
	 * 500 ms; repeated showForWhile calls restart this delay, so the overlay hides 500 ms after
	 * the last call.
	 */
	private static final int DURATION = 500 ;
	private Handler handler = new Handler() ;
	private Context context;
	
	public LetterOverLay(Context context){
		this.context = context ;
	}
	
	
	/**
	 * Only the first call adds the window; later calls keep the existing overlay.
	 */
	public void addView(){
		if (overlay == null) {
			overlay  = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.letterdisplay, null);
			overlay.setVisibility(View.INVISIBLE) ;
			letterTextView = (TextView)overlay.findViewById(R.id.letterdisaplay_textview) ;
			imageView = (ImageView)overlay.findViewById(R.id.letterdisplay_imageview) ;

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION ,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, 
					PixelFormat.TRANSLUCENT);
			
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
			windowManager.addView(overlay, lp);
		}
	}
	
	public void removeView(){
		// Exceptions from removing the view are printed and ignored.
		try{
			if (overlay != null) {
				windowManager.removeView(overlay);
				CommonUtils.releaseResources(overlay) ;
			}
		}catch(Exception e){
			e.printStackTrace() ;
		}
	}
	
	private Runnable dismissTask = new Runnable(){

		@Override
		public void run() {
			setInvisible() ;
		}
		
	};
	
	/**显示一下*/
	public void showForWhile(){
		// Cancelling the pending hide first lets a new call extend the display instead of being
		// cut short by an earlier timer.
		handler.removeCallbacks(dismissTask);
		setVisible() ;
		handler.postDelayed(dismissTask, DURATION) ;
	}
	
	public void setInvisible(){
		if(overlay != null){
			overlay.setVisibility(View.GONE) ;
		}
	}
	
	public void setVisible(){
		if(overlay != null){
			overlay.setVisibility(View.VISIBLE) ;
		}
	}
	
	
	/**
	 * Needs addView first, since it uses the views that addView looks up. Null or "?" hides and
	 * empties the text and shows the image; any other string is shown as text with the image
	 * hidden.
	 */
	public void setLetter(String letter){
		if(letter == null || letter.equalsIgnoreCase("?")){
			letterTextView.setVisibility(View.GONE) ;
			letterTextView.setText("") ;
			imageView.setVisibility(View.VISIBLE) ;
		}else{
			letterTextView.setVisibility(View.VISIBLE) ;
			letterTextView.setText(letter) ;
			imageView.setVisibility(View.GONE) ;
		}
	}
	
	
	
}
