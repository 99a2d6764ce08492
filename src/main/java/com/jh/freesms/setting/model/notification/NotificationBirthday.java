/*
 * Raises daily contact reminders, mainly for birthdays. onTimeArrival checks a once-per-day record
 * in SharedPreferences and requires the hour to be 9 or later, then calls startNotify. startNotify
 * scans the contacts provider for birthday events on a pool thread and sorts each one into today,
 * one, two or three days ahead. The grouped names travel in a Message to handler, which posts one
 * notification per non-empty group and records the day. The handler also turns codes 3 to 6 into
 * last-contact, maintenance and backup notifications. The shared todayTime and oldTime calendars
 * are changed by the worker thread.
 */
package com.jh.freesms.setting.model.notification;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.jh.common.date.CalendarUtil;
import com.jh.freesms.activity.GuideActivity;
import com.jh.freesms.contact.utils.ContactsPoolUtils;
import com.jh.freesms.contactmgn.ui.contactmgn.ContactsManagerActivity;
import com.jh.freesms.setting.model.backup.ContactBackupManager;
import com.jh.freesms.setting.ui.activity.ContactsBackupsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class NotificationBirthday implements NotificationAlarmBroadcastReceiver.NotificationAware{
	/**
	 * 提醒记录的配置文件
	 */
	protected static final String SP_FILE = "SP_NOTIFY_BIRTHDAY";
	/**
	 * 上一次提醒日期的key前缀
	 */
	protected static final String SP_NOTI_PREFIX = "LAST_NOTIFY_DAY_";

	/**
	 * Key prefix for the epoch-millisecond time of the last backup notice, completed with the
	 * runtime class name like SP_NOTI_PREFIX.
	 */
	protected static final String LAST_BACK_TIME = "LAST_BACK_TIME_";
	
	private CalendarUtil calendarUtil;
	/**
	 * Holds the date this object was built; startNotify clears its time fields to midnight, and
	 * getDateTime compares each birthday against it.
	 */
	private Calendar todayTime;
	/**
	 * Scratch calendar reused for every birthday row, so rows must be processed one at a time.
	 */
	Calendar oldTime;
	/**
	 * Checks only the digit layout yyyy-MM-dd (month 00-19, day 00-39). Year-less provider values
	 * such as "--12-05" do not match and count as unknown.
	 */
	protected Pattern pattern;

	public NotificationBirthday() {
		calendarUtil= new CalendarUtil();
		todayTime = Calendar.getInstance();
		
		oldTime = Calendar.getInstance();
		
		pattern=Pattern.compile("[0-9]{4}-[0-1][0-9]-[0-3][0-9]");
	}
	protected Context context;
	@Override
	public void onTimeArrival(Context context) {
		// Kept for the handler, which builds its Intents and preference writes from this context
		// after the worker thread replies.
		this.context=context;
		if(hasNotified(context))
		{
			return;
		}
		Calendar calendar = Calendar.getInstance();
		// Before 09:00 nothing happens and no day is recorded, so a later trigger on the same day
		// still fires.
		if(calendar.get(Calendar.HOUR_OF_DAY)<9)
		{
			return;
		}
		startNotify(context);
	}
	
	
	

	/**
	 * 用于判断今日是否已经提醒
	 * @param ctx
	 */
	protected boolean hasNotified(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(
				SP_FILE, Context.MODE_PRIVATE);
		// Keys are suffixed with the runtime class name, so each subclass keeps its own
		// once-per-day record in the same file.
		String method = this.getClass().getName();
		int oldDay = sp.getInt(SP_NOTI_PREFIX + method, -1);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		
		// A missing key reads as -1, which never equals a day of year (1-366). Only the day of
		// year is compared, not the year.
		return (oldDay==day);
	}
	protected void setNotified(Context ctx) {
		SharedPreferences.Editor editor=ctx.getSharedPreferences(
				SP_FILE, Context.MODE_PRIVATE).edit();
		String method = this.getClass().getName();
		// commit writes synchronously, so hasNotified on the next trigger already sees today's
		// value.
		editor.putInt(SP_NOTI_PREFIX + method,Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
		editor.commit();
	}
	
	protected void setNotifiedForBackInfo(Context ctx) {
		SharedPreferences.Editor editor=ctx.getSharedPreferences(
				SP_FILE, Context.MODE_PRIVATE).edit();
		String method = this.getClass().getName();
		editor.putLong(LAST_BACK_TIME + method,System.currentTimeMillis());
		editor.commit();
	}
	
	/**
	 * Returns false at once because the query runs asynchronously on the notification pool.
	 * Results come back only through handler messages 1 and 2, and nothing is sent if the query
	 * returns a null cursor.
	 */
	protected boolean startNotify(final Context ctx) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				ContentResolver cr = ctx.getContentResolver();
				
			    Uri uri = ContactsContract.Data.CONTENT_URI; 
			    String projection[] = {  
			            ContactsContract.Data._ID,
			            ContactsContract.Data.DISPLAY_NAME, 
			            ContactsContract.Data.DATA1,
			            ContactsContract.Data.DATA2,
			            ContactsContract.Data.DATA1};  
			    // Restricts rows to contact events of type 3, which the Event kind defines as
			    // TYPE_BIRTHDAY; getBirthday re-checks the type per row.
			    String selection = ContactsContract.Data.MIMETYPE+"='vnd.android.cursor.item/contact_event' and "
			    +ContactsContract.Data.DATA2+"='3'";  
				
			    Cursor cursor = cr.query(uri, projection, selection, null, null); 
			    // Truncating both calendars to midnight makes the day difference count whole dates
			    // rather than hours.
			    todayTime.set(Calendar.HOUR_OF_DAY, 0);
			    todayTime.set(Calendar.MINUTE, 0);
			    todayTime.set(Calendar.SECOND, 0);
			    todayTime.set(Calendar.MILLISECOND, 0);
			    
			    oldTime.set(Calendar.HOUR_OF_DAY, 0);
			    oldTime.set(Calendar.MINUTE, 0);
			    oldTime.set(Calendar.SECOND, 0);
			    oldTime.set(Calendar.MILLISECOND, 0);
			    if(cursor!=null)
				{
			    	BirthDayEntity birthdayEntity = new BirthDayEntity();
					boolean hasbirthday=false;
					int nameColnumIndex=cursor.getColumnIndex(
			                ContactsContract.Data.DISPLAY_NAME);
					int birthdayDataColumnIndex = cursor.getColumnIndex(
			        		ContactsContract.Data.DATA2
			                );
					int biethdayColumnIndex = cursor.getColumnIndex(
							ContactsContract.Data.DATA1);
					
					while (cursor.moveToNext()) 
					{  
						// Set for any row, even one whose date is unknown, so message 1 can carry
						// empty lists. In that case no notification appears, but the day is still
						// recorded.
						hasbirthday=true;
						String name = cursor.getString(nameColnumIndex);
						BirthdayEvent birthdayEvent =	getBirthday(cursor, birthdayDataColumnIndex, biethdayColumnIndex);
						if(birthdayEvent==BirthdayEvent.today)
						{
							birthdayEntity.addTodayNames(name);
						}
						else if(birthdayEvent==BirthdayEvent.tomorrow)
						{
							birthdayEntity.addTomorrowNames(name);
						}
						else if(birthdayEvent==BirthdayEvent.postnatal)
						{
							birthdayEntity.addPostnatalNames(name);
						}
						else if(birthdayEvent==BirthdayEvent.ostentation)
						{
							birthdayEntity.addOstentationNames(name);
						}
					}  

					cursor.close();
					if(hasbirthday)
					{
						Message message=new Message();
						message.what=1;
						message.obj=birthdayEntity;
						handler.sendMessage(message);
					}
					else
					{
						// Code 2 leaves the day unrecorded, so the scan repeats on every later
						// trigger until a birthday exists.
						handler.sendEmptyMessage(2);
					}
				}
			}
		};
		ContactsPoolUtils.getNotifitycationPool().execute(runnable);
		return false;
	}
	
	
	/**
	 * Created at field initialisation, so it runs on the looper of the thread that constructs this
	 * object. Overriding dispatchMessage handles every message directly, bypassing any callback.
	 */
	protected Handler handler=new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// 生日提醒
			case 1:
				
				BirthDayEntity birthday=(BirthDayEntity) msg.obj;
				if(birthday!=null)
				{
					List<String> todayNames=birthday.getTodayNames();
					// Groups of more than three names show the first three plus "等". For example,
					// [A,B,C,D] becomes "A,B,C等", while [A,B] becomes "A,B". Each group fires its
					// own notification, so up to four can appear.
					if(todayNames.size()>3)
					{
						
						String content = String.format("今天是好友%s的生日，快送上真挚的祝福吧！", getShowContent(todayNames));
						NotificationManager.fireNotify(content,"生日提醒", new Intent(context, GuideActivity.class));
					}
					else if(todayNames.size()>0)
					{
						String content = String.format("今天是好友%s的生日，快送上真挚的祝福吧！", getContent(todayNames));
						NotificationManager.fireNotify(content,"生日提醒", new Intent(context, GuideActivity.class));
					}
					List<String> tomorrowNames=birthday.getTomorrowNames();
					if(tomorrowNames.size()>3)
					{
						String content = String.format("明天是好友%s的生日，快送上真挚的祝福吧！", getShowContent(tomorrowNames));
						NotificationManager.fireNotify(content,"生日提醒", new Intent(context, GuideActivity.class));
					}
					else if(tomorrowNames.size()>0)
					{
						String content = String.format("明天是好友%s的生日，快送上真挚的祝福吧！", getContent(tomorrowNames));
						NotificationManager.fireNotify(content,"生日提醒", new Intent(context, GuideActivity.class));
					}
					List<String> postnatalNames=birthday.getPostnatalNames();
					if(postnatalNames.size()>3)
					{
						String content = String.format("后天是好友%s的生日，快送上真挚的祝福吧！", getShowContent(postnatalNames));
						NotificationManager.fireNotify(content,"生日提醒", new Intent(context, GuideActivity.class));
					}
					else if(postnatalNames.size()>0)
					{
						String content = String.format("后天是好友%s的生日，快送上真挚的祝福吧！", getContent(postnatalNames));
						NotificationManager.fireNotify(content,"生日提醒", new Intent(context, GuideActivity.class));
					}
					List<String> ostentationNames=birthday.getOstentationNames();
					if(ostentationNames.size()>3)
					{
						String content = String.format("3天后是好友%s的生日，快送上真挚的祝福吧！", getShowContent(ostentationNames));
						NotificationManager.fireNotify(content,"生日提醒", new Intent(context, GuideActivity.class));
					}
					else if(ostentationNames.size()>0)
					{
						String content = String.format("3天后是好友%s的生日，快送上真挚的祝福吧！", getContent(ostentationNames));
						NotificationManager.fireNotify(content,"生日提醒", new Intent(context, GuideActivity.class));
					}
				}
				
				setNotified(context);
				break;
			// 没有联系人设置生日
			case 2:
				
				break;
			// 半年未联系的联系人提醒
			case 3:
				// Code 3 expects a List<String> of names in obj; a null obj posts nothing but
				// still records the day.
				List<String> names = (List<String>) msg.obj;
				if(names!=null)
				{
					if(names.size()>3)
					{
						String content = String.format("您与好友%s有半年未联系了，赶快问候一下吧！", getShowContent(names));
						NotificationManager.fireNotify(content,"联系人提醒", new Intent(context, GuideActivity.class));
					}
					else if(names.size()>0)
					{
						String content = String.format("您与好友%s有半年未联系了，赶快问候一下吧！", getContent(names));
						NotificationManager.fireNotify(content,"联系人提醒", new Intent(context, GuideActivity.class));
					}
				}
				setNotified(context);
				break;
			// 通讯录管理提醒
			case 4:
				Intent intent = new Intent(context, ContactsManagerActivity.class);
				intent.putExtra("manangerContactTime", true);
				NotificationManager.fireNotify("您有一个月未整理通讯录了，赶紧维护一下吧","通讯录管理提醒",intent);
				setNotified(context);
				break;
			// 通讯录备份提醒
			case 5:
				// Code 5 expects the ready-made message text in obj. It stores both the
				// backup-reminder time and the daily record.
				String needBackMessage = (String) msg.obj;
				NotificationManager.fireNotify(needBackMessage,"通讯录备份", new Intent(context, ContactsBackupsActivity.class));
				setNotifiedForBackInfo(context);
				setNotified(context);
				break;
			// 通讯录自动备份
			case 6:
				String autoBackMessage = (String) msg.obj;
				// Starts the automatic backup before posting a notice that has no click target.
				ContactBackupManager.getInstance().autoExcuteBackup();
				NotificationManager.NotPendingIntentNotify(autoBackMessage,"通讯录备份");
				setNotifiedForBackInfo(context);
				setNotified(context);
				break;
			default:
				break;
			}
		}
	};
	
	protected String getShowContent(List<String> names)
	{
		// Needs at least three names; callers only use it when the size exceeds three.
		return names.get(0)+","+names.get(1)+","+names.get(2)+"等";
	}
	protected String getContent(List<String> names)
	{
		// Joins all names with commas and no trailing comma; an empty list yields "".
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < names.size(); i++) {
			stringBuffer.append(names.get(i));
			if(i!=names.size()-1)
			{
				stringBuffer.append(",");
			}
		}
		return stringBuffer.toString();
	}
	protected BirthdayEvent getBirthday(Cursor contactCursor,
			int birthdayDataColumnIndex, int biethdayColumnIndex) {
		String birthday = contactCursor.getString(biethdayColumnIndex);
		// Rows whose type column is not TYPE_BIRTHDAY, whose date is null, or whose date fails the
		// pattern all map to unknown.
		if(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY == contactCursor.getInt(birthdayDataColumnIndex))
		{
			if (birthday != null&&pattern.matcher(birthday).matches()) {
				// The format parses leniently by default, so a pattern-valid value such as month
				// 13 rolls into the next year instead of throwing.
				SimpleDateFormat inputDate=new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date oldDate=inputDate.parse(birthday);
					Log.i("birthday", birthday);
					// The 02-29 flag is taken from the raw text, so the leap-day rule applies
					// whatever the parse produced.
					return getDateTime(oldDate, birthday.endsWith("02-29"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return BirthdayEvent.unkown;
	}
	
	private BirthdayEvent getDateTime(Date oldDate, boolean isLastDayAtFebruary) {
		oldTime.setTime(oldDate);
		// Moves the birthday into todayTime's year so only month and day decide the distance.
		oldTime.set(Calendar.YEAR, todayTime.get(Calendar.YEAR));
		// 非闰年时2月29日的生日按2月28日计算
		if(isLastDayAtFebruary&&!calendarUtil.isLeapYear(todayTime.get(Calendar.YEAR)))
		{
			// For example, 1992-02-29 in 2023 becomes 2023-02-28, since 2023 is not a leap year.
			oldTime.set(Calendar.DATE, 28);
		}
		
		Log.i("oldTime", oldTime.getTimeInMillis()+"");
		Log.i("todayTime", todayTime.getTimeInMillis()+"");
		
		
		int day = calendarUtil.getDaysBetweenTime(oldTime.getTimeInMillis(),todayTime.getTimeInMillis());
		Log.i("day", day+"");
		
		// A distance of 0 to 3 picks a group; any other value, including one outside that range,
		// is unknown and ignored by the caller.
		return  day==0 ? BirthdayEvent.today :
			day==1 ? BirthdayEvent.tomorrow : 
				day==2 ? BirthdayEvent.postnatal :
						day==3 ? BirthdayEvent.ostentation: BirthdayEvent.unkown;
	}
	
	private enum BirthdayEvent{
		today,tomorrow,postnatal,ostentation,unkown
	}
	
	/**
	 * Collects the names for each group during one scan. The add methods drop null or empty names
	 * but keep duplicates.
	 */
	private class BirthDayEntity{
		private List<String> todayNames= new ArrayList<String>();
		private List<String> tomorrowNames= new ArrayList<String>();
		private List<String> postnatalNames= new ArrayList<String>();
		private List<String> ostentationNames= new ArrayList<String>();
		public List<String> getTodayNames() {
			return todayNames;
		}
		public void addTodayNames(String todayName) {
			if(!TextUtils.isEmpty(todayName))
			{
				this.todayNames.add(todayName);
			}
		}
		public List<String> getTomorrowNames() {
			return tomorrowNames;
		}
		public void addTomorrowNames(String tomorrowName) {
			if(!TextUtils.isEmpty(tomorrowName))
			{
				this.tomorrowNames.add(tomorrowName);
			}
		}
		public List<String> getPostnatalNames() {
			return postnatalNames;
		}
		public void addPostnatalNames(String postnatalName) {
			if(!TextUtils.isEmpty(postnatalName))
			{
				this.postnatalNames.add(postnatalName);
			}
		}
		public List<String> getOstentationNames() {
			return ostentationNames;
		}
		public void addOstentationNames(String ostentationName) {
			if(!TextUtils.isEmpty(ostentationName))
			{
				this.ostentationNames.add(ostentationName);
			}
		}
		
		
	}

}
