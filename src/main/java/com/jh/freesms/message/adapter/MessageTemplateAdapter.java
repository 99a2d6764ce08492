/*
 * A list adapter that shows one of two lists depending on a mode: joke types when templateState is
 * 0, joke contents when it is 1. Callers load data through the add and set methods, but the row
 * count is a cached field that only setTemplateType and notifyDataSetChanged recompute. So after
 * changing a list, one of those must be called. Rows are recycled only if they carry the tag of
 * the current mode, so both row layouts can share one list.
 */
package com.jh.freesms.message.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.freesms.activity.R;
import com.jh.freesms.message.dto.ReturnJokeDTO;
import com.jh.freesms.message.dto.ReturnJokeTypeDTO;
import com.jh.freesms.message.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

public class MessageTemplateAdapter extends BaseAdapter{
	private Activity context;
	private int templateState =0;
	private List<ReturnJokeDTO> jokeInformation=new ArrayList<ReturnJokeDTO>();
	private List<ReturnJokeTypeDTO> jokeType=new ArrayList<ReturnJokeTypeDTO>();
	/**
	 * Types in this list get the news marker in their row; matching uses the list's contains, so
	 * it rests on the DTO's equality.
	 */
	private List<ReturnJokeTypeDTO> jokeNewType = new ArrayList<ReturnJokeTypeDTO>();
	
	private LayoutInflater inflater;
	public MessageTemplateAdapter(Activity context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		
	}
	
	/**
	 * Replaces the whole content list, while addTemplateInforItem appends. Neither touches count,
	 * so the list keeps its old size until notifyDataSetChanged or setTemplateType runs.
	 */
	public void addTemplateInforamtion(List<ReturnJokeDTO> jokeInfor){
		jokeInformation.clear();
		jokeInformation.addAll(jokeInfor);		
	}
	
	public void addTemplateInforItem(List<ReturnJokeDTO> jokeInfor){	
		jokeInformation.addAll(jokeInfor);		
	}
	
	public void addTemplateType(List<ReturnJokeTypeDTO> jokeType){
		this.jokeType.clear();
		this.jokeType.addAll(jokeType);
		
	}
	/**
	 * A null argument just leaves the new-type list empty instead of failing.
	 */
	public void setNewType(List<ReturnJokeTypeDTO> jokeNewType){
		this.jokeNewType.clear();
		if(jokeNewType!=null){
			this.jokeNewType.addAll(jokeNewType);  
		}
	}
	public List<ReturnJokeTypeDTO> getNewType(){
		return jokeNewType;
	}
	public boolean isNews(ReturnJokeTypeDTO joke){
		return jokeNewType!=null && jokeNewType.contains(joke);
	}
	/**
	 * Recomputes count for the new mode but does not notify, so the caller must still refresh the
	 * list view.
	 */
	public void setTemplateType(int type){
		this.templateState = type;
		changeCount();
	}
	public int getTemplateSate(){
		return templateState;
	}
	/**
	 * getCount reports this cached value, not the list size. For example, after
	 * addTemplateInforamtion with 5 items in mode 1, it returns the old count until changeCount
	 * runs.
	 */
	int count =0;
	@Override
	public int getCount() {
		return count;
	}
	/**
	 * count is recomputed before the superclass call so the list view sees the new size when it
	 * re-queries the adapter.
	 */
	public void notifyDataSetChanged(){
		changeCount();
		super.notifyDataSetChanged();
	}
	private void changeCount(){
		switch(templateState){
		case 0:
			count = jokeType.size();
			break;
		case 1:
			count = jokeInformation.size();
			break;
		}
	}

	@Override
	public Object getItem(int position) {
		Object object =null;
		switch(templateState){
		case 0:
			object = jokeType.get(position);
			break;
		case 1:
			object = jokeInformation.get(position);
			break;
		}
		return object;
	}

	/**
	 * The position doubles as the id, so ids follow position and not the item after data changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder{
		public TextView templateInformation;
	}
	public static class TypeHolder{
		public TextView messageTemplateType;
		public TextView messageTemplateNews;
		public ImageView messageTemplateImage;
	}
	/**
	 * A recycled row is reused only if it holds the holder tag for the current mode. For example,
	 * a type row offered while in mode 1 lacks the template_infor tag, so null comes back and a
	 * fresh row is inflated.
	 */
	private View getAvailableView(View view){
		View availableView = null;
		if(view==null){
			return availableView;
		}
		
		switch(templateState){
		case 0:
			if(view.getTag(R.id.template_type)!=null){
				availableView = view;
			}
			break;
		case 1:
			if(view.getTag(R.id.template_infor)!=null){
				availableView = view;
			}
			break;
		}
		return availableView;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view =getAvailableView(convertView) ;
		ViewHolder holder=null;
		TypeHolder typeHolder =null;
		if(view==null){
			switch(templateState){
			case 0:
				view = inflater.inflate(R.layout.message_template_typeitem, null);
				typeHolder = new TypeHolder();
				typeHolder.messageTemplateType = (TextView) view.findViewById(R.id.messageTemplateType);
				typeHolder.messageTemplateNews = (TextView) view.findViewById(R.id.messageTemplateNews);
				typeHolder.messageTemplateImage = (ImageView) view.findViewById(R.id.messageTemplateImage);
				// Each mode stores its holder under its own tag key, which is what
				// getAvailableView checks.
				view.setTag(R.id.template_type, typeHolder);
				break;
			case 1:
				view = inflater.inflate(R.layout.message_template_information_item, null);
				holder = new ViewHolder();
				holder.templateInformation = (TextView) view.findViewById(R.id.templateInformation);
				view.setTag(R.id.template_infor, holder);
				break;
			}
			
		}else{
			switch(templateState){
			case 0:
				typeHolder = (TypeHolder) view.getTag(R.id.template_type);
				break;
			case 1:
				holder = (ViewHolder) view.getTag(R.id.template_infor);
				break;
			}
		}
		switch(templateState){
		case 0:
			String templateType = jokeType.get(position).getName();
			AppLog.v("获取类型数量", typeHolder+"=="+typeHolder.messageTemplateType);
			typeHolder.messageTemplateType.setText(templateType);
			// Visibility is set in both branches because a recycled row keeps the marker state of
			// the item it showed before.
			if(isNews(jokeType.get(position))){
				typeHolder.messageTemplateNews.setVisibility(View.VISIBLE);
			}else{
				typeHolder.messageTemplateNews.setVisibility(View.GONE);
			}
			break;
		case 1:
			String templateInfo = jokeInformation.get(position).getContent();
			holder.templateInformation.setText(templateInfo);
			break;
		}
		return view;
	}

}
