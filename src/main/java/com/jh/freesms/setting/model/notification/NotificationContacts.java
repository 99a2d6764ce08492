/*
 * Reminds the user about contacts not reached for about half a year, checking at most once every
 * seven days. startNotify maps phone numbers to contact ids and drops contacts that exchanged SMS
 * within the last 183 days. It posts the remaining names as message 3 to the inherited handler,
 * which records the day.
 */
package com.jh.freesms.setting.model.notification;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.jh.freesms.contact.utils.ContactsPoolUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationContacts extends NotificationBirthday {
	@Override
	protected boolean hasNotified(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(
				SP_FILE, Context.MODE_PRIVATE);
		String method = this.getClass().getName();
		int oldDay = sp.getInt(SP_NOTI_PREFIX + method, -1);
		if(oldDay==-1)
		{
			this.setNotified(ctx);
			oldDay = sp.getInt(SP_NOTI_PREFIX + method, -1);
		}
		
		Calendar nowday=Calendar.getInstance();
		int day = nowday.get(Calendar.DAY_OF_YEAR);
		
		int model =0;
		// A negative difference means the record is from the previous year. For example, record
		// day 360, today day 5 and a 365-day previous year give 5+365-360 = 10, so reminders
		// resume.
		if((day-oldDay)<0)
		{
			int year = nowday.get(Calendar.YEAR)-1;
			if (year % 4 == 0 && year % 100 != 0) {
				model=day+366-oldDay;
			}
			else
			{
				model=day+365-oldDay;
			}
		}
		else
		{
			model=day-oldDay;
		}
		return model >= 7 ? false : true;
	}
	

	@Override
	protected boolean startNotify(final Context ctx) {

		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				
				ContentResolver cr = ctx.getContentResolver();
				final Uri smsUri = Uri.parse("content://sms/");
				final long miliPerday = 86400000L;

				// 183 × 86,400,000 = 15,811,200,000 ms, beyond int range, so the long constant
				// keeps the product exact.
				long halfYearAgo = System.currentTimeMillis() - 183 * miliPerday;
				Map<String, List<String>> numbers = new HashMap<String, List<String>>();
				
				Cursor phoneCuror = cr.query(CommonDataKinds.Phone.CONTENT_URI,new String[] {CommonDataKinds.Phone.CONTACT_ID,CommonDataKinds.Phone.NUMBER},null,null,null);
				
				while(phoneCuror.moveToNext())
				{
					String raw_contact_id = phoneCuror.getString(0);
					String number = phoneCuror.getString(1);
					// One number can belong to several contacts, so each number maps to a list of
					// ids.
					List<String> contacts = numbers.get(number);
					if(contacts==null)
					{
						contacts=new ArrayList<String>();
						numbers.put(number, contacts);
					}
					contacts.add(raw_contact_id);
				}
				
				phoneCuror.close();
				
				List<String> sms_contact_ids = new ArrayList<String>();
				
				Cursor smsCursor = cr.query(smsUri, new String[] { "address" }, "date>"+halfYearAgo, null, "date DESC");
				while(smsCursor.moveToNext())
				{
					String number = smsCursor.getString(0);
					// A lookup needs an exact string match between the SMS address and the stored
					// number.
					List<String> list = numbers.get(number);
					if(list!=null)
					{
						for (int i = 0; i < list.size(); i++) {
							sms_contact_ids.add(list.get(i));
						}
					}
				}
				smsCursor.close();
				
				
				
				Uri uri = Contacts.CONTENT_URI; 
				String projection[] = {  
						Contacts._ID,
						Contacts.DISPLAY_NAME,
						Contacts.LAST_TIME_CONTACTED,
						};  
				// Only contacts whose last-contacted time is before the half-year mark are read.
				String selection = Contacts.LAST_TIME_CONTACTED+"<"+halfYearAgo;
				Cursor cursor = cr.query(uri, projection, selection, null, Contacts.LAST_TIME_CONTACTED+" desc"); 
				boolean hasNotified=false;
				List<String> names = new ArrayList<String>();
				if(cursor!=null)
				{
					hasNotified=true;
					while (cursor.moveToNext()) {  
						
						String contact_id = cursor.getString(cursor.getColumnIndex(Contacts._ID));
						// 半年内有短信往来的联系人不提醒
						if(sms_contact_ids.contains(contact_id))
						{
							continue;
						}
						String name = cursor.getString(cursor.getColumnIndex(
								Contacts.DISPLAY_NAME));
						if(!TextUtils.isEmpty(name))
						{
							names.add(name);
						}
					}

					cursor.close();
					
				}
				
				// Sent whenever the contact query returned a cursor, even with no names; the
				// handler then fires nothing but still records the day.
				if(hasNotified)
				{
					Message message=new Message();
					message.what=3;
					message.obj=names;
					handler.sendMessage(message);
				}
			}
			
		};
		ContactsPoolUtils.getNotifitycationPool().execute(runnable);
		return false;
	}

}
