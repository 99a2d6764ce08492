/*
 * Builds the note section of the contact editor, where each note holds text plus an optional
 * recorded audio file, stored together as one field value. addItemView wraps each entity in a
 * NoteItemView and calls setHeadFangJiao. The item's delete button removes it and calls
 * setHeadYuanJiao once no items remain. On init the stored value is split into text and audio
 * path, and createContactFieldEntity joins them back when saving. Long-pressing the audio icon
 * stops playback and, when the listener is in play mode, asks before deleting the recording.
 */
package com.jh.freesms.contactmgn.ui.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jh.app.util.BaseActivity;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactFieldEntity;
import com.jh.freesms.contact.model.ContactFieldEnum;
import com.jh.freesms.contactmgn.ui.listener.AudiaPlayer;
import com.jh.freesms.contactmgn.ui.listener.NoteAudioListener;
import com.jh.freesms.framework.com.AlertDialogCom;

public class NoteItemContainerView extends ContactFieldItemContainerView {

	/**
	 * Splitting uses the last occurrence of this divider, so commas inside the note text survive;
	 * for example, "a,b,c" gives text "a,b" and path "c".
	 */
	public static final String NOTE_DIVIDER = ",";

	private Context context;

	public NoteItemContainerView(BaseEditContactActivity activity) {
		super(activity, ContactFieldEnum.NOTE_FIELD);
		context = activity;
	}

	@Override
	public void addItemView(ContactFieldEntity fieldEntity) {
		NoteItemView itemView = new NoteItemView(this, fieldEntity);
		this.itemViewList.add(itemView);

		// setHeadFangJiao runs after every add, and the delete handler calls setHeadYuanJiao only
		// when the list becomes empty.
		super.setHeadFangJiao();
	}

	private class NoteItemView extends ContactFieldItemView {
		
		private ImageView audioImgView;
		private NoteAudioListener noteListener;

		public NoteItemView(ContactFieldItemContainerView containerView,
				ContactFieldEntity fieldEntity) {
			super(NoteItemContainerView.this.activity, containerView, fieldEntity);
		}

		@Override
		protected void init(final View view) {
			this.deleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The item is dropped from the list before hasItem is checked, so deleting the
					// last item triggers setHeadYuanJiao.
					NoteItemContainerView.this.removeItemView(NoteItemView.this);
					
					NoteItemContainerView.this.getContainerView().removeView(view);
					
					if(!NoteItemContainerView.this.hasItem()) {
						setHeadYuanJiao();
					}
				}
			});

			audioImgView = (ImageView) view.findViewById(R.id.imgyuying);
			audioImgView.setFocusable(true);
			audioImgView.setClickable(true);
			// Each item gets its own listener, which holds that item's audio path;
			// createContactFieldEntity reads the path back from it.
			noteListener = new NoteAudioListener(getActivity(), 60, null);
			audioImgView.setOnClickListener(noteListener);

			// stored value is "text,audioPath"
			if (this.fieldEntity != null) {
				String noteValue = this.fieldEntity.getFieldValue();
				// With no divider, the whole value is the text and the icon keeps its layout
				// default; "hi," gives text "hi" and an empty path.
				int dividerIndex = noteValue.lastIndexOf(NOTE_DIVIDER);
				String[] notes = dividerIndex < 0 ? new String[] { noteValue }
						: new String[] { noteValue.substring(0, dividerIndex), noteValue.substring(dividerIndex + 1) };
				this.contentEditText.setText(notes[0]);
				
				// A non-empty path is loaded into the listener and marks the icon as having audio;
				// an empty path shows the new-recording icon.
				if (notes.length == 2) {
					this.contentEditText.setText(notes[0]);
					if(!TextUtils.isEmpty(notes[1])){
						noteListener.setLocalPath(notes[1]);
						audioImgView.setImageResource(R.drawable.lookselect);
					}else{
						audioImgView.setImageResource(R.drawable.newvoice);
					}
					
				}
			}
        
			audioImgView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					// Any playback is stopped first, whether or not a delete prompt follows.
					AudiaPlayer.getInstance().stopPlaying();
					if(noteListener.isPlayMode()){
						// context is the activity passed to the constructor, so this cast requires
						// that activity to be a BaseActivity.
						AlertDialogCom.getInstance((BaseActivity) context ).show(new AlertDialogCom.AlertDiglogCallBack() {
							
							@Override
							public void onConfirmClick() {
								audioImgView.setImageResource(R.drawable.newvoice);
								noteListener.deleteAudio();
							}
							
							@Override
							public void onCancelClick() {
							}
							
							@Override
							public String getTitle() {
								return "删除语音";
							}
							
							@Override
							public String getAlertMessage() {
								return "确定删除语音文件？";
							}
						});
					

					}
					
					// Returning false leaves the long press unconsumed, so the view may still
					// deliver the normal click to noteListener.
					return false;
				}
			});

		}
		
		@Override
		protected View getView() {
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity)
					.inflate(R.layout.editcompanybeizhu_item, null);
			
			return layout;
		}
		
		@SuppressWarnings({  "unchecked", "rawtypes" })
		@Override
		public boolean createContactFieldEntity() {
			// With an audio path, the field is saved as text, divider and path even when the text
			// is empty, for example ",p". Without a path, an empty note adds no entity. The method
			// returns true in both cases.
			String value = this.contentEditText.getText().toString().trim();

			if (this.noteListener.getLocalAudioPath() != null) {
				String audioPath = this.noteListener.getLocalAudioPath();

				StringBuffer sb = new StringBuffer();
				sb.append(value).append(NoteItemContainerView.NOTE_DIVIDER)
						.append(audioPath == null ? "" : audioPath);

				NoteItemContainerView.this.contactEntity
						.addContactFieldEntity(new ContactFieldEntity(
								NoteItemContainerView.this.contactEntity.getId(),
								NoteItemContainerView.this.contactFieldEnum, sb
										.toString(), ""));
			} else {
				if (!TextUtils.isEmpty(value)) {
					NoteItemContainerView.this.contactEntity
							.addContactFieldEntity(new ContactFieldEntity(
									NoteItemContainerView.this.contactEntity.getId(),
									NoteItemContainerView.this.contactFieldEnum, value,
									""));
				}
			}

			return true;
		}
		
	}
}
