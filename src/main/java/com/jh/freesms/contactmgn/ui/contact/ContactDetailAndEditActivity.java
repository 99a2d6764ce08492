/*
 * Shows one contact's form, either to create a new contact or to edit one passed in the launching
 * intent, with name, title, signature, voice clips for title and signature, groups, notes and a
 * collected star. onCreate reads the intent, decides edit mode, wires the views and starts three
 * background loads that fill the drop-down suggestions for name, title and signature. Typing a
 * name or changing the duty reruns the title lookup, and picking a suggested name opens that
 * contact in LookContactActivity. Saving copies the form into the inherited contactEntity and
 * writes it through ContactBook inside a progress task, then finishes or returns to the main
 * contact list depending on the launch code. The static starters store an EditContactListener in a
 * static field that onDestroy clears.
 */
package com.jh.freesms.contactmgn.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.util.ActivityManagerTool;
import com.jh.common.app.util.CommonUtils;
import com.jh.exception.JHException;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactEntity;
import com.jh.freesms.contact.model.ContactFieldEntity;
import com.jh.freesms.contact.model.ContactFieldEnum;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.GroupEntity;
import com.jh.freesms.contact.ui.activity.ContactMainActivity;
import com.jh.freesms.contactmgn.ui.activity.LookContactActivity;
import com.jh.freesms.contactmgn.ui.listener.AudiaPlayer;
import com.jh.freesms.contactmgn.ui.listener.AudioListener;
import com.jh.freesms.contactmgn.ui.listener.NickAudioListener;
import com.jh.freesms.contactmgn.ui.listener.SignAudioListener;
import com.jh.freesms.contactmgn.utils.TilteManager;
import com.jh.freesms.framework.com.AlertDialogCom;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ContactDetailAndEditActivity extends BaseEditContactActivity {

	/**
	 * Intent extra key for one of the launch codes below; onCreate reads it into startIntent with
	 * -1 when absent, and both back and save choose between finish() and close() from it.
	 */
	public static final String STARTACTIVITY = "startActivity";
	/**
	 * Launch code set by startContactEditActivityByContactEntity; also used as the request code
	 * when a suggested name opens LookContactActivity.
	 */
	public static final int SELECTCONTACTCARD_ACTIVITY = 1;
	
	
	/**
	 * Extra key for an existing ContactEntity; onCreate checks it before MESSAGEADDCONTACT_ACTION.
	 */
	public static final String LOOKCONTACTACTION = "lookcontact";
	
	public static final String MESSAGEADDCONTACT_ACTION="addContact_action";
	
	/**
	 * Extra key for a phone number that, in create mode, becomes the new contact's first phone
	 * field.
	 */
	public static final String OTHERACTIVITY_PHONENUMBERR = "phonenumber";
	
	public static final int SESSIONLISTACTIVITY_ACTION = 2;
	
	/**
	 * With this code back only finishes, but a successful save does not list it among the
	 * finishing cases, so close() runs.
	 */
	public static final int LOOK_CONTACT = 3;

	private RelativeLayout activityLayout;
	private ImageView imggroup, imgstart;
	private EditText groupNameTextView;
	/**
	 * Holds the list returned by contactEntity.getGroupEntitys(); addSelectedGroup and
	 * removeSelectedGroup change that list object.
	 */
	private List<GroupEntity> selectedGroupEntityList;
	private AutoCompleteTextView nameAutoCompleteTextView;
	private AutoCompleteTextView nickAutoCompleteTextView;
	private AutoCompleteTextView signAutoCompleteTextView;
	private ImageView nickAudioImg;
	private NoteItemContainerView noteView;
	private AudioListener nickAudioListener;
	private ContactFieldView groupView;
	private ImageView signAudioImg;
	private AudioListener signAudioListener;
	private TilteManager tilteManager = new TilteManager();
	/**
	 * Search copy of all contacts, filled on a background thread and handed to the name adapter.
	 */
	private List<ContactShowEntity> contacts;
	private ContactFieldSecondAreaView secondAreaView;
	private ContactFieldEntity fieldEntity;
	
	private BaseActivity context;
	/**
	 * Launch code from the intent; keeps its default 0 if contactEntity was already set before
	 * onCreate looked at the intent.
	 */
	private int startIntent;
	protected static final Intent intent = null;

	@Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  context = this;
	 /**记录联系人activity创建状态*/
	  ActivityManagerTool.getInstance().addActivity(this);

	  Intent intent = getIntent();
	  // The intent is read only when no entity is set yet; an entity under LOOKCONTACTACTION takes
	  // precedence over one under MESSAGEADDCONTACT_ACTION.
	  if (contactEntity == null && intent != null) {			   
	   startIntent = intent.getIntExtra("startActivity", -1);
	   contactEntity = (ContactEntity) intent.getSerializableExtra(LOOKCONTACTACTION);
	   if (contactEntity == null) {
	    contactEntity = (ContactEntity) intent.getSerializableExtra(MESSAGEADDCONTACT_ACTION);
	   }
	  }
	  // Default result 1 for a caller waiting on a result; close() replaces it with 11.
	  setResult(1);
	  activityLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.newcontact, null);
	  setContentView(activityLayout);
	  // Edit mode is decided before the blank entity below is created, so only an entity taken
	  // from the intent counts as editing.
	  super.setEdit(contactEntity != null);
	  super.init();
	  if (contactEntity == null) {
	   contactEntity = new ContactEntity();
	  }
	  imgstart=(ImageView)findViewById(R.id.imgstart);
	  imgstart.setBackgroundResource(R.drawable.newstartnomal);
	  imgstart.setOnClickListener(this);
	  if(contactEntity.isCollected()){
		  imgstart.setBackgroundResource(R.drawable.newstartselect);
	  }else{
		  imgstart.setBackgroundResource(R.drawable.newstartnomal);
	  }
	  nameAutoCompleteTextView = (AutoCompleteTextView) activityLayout.findViewById(R.id.edtname);
	  if (contactEntity != null) {
		  if(contactEntity.getName() != null){
			  nameAutoCompleteTextView.setText(contactEntity.getName());
		  }
	  }
	  super.setEditext(nameAutoCompleteTextView);
	  nickAutoCompleteTextView = (AutoCompleteTextView) activityLayout.findViewById(R.id.edtchengwei);
	  if (contactEntity != null) {
		  if(contactEntity.getNickName() != null){
			  nickAutoCompleteTextView.setText(contactEntity.getNickName());
		  }
	  }
	  // Opens the title suggestions on touch whenever an adapter with items exists, even when the
	  // field is empty; returning false keeps the normal touch handling such as cursor placement.
	  nickAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener(){
	   public boolean onTouch(View v, MotionEvent event) {
	    AutoCompleteTextView openText = ((AutoCompleteTextView) v);
	    v.requestFocus();
	    if(openText.getAdapter() != null && openText.getAdapter().getCount() > 0) {			    	
	     openText.showDropDown();
	    }
	    return false;
	   }
	  });
	  
	  signAutoCompleteTextView = (AutoCompleteTextView) activityLayout.findViewById(R.id.edtshuming);
	  if ( contactEntity != null) {
		  if(contactEntity.getSignName() != null)	  {	    
			  signAutoCompleteTextView.setText(contactEntity.getSignName());
		  }
	  }
	  nickAudioImg = (ImageView) activityLayout.findViewById(R.id.imgyuyin);
	  LinearLayout thirdPartView = (LinearLayout)activityLayout.findViewById(R.id.myeditthird);
	  noteView = new NoteItemContainerView(this);
	  
	  thirdPartView.addView(noteView.getFieldView());
	  
	  signAudioImg = (ImageView)findViewById(R.id.imgshumingyuyin);
	  
	  	  
	  groupNameTextView=(EditText)findViewById(R.id.txtgroupname);
	 
	  // Wraps the group row so it can be shown or hidden as a whole.
	  groupView=new ContactFieldView(this,ContactFieldEnum.GROUP_FIELD,(LinearLayout)findViewById(R.id.lygroup));
	 
	  imggroup=(ImageView)findViewById(R.id.imggroup);

	  // Order matters: initListener creates the audio listeners that editloaddata then gives their
	  // saved paths.
	  initNameAutoTextView();
	  initSignView();
	  initListener();
	  if (edit) {
		  
	   titleTextView.setText(getString(R.string.contact_edit_contact));
	   editloaddata();
	  } else {
		  
	   titleTextView.setText(getString(R.string.contact_new_contact));

	   // In create mode a passed phone number becomes a phone field labelled with the first item
	   // name of PHONE_FIELD.
	   String phoneNumber = getIntent().getStringExtra(OTHERACTIVITY_PHONENUMBERR);
	   if(!TextUtils.isEmpty(phoneNumber)){	    
	     fieldEntity =  new ContactFieldEntity(
	       ContactFieldEnum.PHONE_FIELD,
	       phoneNumber,
	       ContactFieldEnum.PHONE_FIELD.getFirstItemName()); 
	     contactEntity.addContactFieldEntity(fieldEntity);
	    }
	      // A new contact always shows the group row; in edit mode editloaddata shows it only when
	      // the contact has groups.
	      groupView.show();
	  }
	 
	  super.setHeadImageResouces();
	  // Created after initNameAutoTextView, which is why the name watcher returns early while
	  // secondAreaView is still null.
	  secondAreaView = new ContactFieldSecondAreaView(this, activityLayout);
	  super.setSecondAreaView(secondAreaView);
	  // A duty change reruns the title lookup with the current name and the new duty.
	  secondAreaView.setOnDutyChangeListener(new ContactFieldSecondAreaView.DutyChangeListener() {
		   public void onDutyChange() {
		    setData(nameAutoCompleteTextView.getText().toString(), secondAreaView.getCompanyFieldView().getDuty());
		   }
		  });
	  
	  selectedGroupEntityList = contactEntity.getGroupEntitys();
	 }
	
	public EditText getGroupNameTextView(){
		  return groupNameTextView;
		 }
	
	public ContactEntity getNeedSaveContactEntity(){
		return contactEntity;
	}
	
	/**
	 * Fills the edit-mode fields: group names joined by commas (groups Family and Work give
	 * Family,Work), then nick and sign text and any recorded audio.
	 */
	private void editloaddata(){
		  if(contactEntity.getGroupEntitys().size()!=0){
		   List<GroupEntity> groupvalue=new ArrayList<GroupEntity>();
		   groupvalue.addAll(contactEntity.getGroupEntitys());
		   String string="";
		   for(GroupEntity entity:groupvalue){
		    if(string.equals("")){
		     string+=entity.getGroupName();
		    }else{
		     string+=","+entity.getGroupName();
		    }
		   }
		   groupView.show();
		   groupNameTextView.setText(string);
		  } else {
		   groupView.hide();
		  }
		  
		  if(contactEntity.getNickName() !=null){
			  String nick = contactEntity.getNickName();		  
			  if(nick != null && !"".equals(nick)){			   
			   nickAutoCompleteTextView.setText(nick);
			  }
		  }
		  
		  if(contactEntity.getSignName()!=null){
		   signAutoCompleteTextView.setText(contactEntity.getSignName());
		  }

		  // A stored audio path counts only when it is not null, not the text null in any letter
		  // case and not empty; then the listener gets the path and the icon switches to the
		  // playback image.
		  if(contactEntity.getNickNameAudioUrl() != null &&
		    !"null".equalsIgnoreCase(contactEntity.getNickNameAudioUrl()) &&
		    !"".equalsIgnoreCase(contactEntity.getNickNameAudioUrl())) {
		   nickAudioListener.setLocalPath(contactEntity.getNickNameAudioUrl());
		   nickAudioImg.setImageResource(R.drawable.lookcontactspeak);
		  }
		  
		  if(contactEntity.getSignNameAudioUrl() != null &&
		    !"null".equalsIgnoreCase(contactEntity.getSignNameAudioUrl()) &&
		    !"".equalsIgnoreCase(contactEntity.getSignNameAudioUrl())) {
		   signAudioListener.setLocalPath(contactEntity.getSignNameAudioUrl());
		   signAudioImg.setImageResource(R.drawable.lookcontactspeak);
		  }
		 }
	
	/**
	 * Sets click handling for the group and audio icons; the audio listeners are kept in fields
	 * because editloaddata, saving and onDestroy use them later.
	 */
	private void initListener() {
		
		
		imggroup.setOnClickListener(this);
		nickAudioListener = new NickAudioListener(this, 10,"0");
		nickAudioImg.setOnClickListener(nickAudioListener);			
		// A long press stops any playback and, if a title clip exists, asks before deleting it;
		// confirming resets the icon, deletes the audio and clears the path on the entity.
		nickAudioImg.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				AudiaPlayer.getInstance().stopPlaying();
				if(nickAudioListener.isPlayMode()){
					AlertDialogCom.getInstance(context).show(new AlertDialogCom.AlertDiglogCallBack() {
				    	@Override
						public void onConfirmClick() {
							nickAudioImg.setImageResource(R.drawable.newvoice);
							nickAudioListener.deleteAudio();
							contactEntity.setNickNameAudioUrl(null);						
						}
				    	@Override
						public void onCancelClick() {
	
						}
				    	@Override
						public String getTitle() {
							return getString(R.string.del_audio_dialog_title);
						}
				    	@Override
						public String getAlertMessage() {							
							return getString(R.string.del_audio_dialog_message);
						}			
					});
				}
				
				// Returning false leaves the long press unconsumed, so the click listener can
				// still run when the finger lifts.
				return false;
			}
		});
		
		// Same delete flow as the title clip, applied to the signature clip and its path.
		signAudioListener = new SignAudioListener(this, 10,"0");
		signAudioImg.setFocusable(true);
		signAudioImg.setClickable(true);
		signAudioImg.setOnClickListener(signAudioListener);	
		signAudioImg.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				AudiaPlayer.getInstance().stopPlaying();
				if(signAudioListener.isPlayMode()){
					AlertDialogCom.getInstance(context).show(new AlertDialogCom.AlertDiglogCallBack() {
				    	@Override
						public void onConfirmClick() {
							signAudioImg.setImageResource(R.drawable.newvoice);
							signAudioListener.deleteAudio();
							contactEntity.setSignNameAudioUrl(null);								
						}
				    	@Override
						public void onCancelClick() {
	
						}
				    	@Override
						public String getTitle() {
							return getString(R.string.del_audio_dialog_title);
						}
				    	@Override
						public String getAlertMessage() {							
							return getString(R.string.del_audio_dialog_message);
						}			
					});
				}
				
				return false;
			}
		});
	}
	
	private static boolean isInsert = true;
	
	public static boolean isInsert() {
		return isInsert;
	}
	/**
	 * Loads all signature texts off the main thread, sorts them, and attaches them as suggestions
	 * for the signature field.
	 */
	private void initSignView() {
		AsyncTask<Void, Void, List<String>> task = new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				List<String> result= ContactBook.getInstance().getContactSignNamesByDeref();
				sortStringList(result);
				return result;
			}			
			@Override
			protected void onPostExecute(List<String> result) {
				super.onPostExecute(result);
				// Recomputes the drop-down height whenever the adapter's data changes, for example
				// after filtering: more than three rows get a fixed 120 dp height converted to
				// pixels, one to three rows wrap their content, and zero rows leave it unchanged.
				ArrayAdapter<String> signAdapter = new ArrayAdapter<String>(ContactDetailAndEditActivity.this, R.layout.autolistview_item, result){
					@Override
					public void notifyDataSetChanged() {
						super.notifyDataSetChanged();
						if(this.getCount() > 3){
							signAutoCompleteTextView.setDropDownHeight(CommonUtils.dipTopx(120f));
						}else if(this.getCount() == 0){
							return;
						}else{
							signAutoCompleteTextView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
						}
					}
				};
				// The same height rule is applied once before attaching the adapter.
				if(signAdapter.getCount() > 3){
					signAutoCompleteTextView.setDropDownHeight(CommonUtils.dipTopx(120f));
				}else if(signAdapter.getCount() == 0){
					// With zero signatures no adapter is attached, so the touch listener below
					// never opens a drop-down.
					return;
				}else{
					signAutoCompleteTextView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				signAutoCompleteTextView.setAdapter(signAdapter);
			}			
		};
		
		task.execute();					
		signAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				AutoCompleteTextView openText = ((AutoCompleteTextView) v);
				v.requestFocus();
				if(openText.getAdapter() != null && openText.getAdapter().getCount() > 0) {		    	
					openText.showDropDown();			
				}
				return false;
			}
		});
	}
	
	/**
	 * Fetches title suggestions for the given name and duty on a background thread and replaces
	 * the title field's adapter with them.
	 */
	private void setData(final String userName ,final String duty){
		AsyncTask<Void, Void, List<String>> task = new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				return tilteManager.getTilteNames(userName,duty);
			}
					
			@Override
			protected void onPostExecute(List<String> result) {
				super.onPostExecute(result);
				ArrayAdapter<String> nickAdapter = new ArrayAdapter<String>(ContactDetailAndEditActivity.this, R.layout.autolistview_item, result)
				{
					@Override
					public void notifyDataSetChanged() {
						super.notifyDataSetChanged();
						if(this.getCount() > 3){
							nickAutoCompleteTextView.setDropDownHeight(CommonUtils.dipTopx(120f));
						}else if(this.getCount() == 0){
							return;
						}else{
							nickAutoCompleteTextView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT); 
						}	    				
					}
				};
				if(nickAdapter.getCount() > 3){
					nickAutoCompleteTextView.setDropDownHeight(CommonUtils.dipTopx(120f));
				}else if(nickAdapter.getCount() == 0){
					// With no titles returned, the adapter set by an earlier call, if any, stays
					// on the field.
					return;
				}else{
					nickAutoCompleteTextView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT); 
				}
				nickAutoCompleteTextView.setAdapter(nickAdapter);
			}		
		};
		
		task.execute();	
	}
	
	/**
	 * Wires the name field: text changes refresh title suggestions, a background load supplies
	 * contact names, and choosing a suggestion opens that contact.
	 */
	private void initNameAutoTextView(){
		nameAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
					
					public void onTextChanged(CharSequence s, int start, int before, int count) {						
					}
					
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {					
					}
					
					public void afterTextChanged(Editable s) {						
						// Guards against text changes that arrive before the second area or its
						// company view exists.
						if(secondAreaView == null 
								|| secondAreaView.getCompanyFieldView() == null){
							return;
						}
						setData(nameAutoCompleteTextView.getText().toString(), secondAreaView.getCompanyFieldView().getDuty());
					}
				});
		
		AsyncTask<Void, Void, List<ContactShowEntity>> task = new AsyncTask<Void, Void, List<ContactShowEntity>>() {

			@Override			
			protected List<ContactShowEntity> doInBackground(Void... params) {
				// Stores the result in the contacts field as well as returning it; onPostExecute
				// reads that field.
				contacts = ContactBook.getInstance().getAllContactShowEntitiesCopyForSearch();
				return contacts;
			}

			@Override			
			protected void onPostExecute(List<ContactShowEntity> result) {
				super.onPostExecute(result);
				ContactNameArrayAdapter adapter = new ContactNameArrayAdapter(
						ContactDetailAndEditActivity.this,
						R.layout.autolistview_item,
						contacts,
						nameAutoCompleteTextView);
			
				nameAutoCompleteTextView.setAdapter(adapter);				
				// Re-applies the existing name after the adapter is attached, moves the cursor to
				// the end and closes any drop-down the text change opened.
				if(contactEntity.getName() != null){
					nameAutoCompleteTextView.setText(contactEntity.getName());
					nameAutoCompleteTextView.setSelection(contactEntity.getName().length());
					nameAutoCompleteTextView.dismissDropDown();
				}
			}					
		};
		
		task.execute();
		nameAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Removes any open LookContactActivity from the manager first, then opens the
				// chosen contact by the id held in the clicked row view's tag.
				ActivityManagerTool.getInstance().deleteActivity(LookContactActivity.class);
				String contactId = view.getTag().toString();
				Intent intent = new Intent(context, LookContactActivity.class);
				intent.putExtra("ContactId",contactId);
				context.startActivityForResult(intent,SELECTCONTACTCARD_ACTIVITY);
			}
		});
		
		nameAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				AutoCompleteTextView openText = ((AutoCompleteTextView) v);
		    	v.requestFocus();
		    	// Unlike title and signature, the name drop-down opens on touch only when some
		    	// text is already typed.
		    	if( openText.getText().length() > 0
		    			&& openText.getAdapter() != null 
		    			&& openText.getAdapter().getCount() > 0) {
		    		openText.showDropDown();
		    	}	    	
				return false;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 11 from a child screen makes this screen finish too, matching the result close()
		// sets.
		if(resultCode == 11){
			finish();
		}
	}
	/**
	 * 响应动作方法
	 */
    @Override
    public void onClick(final View v) {
    	
		switch (v.getId()) {
			//退出操作
			case R.id.back:
				// Launch codes 1, 2 and 3 simply finish; any other code, including -1 for no
				// extra, goes through close().
				if(startIntent == SELECTCONTACTCARD_ACTIVITY){
					finish();
				}else if(startIntent == SESSIONLISTACTIVITY_ACTION){
					finish();
				}else if(startIntent == LOOK_CONTACT){
					finish();
				}else{
					close();
				}
				break;
			case R.id.imgstart:
				// Toggles the collected flag on the entity and swaps the star image to match.
				if(contactEntity.isCollected()){
					contactEntity.setCollected(false);
					imgstart.setBackgroundResource(R.drawable.newstartnomal);
				}else{
					contactEntity.setCollected(true);
					imgstart.setBackgroundResource(R.drawable.newstartselect);
				}
				break;
			case R.id.collect:
			
				saveData();
				
				break;
			case R.id.imggroup:
				// Group selection is handled by SelectGroupView, created fresh on each click.
				SelectGroupView selectGroupView=new SelectGroupView(this);
				selectGroupView.show();
				
				break;
			default:
				break;
		}
	}
    
    /**
     * Sets result 11, opens the main contact list and finishes this screen.
     */
    private void close(){
    	setResult(11);
    	Intent intent = new Intent(this,ContactMainActivity.class);
		startActivity(intent);
		finish();
    }
    
    /**
     * Extends the base form copy with trimmed title and signature text, both audio paths and the
     * note fields.
     */
    @Override
    protected void constractContactForSunsing() {
    	super.constractContactForSunsing();
    	contactEntity.setNickName(nickAutoCompleteTextView.getText().toString().trim());
		contactEntity.setSignName(signAutoCompleteTextView.getText().toString().trim());
		contactEntity.setNickNameAudioUrl(nickAudioListener.getLocalAudioPath());
		contactEntity.setSignNameAudioUrl(signAudioListener.getLocalAudioPath());
		getSelectedGroupEntityList();
		noteView.createContactFieldEntities();
    }
    
    @Override
    protected boolean saveData() {    
    	// Nothing is saved unless the base validation and copy succeed; then this class's own
    	// fields are copied onto the entity before the background write.
    	if(super.saveData()){
	        contactEntity.setNickName(nickAutoCompleteTextView.getText().toString().trim());
			contactEntity.setSignName(signAutoCompleteTextView.getText().toString().trim());
			contactEntity.setNickNameAudioUrl(nickAudioListener.getLocalAudioPath());
			contactEntity.setSignNameAudioUrl(signAudioListener.getLocalAudioPath());
			noteView.createContactFieldEntities();
			// Runs the write behind a progress dialog that cannot be dismissed by touching outside
			// it.
			BaseActivityTask task = new BaseActivityTask(this, R.string.contact_save_content) {
				private boolean addContactResult;
	
				@Override
				public void prepareTask(Void... params) {
					super.prepareTask(params);
					getProgressDialog().setCanceledOnTouchOutside(false);
				}
	
				@Override
				public void setCancle(boolean can) {
					// Always passes false, so the progress task cannot be cancelled whatever the
					// caller asks.
					super.setCancle(false);
				}
	
				@Override
				public void fail(String errorMessage) {
					super.fail(errorMessage);
					hideLoading();
					BaseToast.getInstance(ContactDetailAndEditActivity.this,"联系人保存失败").show();
				}
	
				@Override
				public void success() {
					super.success();
					hideLoading();
					// The toast text follows addContactResult; only on success does the screen
					// leave.
					BaseToast.getInstance(ContactDetailAndEditActivity.this,addContactResult?"联系人保存成功":"联系人保存失败").show();
					if(addContactResult){
						// Launch codes 1 and 2 notify the stored listener and finish; any other
						// code goes through close().
						if(startIntent == SELECTCONTACTCARD_ACTIVITY){
							if(changeListener != null){
								changeListener.contactChangeListener();
							}
							finish();
						}else if(startIntent == SESSIONLISTACTIVITY_ACTION){
							if(changeListener != null){
								changeListener.contactChangeListener();
							}
							finish();
						}else{
							close();
						}
					}
				}
	
				@Override
				public void doTask() throws JHException {
					try {					
						// An entity with an id is updated; one without is added as a new contact.
						if( contactEntity.getId() != null){
							addContactResult = ContactBook.getInstance().saveContactInfo(ContactDetailAndEditActivity.this,contactEntity);
						}else{
							addContactResult = ContactBook.getInstance().addContact(ContactDetailAndEditActivity.this,contactEntity,null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(e instanceof EOFException){
							throw new JHException("运行时异常");
						}
					}
				}
			};
			excuteTask(task);
			return true;
    	}
		return false;	
    }
    
    
	@Override
	public void showField(ContactFieldEnum fieldEnum) {
		// The base class shows its own fields first; groups and notes are handled here.
		super.showField(fieldEnum);
		if(fieldEnum==ContactFieldEnum.GROUP_FIELD){
			
			groupView.show(ContactFieldEnum.GROUP_FIELD);
		}
		if(fieldEnum==ContactFieldEnum.NOTE_FIELD){
			noteView.show();
		}
		
	}
	
	/**
	 * Callback told that a contact changed after a successful save from launch codes 1 or 2.
	 */
	public interface EditContactListener{
		public void contactChangeListener();
	}
	
	/**
	 * Static so a starter can set it before the activity exists; each launch through a starter
	 * overwrites it and onDestroy clears it.
	 */
	private static EditContactListener changeListener;

	public List<GroupEntity> getSelectedGroupEntityList() {
		return selectedGroupEntityList;
	}

	public void setSelectedGroupEntityList(List<GroupEntity> selectedGroupEntityList) {
		this.selectedGroupEntityList = selectedGroupEntityList;
	}

	/**
	 * Appends without checking for an existing group with the same id.
	 */
	public void addSelectedGroup(GroupEntity groupEntity) {
		selectedGroupEntityList.add(groupEntity);
	}
	
	/**
	 * Matches by group id rather than by object, and removes only the first match.
	 */
	public void removeSelectedGroup(GroupEntity groupEntity) {
		Iterator<GroupEntity> groupEntityIt = selectedGroupEntityList.iterator();
		GroupEntity group;
		while(groupEntityIt.hasNext()){
			group = groupEntityIt.next();
			if(group.getGroupId().equals(groupEntity.getGroupId())){
				groupEntityIt.remove();
				break;
			}
		}
	}
	
	/** Orders names by their GBK byte sequence. */
	private void sortStringList(List<String> names){
		// Each GBK byte is re-read as one ISO-8859-1 char, so String.compareTo compares the byte
		// sequences: for ASCII names, Ann against Bob compares 0x41 with 0x42 and Ann sorts first;
		// if GBK is unavailable the pair compares as equal.
		Collections.sort(names, new Comparator<String>(){
			public int compare(String o1, String o2) {
				int result = 0;
				try {
					 result = new String(o1.getBytes("GBK"), "ISO-8859-1").compareTo(new String(o2
                     .getBytes("GBK"),
                     "ISO-8859-1"));
				}catch (UnsupportedEncodingException e) {}
				return result;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// When isSanxing() and photoTag are both true, only the flag is cleared and the head
		// thumbnail is kept; otherwise the thumbnail is dropped from the entity.
		if(isSanxing() && photoTag){
			photoTag =false;
		}else{
			contactEntity.setBitmapHeadthumb(null);
		}
		if(changeListener  != null){
			changeListener = null;
		}
		// Stops any recording still running in either audio listener before the references are
		// cleared.
		if(nickAudioListener != null){
			nickAudioListener.stopAudioRecord();
		}
		if(signAudioListener != null){
			signAudioListener.stopAudioRecord();
		}
		/**联系人activity销毁时调用*/
		ActivityManagerTool.getInstance().removeActivity(this);

		groupView = null;
		noteView = null;
		selectedGroupEntityList = null;		
		nickAudioListener =  null;
		signAudioListener = null;
		fieldEntity =  null;
		context =  null;
		contacts =  null;
		super.onDestroy();
	}
	
	/**
	 * Opens the screen in create mode with launch code 2 and a phone number to prefill.
	 */
	public static void startContactEditActivity(Context context, String phoneNumber, EditContactListener changeListener){
		ContactDetailAndEditActivity.changeListener = changeListener;
		Intent newintent = new Intent(context,ContactDetailAndEditActivity.class);
		newintent.putExtra(STARTACTIVITY,SESSIONLISTACTIVITY_ACTION);
		newintent.putExtra(OTHERACTIVITY_PHONENUMBERR, phoneNumber);
		context.startActivity(newintent);
	}
	
	/**
	 * Opens the screen with launch code 1 and the given entity, which puts it in edit mode because
	 * onCreate finds an entity in the intent.
	 */
	public static void startContactEditActivityByContactEntity(Context context, ContactEntity entity,EditContactListener changeListener){
		ContactDetailAndEditActivity.changeListener = changeListener;
		Intent intent = new Intent(context,ContactDetailAndEditActivity.class);
		intent.putExtra(STARTACTIVITY,SELECTCONTACTCARD_ACTIVITY);
		intent.putExtra(MESSAGEADDCONTACT_ACTION, entity);
		context.startActivity(intent);
	}
	 
}
