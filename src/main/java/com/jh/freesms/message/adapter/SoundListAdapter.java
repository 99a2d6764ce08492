/*
 * Backs a list of recorded sound clips, where each row shows the clip's length, a delete button
 * and a play area whose width shares depend on the clip's length. Clips are appended with
 * addSoundFile and removed by DeleteSoundListener, and both refresh the list. Tapping a play area
 * resets every tracked icon to normal, builds a file path under the external storage jh/files
 * directory from the row's stored path, and hands that path, the row position and the row icon to
 * MediaPlayerRecordUtil. getView shows the playing animation on the row whose position equals the
 * "position" value in the "mediaplayer" preferences while the player reports playing.
 */
package com.jh.freesms.message.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.freesms.activity.R;
import com.jh.freesms.message.utils.MediaPlayerRecordUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SoundListAdapter extends BaseAdapter{
	
	private LayoutInflater mLayoutInflater ;
	private Context mContext;
	private PlaySoundListener playSoundLisenter;
	private List<RecSoundProp> mList;
	private DeleteSoundListener deleteSoundListener;
	/**
	 * Every icon bound in getView is added here, duplicates from recycled rows included, so
	 * PlaySoundListener can reset all of them.
	 */
	private List<ImageView> images;
	private SharedPreferences sp;
	
	public List<RecSoundProp> getList(){
		return mList;
	}
	public static final int NUMBER = 0;
	public static final int NUMBER1 = 30;
	public static final int NUMBER2 = 60;
	public static final int NUMBER3 = 100;
	
	public SoundListAdapter(Context context){
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		deleteSoundListener = new DeleteSoundListener();
		playSoundLisenter = new PlaySoundListener();
		mList=new ArrayList<SoundListAdapter.RecSoundProp>();
		images=new ArrayList<ImageView>();
		sp=context.getSharedPreferences("mediaplayer", Context.MODE_PRIVATE);
	}

	
	/**
	 * Zero or negative lengths are dropped, so no row is created for them.
	 */
	public void addSoundFile(String path, int len) {
		if(len > 0){
			
			mList.add(new RecSoundProp(path, len));
			notifyDataSetChanged();
		}
	}
	
	public class RecSoundProp{
		private String path;//绝对路径
		private String soundLength;//录音时间
		private int deleteRate;//删除栏权重
		private int soundIndRate;//录音长度栏权重
		/**
		 * The label keeps the raw length, while the weights use a length clamped to 0..60: 20
		 * gives deleteRate 50 and soundIndRate 50, and 75 shows "75\"" but clamps to 60, giving 90
		 * and 10.
		 */
		public RecSoundProp(String path, int soundLength){
			this.soundLength = soundLength + "\"" ;
			if(soundLength<0){
				soundLength=0;
			}
			if(soundLength>NUMBER2){
				soundLength=NUMBER2;
			}
			
			this.path = path;
			this.deleteRate = (int)NUMBER1+soundLength; ;
			this.soundIndRate = NUMBER3 - deleteRate;
		}
		public String getSoundLength() {
	        return soundLength;
        }
		public String getPath() {
	        return path;
        }
		public int getDeleteRate() {
			return deleteRate;
		}
		public int getSoundIndRate() {
			return soundIndRate;
		}
	}

	@Override
    public int getCount() {
		return mList != null ? mList.size() : 0;
    }

	@Override
    public Object getItem(int position) {
		return mList.get(position);
    }

	@Override
    public long getItemId(int position) {
		return position;
    }

	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		View view = null ;
		ViewHolder viewHolder = null ;
		
		if(convertView != null){
			view = convertView ;
			viewHolder = (ViewHolder) view.getTag() ;
		}else{
			view = mLayoutInflater.inflate(R.layout.message_soundlist_item , null) ;
			viewHolder = new ViewHolder() ;
			viewHolder.rldel = (RelativeLayout)view.findViewById(R.id.snd_item_del_ind);
			viewHolder.rllen = (RelativeLayout)view.findViewById(R.id.snd_item_len_ind);
			viewHolder.iv=(ImageView) view.findViewById(R.id.runsound);
			viewHolder.imageView=(ImageView) view.findViewById(R.id.itemdelete);
			viewHolder.tv1=(TextView) view.findViewById(R.id.min);
			view.setTag(viewHolder) ;
		}
		images.add(viewHolder.iv);
		// Falls back to 0 when nothing is stored, so row 0 is the match by default.
		int backPosition=sp.getInt("position", 0);
		if(MediaPlayerRecordUtil.getInstance().idPlaying()&&backPosition==position){
			viewHolder.iv.setImageResource(R.drawable.message_sound_right_palying);
			// The cast relies on the playing drawable being an animation resource.
			AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.iv.getDrawable();
			if(animationDrawable!=null){
				animationDrawable.start();
			}
		}else{
			viewHolder.iv.setImageResource(R.drawable.right_sound_normal);
		}
		viewHolder.tv1.setText(mList.get(position).getSoundLength());
		
		viewHolder.imageView.setOnClickListener(deleteSoundListener) ;
		// DeleteSoundListener reads this position back to know which entry to remove.
		viewHolder.imageView.setTag(Integer.valueOf(position));
		
		viewHolder.rllen.setOnClickListener(playSoundLisenter);
		// The keyed tags carry the icon and the position to PlaySoundListener, and the unkeyed tag
		// holds the path.
		viewHolder.rllen.setTag(R.id.runsound, viewHolder.iv);
		viewHolder.rllen.setTag(mList.get(position).getPath());
		viewHolder.rllen.setTag(R.id.snd_item_len_ind,position);
		
		// The parent must be a LinearLayout, and the two weights always add up to 100, so the
		// length area shrinks as clips get longer.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewHolder.rldel.getLayoutParams() ;
		layoutParams.weight = (float)mList.get(position).getDeleteRate() ;
		LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)viewHolder.rllen.getLayoutParams() ;
		layoutParams2.weight =(float)mList.get(position).getSoundIndRate() ;
		return view ;
	 }
	
	@Override
	public boolean isEnabled(int position) {
		 // Whole rows are not clickable, so only the delete button and the play area react to
		 // taps.
		 return false ;
	}
	
	class DeleteSoundListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				// The Integer unboxes, so remove(int) deletes by index; a stale index throws, the
				// exception is printed, and the list stays unchanged.
				int position=(Integer) v.getTag();
				mList.remove(position);
				notifyDataSetChanged();
	        } catch (Exception e) {
		        e.printStackTrace();
	        }
		}
		
		
	};
	
	class PlaySoundListener implements View.OnClickListener{

		@Override
        public void onClick(View v) {
			// Clearing every icon first leaves only the row about to play animated.
			for(ImageView imageView:images){
				imageView.setImageResource(R.drawable.right_sound_normal);
			}
			 File sdDir = Environment.getExternalStorageDirectory() ;
			 String path=sdDir +"/jh" + "/files"+"/"+v.getTag();
			if("".equals(path)){
				Toast.makeText(mContext, "路径不能为空", Toast.LENGTH_SHORT).show();
			}else{
				File file=new File(path);
				// If the file does not exist, nothing is played.
				if(file.exists()){
					ImageView imageView=(ImageView) v.getTag(R.id.runsound);
					Integer position=(Integer) v.getTag(R.id.snd_item_len_ind);
					MediaPlayerRecordUtil.getInstance().playFile(position, path, imageView,2);
				}
			}
		}
	};

	//图片和列表分离viewholder优化
	private static class ViewHolder{
		/**
		 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
		 */
		private RelativeLayout rldel ;
		private RelativeLayout rllen ; 
		private TextView tv1 ;
		private ImageView imageView ;
		private ImageView iv;
	}
	
}
