/*
 * Stores and reads the app's own short messages in the SQLite table appshortmessagetable, getting
 * a DBExcutor from AppShortMessageDBHelper for the Context that the singleton keeps. Writes come
 * in three forms: single inserts through the executor, batches inside one transaction task, and
 * mass sends. A mass send stores one summary row with the joined numbers, nicknames and signs, and
 * then one row per recipient whose MassUnionTag holds the summary row's _id. The state updates
 * match on _id or MassUnionTag, so updating a summary id also reaches its recipient rows. The
 * readers build Message and Session lists, expanding rows whose Cellphone holds several numbers
 * through ContentProcessor.replaceContent with the stored Call and Sign values. getInstance must
 * run before any method, since every method reads the static context.
 */
package com.jh.freesms.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.common.app.util.CommonUtils;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.ContactShowEntity;
import com.jh.freesms.contact.model.SignAndNickEntity;
import com.jh.freesms.message.activity.MultiSessionActivity;
import com.jh.freesms.message.controller.ContentProcessor;
import com.jh.freesms.message.entity.ContactTouchTimeWithPhoe;
import com.jh.freesms.message.framework.Message;
import com.jh.freesms.message.framework.Session;
import com.jh.freesms.message.local.UnreadMessageDto;
import com.jh.freesms.message.utils.Constants;
import com.jh.freesms.message.utils.ListUtil;
import com.jh.freesms.message.utils.NumberUtil;
import com.jh.persistence.db.DBExcutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 数据库读写操作类 - 应用中产生的短信
 */
public class AppShortMessageDBOperate
{
    /**
     * Static, and written by the constructor. Every method passes it to
     * AppShortMessageDBHelper.getExcutor, so the Context from the first getInstance call is the
     * one used for the life of the class.
     */
    private static Context context;
    /**
     * The single shared instance; it is created once and then returned on every later getInstance
     * call.
     */
    private static AppShortMessageDBOperate appShortMessageDBOperate;
    
    /**
     * Private, so instances only come from getInstance; this.context writes the static field.
     */
    private AppShortMessageDBOperate(Context context)
    {
        this.context = context;
    }
    
    /**
     * Double-checked creation that locks on the Context passed in. Once the instance exists, later
     * calls return it and their Context argument is not stored.
     */
    public static AppShortMessageDBOperate getInstance(Context context)
    {
        if (appShortMessageDBOperate == null)
        {
            synchronized (context)
            {
                if (appShortMessageDBOperate == null)
                {
                    appShortMessageDBOperate = new AppShortMessageDBOperate(context);
                }
            }
        }
        return appShortMessageDBOperate;
    }
    
    /**
     * 根据id获取内容
     */
    public MultiSessionActivity.MultiMessage getContentById(long id)
    {
        // A new MultiMessage is returned even when no row has this id; its fields then keep their
        // default values.
        MultiSessionActivity.MultiMessage smsEntity = new MultiSessionActivity.MultiMessage();
        DBExcutor executor = AppShortMessageDBHelper.getExcutor(context);
        // Reads only the three columns that the MultiMessage needs, matching the row by _id bound
        // as a string argument.
        Cursor cursor = executor.query("appshortmessagetable",
                new String[] {"MessageContent",
            "Sign","Call"},
                "_id = ?", new String[] {id + ""}, null, null,
                null);
        // Each row read overwrites all three fields, so if more than one row matched, the last one
        // read would win.
        while (cursor.moveToNext())
        {
            smsEntity.callNames=cursor.getString(cursor
                    .getColumnIndex("Call"));
            
            smsEntity.signNames=cursor.getString(cursor
                    .getColumnIndex("Sign"));
            
            smsEntity.content=cursor.getString(cursor
                    .getColumnIndex("MessageContent"));
        }
        cursor.close();
        return smsEntity;
    }
    
    
    
    /**
     * Summarises unread rows with SendType 1. It returns null when there are none, so callers must
     * check for null.
     */
    public UnreadMessageDto getUnreadMessage()
    {
        
        UnreadMessageDto dto = null;
        DBExcutor executor = AppShortMessageDBHelper.getExcutor(context);
        // One result row per distinct Cellphone with its unread count. For example, numbers A with
        // 3 and B with 2 give two rows, while only A with 4 gives one row.
        String sql="select count(*) as count, Cellphone from appshortmessagetable where IsRead = 0 and SendType = 1 GROUP BY Cellphone";
        
        Cursor cursor = executor.rawQuery(
                sql,
                null);

        // An empty result leaves dto null, and the cursor is still closed below.
        if (cursor.getCount() > 0)
        {
            dto = new UnreadMessageDto();
            // Several numbers: the counts are summed (3 + 2 = 5 in the example), single is false,
            // and no phone is set because there is not one number to show.
            if (cursor.getCount() > 1)
            {
                dto.setSingle(false);
                int sum = 0;
                while (cursor.moveToNext())
                {
                    int messageCount = cursor.getInt(cursor
                            .getColumnIndex("count"));
                    sum = sum + messageCount;
                }
                dto.setCount(sum);
            }
            else
            {
                // Exactly one group: the cursor is moved to its only row, and the count and the
                // number are both kept with single set to true (count 4, phone A in the example).
                cursor.moveToNext();
                int messageCount = cursor.getInt(cursor
                        .getColumnIndex("count"));
                dto.setCount(messageCount);
                String phone = cursor.getString(cursor
                        .getColumnIndex("Cellphone"));
                dto.setPhone(phone);
                dto.setSingle(true);
            }
        }
        cursor.close();
        return dto;
    }
    
    /**
     * Inserts one message built from the Message fields and passes insertCallBack to the
     * executor's insert along with the row.
     */
    public void insertMessage(Message msg,InsertCallBack insertCallBack)
    {
        System.out.println("insertMessage():" + msg.getBody());
        
        DBExcutor executor = AppShortMessageDBHelper.getExcutor(context);
        // Call, Sign and MassUnionTag are not set for these rows, so the readers treat them as
        // plain messages unless Cellphone holds commas.
        ContentValues values = getContentValuesForMessage(msg);
        executor.insert("appshortmessagetable", null, values,insertCallBack);
        values.clear();
    }
    
    /**
     * Maps the Message getters to their columns one to one. The same mapping is written out again
     * inline in insertMessages.
     */
    private ContentValues getContentValuesForMessage(Message msg)
    {
        ContentValues values = new ContentValues();
        values.put("Cellphone", msg.getAddress());
        values.put("DateTime", msg.getDate());
        values.put("IsRead", msg.getRead());
        values.put("ContentType", msg.getProtocol());
        values.put("MessageContent", msg.getBody());
        values.put("SendType", msg.getType());
        values.put("SmsState", msg.getStatus());
        return values;
    }
    
    /**
     * 保存接收的短信
     */
    public void insertMessages(final List<Message> messageList, DBExcutor.FinishDBTask task,
            final List<Long> msgIds)
    {
        DBExcutor executor = AppShortMessageDBHelper.getExcutor(context);
        executor.excute(executor.new TranctionTask(task)
        {
            @Override
            public void excuteTranction(SQLiteDatabase db) throws Exception
            {
                // A single ContentValues is reused and cleared for each message, so no column
                // carries over from the previous message.
                ContentValues values = new ContentValues();
                int count = 0;
                for (Message msg : messageList)
                {
                    System.out.println("insertMessages() :" + msg.getBody());
                    values.clear();
                    values.put("Cellphone", msg.getAddress());
                    // count is the message's position in the batch. Three messages all dated 1000
                    // are stored as 1000, 1001 and 1002, which keeps their order and separates
                    // their times.
                    values.put("DateTime",
                            msg.getDate() + count);// 为了防止数据一样.
                    values.put("IsRead", msg.getRead());
                    values.put("ContentType", msg.getProtocol());
                    values.put("MessageContent", msg.getBody());
                    values.put("SendType", msg.getType());
                    values.put("SmsState", msg.getStatus());
                    // SQLiteDatabase.insert returns the new row id, or -1 if the row was not
                    // inserted; either value is recorded.
                    long id = db.insert("appshortmessagetable", null,
                            values);
                    // msgIds is optional. When given, it receives one id per message in list
                    // order, so index i matches messageList.get(i).
                    if (msgIds != null)
                    {
                        msgIds.add(id);
                    }
                    count++;
                }
            }
        });
    }
    
    /**
     * Sets only DateTime for the row whose _id equals id. Rows linked by MassUnionTag are not
     * touched.
     */
    public void updateMessageDate(String id, long datetime)
    {
        DBExcutor executor = AppShortMessageDBHelper.getExcutor(context);
        
        ContentValues values = new ContentValues();
        values.put("DateTime", datetime);
        
        executor.update("appshortmessagetable", values,
                "_id = ?", new String[] { id });
    }
    
    /**
     * Replaces only the stored body of the row with this _id. Any Call and Sign placeholders are
     * left as the new content has them.
     */
    public void updateMessageContent(String content, String _id)
    {
        DBExcutor executor = AppShortMessageDBHelper.getExcutor(context);
        
        ContentValues values = new ContentValues();
        values.put("MessageContent", content);
        
        executor.update("appshortmessagetable", values,
                "_id = ?", new String[] { _id });
    }
    
    /**
     * Writes the new time and SmsState in one update, so the two change together for that _id.
     */
    public void resetMessageAttribute(String id,long datetime,int sendState)
    {
        DBExcutor executor = AppShortMessageDBHelper.getExcutor(context);
        
        ContentValues values = new ContentValues();
        values.put("DateTime", datetime);
        values.put("SmsState", sendState);
        executor.update("appshortmessagetable", values,
                "_id = ?", new String[] { id });
    }
    
    /**
     * 写入要发送短信到数据库
     * 
     * @param body
     *            短信内容
     * @param receiverList
     *            发送对象
     * @param signAndNickEntities
     *            称呼和签名
     */
    public void saveTextMessage(String body, List<String> receiverList,final List<SignAndNickEntity> signAndNickEntities,int contentType,DBExcutor.FinishDBTask task, InsertCallBack insertCallBack)
    {
        // Null or empty receivers end the call at once: nothing is inserted, and neither task nor
        // insertCallBack is used.
        if (ListUtil.isEmptyForList(receiverList))
        {
            return;
        }
        // The anonymous transaction task below reads these copies, not the caller's lists, so
        // later changes to the caller's lists do not change what is written.
        final List<String> newReceiverList = new ArrayList<String>();
        final List<SignAndNickEntity> newSignAndNickEntities = new ArrayList<SignAndNickEntity>();
        newReceiverList.addAll(receiverList);
        if(signAndNickEntities!=null){
            newSignAndNickEntities.addAll(signAndNickEntities);
        }
        
        final DBExcutor executor = AppShortMessageDBHelper.getExcutor(context);
        final List<String> nickNameList=new ArrayList<String>();
        final List<String> signsList=new ArrayList<String>();
        // This list is never null here. Null entities are skipped, so nickNameList and signsList
        // can be shorter than the entity list.
        if(newSignAndNickEntities!=null){
            for(SignAndNickEntity entity:newSignAndNickEntities){
                if(entity!=null){
                    nickNameList.add(entity.getNickName());
                    signsList.add(entity.getSignName());
                }
            }
        }
        // More than one receiver takes the mass path: one summary row, then one row per receiver.
        // A single receiver takes the else branch and writes one row.
        if (newReceiverList.size() > 1)
        {
            executor.excute(executor.new TranctionTask(task)
            {
                // Holds the summary row id. It starts at -1 and is set in excuteTranction so that
                // finish can hand it to insertCallBack.
                long id=-1;
                @Override
                public void excuteTranction(SQLiteDatabase db)
                        throws Exception
                {
                    ContentValues values = new ContentValues();
                    // 1.记录一条群发的短信在信息列表.
                    values.clear();
                    // The summary row keeps the raw body with its placeholders, plus the joined
                    // numbers, nicknames and signs. The readers later split Call and Sign on
                    // commas to rebuild each personalised body.
                    values.put("Cellphone",
                            ListUtil.list2String(newReceiverList));
                    values.put("DateTime", System.currentTimeMillis());
                    values.put("MessageContent", body);
                    values.put("IsRead", Constants.SMS_DB_READ_READED);
                    values.put("SendType", 2);
                    values.put("SmsState", 4);
                    values.put("Call",ListUtil.list2String(nickNameList));
                    values.put("ContentType", contentType);
                    System.out.println("存入的CALL:"+ListUtil.list2String(nickNameList));
                    System.out.println("存入的签名:"+ListUtil.list2String(signsList));
                    values.put("Sign",ListUtil.list2String(signsList));
                    // This id becomes MassUnionTag on every recipient row, and the state updates
                    // match it so that they reach the whole group.
                    id = db.insert("appshortmessagetable", null,
                            values);// 保存群发短信,返回id

                    // 2.逐条记录每条短信到数据库; 发送对象为一个组的联系人，但是要分别展开，群发节点前一个ID
                    Iterator<SignAndNickEntity> iter=newSignAndNickEntities.iterator();
                    // Receivers are paired with entities by position. With 3 receivers and 2
                    // entities, the third gets empty nickname and sign, so its placeholders are
                    // removed rather than filled.
                    for (String phone :newReceiverList)
                    {
                        String messageBody=body;
                        values.clear();
                        values.put("Cellphone", phone);
                        values.put("DateTime", System.currentTimeMillis());
                        // This value is replaced by contentType a few lines below, before the
                        // insert, so the stored ContentType is contentType.
                        values.put("ContentType", 36);
                        if(iter!=null&&iter.hasNext()){
                            SignAndNickEntity entity=iter.next();
                            messageBody=ContentProcessor.getInstance().replaceContent(messageBody, entity.getNickName(), entity.getSignName());
                        }else{
                            messageBody=ContentProcessor.getInstance().replaceContent(messageBody, "", "");
                        }
                        values.put("ContentType", contentType);
                        values.put("IsRead", Constants.SMS_DB_READ_READED);
                        values.put("MessageContent", messageBody);
                        // Links the row to its group. updateMessageState_success and
                        // updateMessageState_fail select on MassUnionTag = summary id.
                        values.put("MassUnionTag", id);
                        values.put("SendType", 2);
                        values.put("SmsState", 4);
                        db.insert("appshortmessagetable", null, values);
                    }
                    
                }
                
                // Reports the summary id to insertCallBack when one is given. If the summary
                // insert was not reached, the callback receives -1.
                @Override
                public void finish()
                {
                    if(insertCallBack!=null){
                        insertCallBack.insertId(id);
                    }
                }
            });
        }
        else
        {    String messageBody=body;
            // Single receiver: one row is inserted through executor.insert with insertCallBack.
            // The task argument is not used in this branch, and list2String gives just the one
            // number.
            ContentValues values = new ContentValues();
            values.put("Cellphone",
                    ListUtil.list2String(newReceiverList));
            values.put("DateTime", System.currentTimeMillis());
            values.put("ContentType", contentType);
            // Placeholders are replaced only when entities exist, using the list form of
            // replaceContent and its first result. Otherwise the body is stored unchanged.
            if(newSignAndNickEntities!=null&&newSignAndNickEntities.size()>0){
                 List<String> temp=ContentProcessor.getInstance().replaceContent(messageBody, newSignAndNickEntities);
                 if(temp!=null&&temp.size()>0){
                     messageBody=temp.get(0);
                 }
            }
            values.put("MessageContent", messageBody); 
            values.put("SendType", 2);
            values.put("IsRead", Constants.SMS_DB_READ_READED);
            values.put("SmsState", 4);
            executor.insert("appshortmessagetable", null, values,insertCallBack);
        }
    }
    
    /**
     * 
     * @param receiverList 发送对象
     * @param body     短信内容
     * @param insertCallBack
     */
    private void sendMassSingleNote(List<String> receiverList,String body,InsertCallBack insertCallBack){
        // Null or empty receivers insert nothing and leave insertCallBack unused.
        if(receiverList==null||receiverList.size()==0){
            return ;
        }
        // One receiver is used as it is; several are joined with commas.
        String receiverStr="";
        if(receiverList.size()==1){
            receiverStr=receiverList.get(0);
        }else{
            StringBuilder sb=new StringBuilder();
            for(String str:receiverList){
                sb.append(str+",");
            }
            // Example: ["a","b"] builds "a,b,", and cutting at the last comma gives "a,b".
            receiverStr=sb.toString().trim();
            receiverStr=receiverStr.substring(0, receiverStr.lastIndexOf(","));
        }
      
        DBExcutor executor = AppShortMessageDBHelper.getExcutor(context);
        ContentValues values = new ContentValues();
        values.put("Cellphone",receiverStr);
        // ContentType is fixed at 21 here, unlike saveTextMessage, which takes it from its caller.
        values.put("ContentType", 21);
        values.put("DateTime", System.currentTimeMillis());
        values.put("MessageContent", body); 
        values.put("SendType", 2);
        values.put("SmsState", 4);
        executor.insert("appshortmessagetable", null, values,insertCallBack);    
        
    }
    
    /**
     * Matches the row itself or any row whose MassUnionTag is this id. Called with a summary id,
     * it updates the summary and all of its recipient rows in one statement.
     */
    public void updateMessageState_success(final String _id)
    {
        DBExcutor excutor= AppShortMessageDBHelper.getExcutor(context);
        ContentValues values=new ContentValues();
        values.put("SendType", 2);
        // DateTime is set to the current time, so the updated rows sort as newest in the DateTime
        // DESC readers.
        values.put("DateTime", System.currentTimeMillis());//重新发送改变时间
        excutor.update("appshortmessagetable", values, "_id = ?  or MassUnionTag = ?" , new String[]{_id,_id});
    }

    /**
     * Passes null entities and a null task to saveTextMessage. Several numbers therefore produce a
     * mass summary whose recipient rows have placeholders replaced with empty strings.
     */
    public void saveAttachMessage(String content, int contentType,
            final List<String> phoneNumber, InsertCallBack insertCallBack)
    {
        saveTextMessage(content, phoneNumber, null, contentType, null, insertCallBack);
    }
    
    /**
     * Same selection as updateMessageState_success, but it writes SendType 5 instead of 2.
     */
    public void updateMessageState_fail(final String id)
    {
        DBExcutor excutor= AppShortMessageDBHelper.getExcutor(context);
        ContentValues values=new ContentValues();
        values.put("SendType", 5);
        values.put("DateTime", System.currentTimeMillis());//修改时间
        excutor.update("appshortmessagetable", values, "_id = ? or MassUnionTag = ? ", new String[]{id,id});
    }
    
    
    /**
     * Marks read every row whose Cellphone exactly equals phone. A mass summary row holding joined
     * numbers only matches when the whole joined string is passed.
     */
    public void updateMessagesIsRead_Read(final String phone,DBExcutor.FinishDBTask dbTask)
    {
        final DBExcutor executor = AppShortMessageDBHelper.getExcutor(context);
        executor.excute(executor.new TranctionTask(dbTask)
        {
            
            @Override
            public void excuteTranction(SQLiteDatabase db) throws Exception
            {
                ContentValues values = new ContentValues();
                values.put("IsRead", Constants.SMS_DB_READ_READED);
                executor.update("appshortmessagetable",
                        values,
                        "Cellphone = ?",
                        new String[] { phone});
            }
        });
    }
    
    /**
     * 根据标签查询信息，如果有多个标签，条件之间逻辑关系是或，如果数组为空，返回空
     * 
     * @param tags
     *            标签数组
     * @param limit
     *            limit值
     * @param offset
     *            offset值
     * @return
     */
    public List<Message> searchAppMessagesByTag(String[] tags, int limit,
            int offset)
    {
        // Returns null, not an empty list, when tags is null or empty, or when nothing matches.
        DBExcutor executor = AppShortMessageDBHelper.getExcutor(context);
        List<Message> list = null;
        if (tags != null && tags.length > 0)
        {
            StringBuffer selection = new StringBuffer();
            List<String> selectionArgs = new ArrayList<String>();
            String tag;
            // Builds an OR of LIKE tests with bound arguments. For tags ["a","b"] the selection is
            // "MessageContent LIKE ? OR MessageContent LIKE ?" with "%a%" and "%b%".
            for (int i = 0; i < tags.length; i++)
            {
                tag = tags[i];
                selection.append("MessageContent LIKE ?");
                selectionArgs.add("%" + tag + "%");
                if (i < tags.length - 1)
                {
                    selection.append(" OR ");
                }
            }
            
            // 根据短信内容查询
            Cursor cursor = executor.query(
                    "appshortmessagetable", null,
                    selection.toString(),
                    selectionArgs.toArray(new String[selectionArgs.size()]), null,
                    null, "DateTime DESC Limit " + limit + " Offset "
                            + offset);
            
            if (cursor != null && cursor.getCount() > 0)
            {
                list = new ArrayList<Message>();
                // Column indexes are looked up once, before the loop, and reused for every row.
                int cellphoneindex = cursor
                        .getColumnIndex("Cellphone");
                int messageconIndex = cursor
                        .getColumnIndex("MessageContent");
                int dateindex = cursor
                        .getColumnIndex("DateTime");
                int readindex = cursor
                        .getColumnIndex("IsRead");
                int stateindex = cursor
                        .getColumnIndex("SmsState");
                int SENDTYPEindex = cursor
                        .getColumnIndex("SendType");
                int CONTENTTYPE = cursor
                        .getColumnIndex("ContentType");
                while (cursor.moveToNext())
                {
                    Message msg = new Message();
                    msg.setAddress(cursor.getString(cellphoneindex));
                    msg.setBody(cursor.getString(messageconIndex));
                    msg.setDate(cursor.getLong(dateindex));
                    msg.setRead(cursor.getLong(readindex));
                    msg.setStatus(cursor.getInt(stateindex));
                    msg.setProtocol(cursor.getInt(CONTENTTYPE));
                    msg.setType(cursor.getLong(SENDTYPEindex));
                    list.add(msg);
                }
            }
        }
        return list;
    }
    
    /**
     * Builds one Session per distinct Cellphone, resolving at most 11 numbers to contact names one
     * lookup at a time.
     */
    public List<Session> getLastSesssionListOld()
    {
        
        System.out.println("appshortoperate getLastSesssionList 开始");
        DBExcutor executor = AppShortMessageDBHelper.getExcutor(context);
        // GROUP BY with count gives each number's row total. For the other columns selected by *,
        // SQLite takes their values from one row of each group.
        String sql = "select *,count(Cellphone) as count  from appshortmessagetable group by Cellphone order by DateTime";
        List<Session> sessionList = new ArrayList<Session>();
        Cursor cursor = executor.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                int cellphoneindex = cursor
                        .getColumnIndex("Cellphone");
                int messageconIndex = cursor
                        .getColumnIndex("MessageContent");
                int dateindex = cursor
                        .getColumnIndex("DateTime");
                int readindex = cursor
                        .getColumnIndex("IsRead");
                int stateindex = cursor
                        .getColumnIndex("SmsState");
                int SENDTYPEindex = cursor
                        .getColumnIndex("SendType");
                int CONTENTTYPE = cursor
                        .getColumnIndex("ContentType");
                int index_count = cursor.getColumnIndex("count");
                
                Message m = new Message();
                Session session = new Session();
                String phoneNums = cursor.getString(cellphoneindex);
                m.setAddress(phoneNums);
                String messContent = cursor.getString(messageconIndex);
                m.setBody(messContent);
                m.setDate(cursor.getLong(dateindex));
                m.setRead(cursor.getLong(readindex));
                m.setStatus(cursor.getInt(stateindex));
                m.setType(cursor.getLong(SENDTYPEindex));
                m.setProtocol(cursor.getInt(CONTENTTYPE));
                session.setNewestMessage(m);
                session.setSessionBody(messContent);
                List<String> phoneList = ListUtil.strToList(phoneNums, ",");
                // At most the first 11 numbers are looked up and shown. A list of 20 numbers shows
                // 11, and an empty or null list shows none.
                int phoneListSize;//只取用来显示的前11个
                if (ListUtil.isEmptyForList(phoneList))
                {
                    phoneListSize=0;
                }
                else
                {
                    if (phoneList.size() > 11)
                    {
                        phoneListSize = 11;
                    }
                    else
                    {
                        phoneListSize = phoneList.size();
                    }
                }
                
                StringBuffer sb = new StringBuffer();
                List<String> idList = new ArrayList<String>();
                ContactBook contactBookTemp = ContactBook.getInstance();
                // Each number is looked up separately in ContactBook. A known contact adds its
                // name and contact id, and an unknown number adds the number itself and an empty
                // id.
                for (int a = 0; a < phoneListSize; a++)
                {
                    ContactShowEntity contact = contactBookTemp
                            .getContactByPhone(phoneList.get(a));
                    if (contact != null)
                    {
                        sb.append(contact.getName());
                        // The separator check compares against the full list size, so with 13
                        // numbers each of the 11 shown entries is followed by a comma.
                        if (a != phoneList.size() - 1)
                        {
                            sb.append(",");
                        }
                        idList.add(contact.getContactId());
                    }
                    else
                    {
                        sb.append(phoneList.get(a));
                        if (a != phoneList.size() - 1)
                        {
                            sb.append(",");
                        }
                        idList.add("");
                    }
                }
                // messageSum is the group count from the query, not the number of names shown.
                session.setMessageSum(cursor.getInt(index_count));
                session.setSessionName(sb.toString());
                session.setContactId(idList);
                
                // The session body is passed through NumberUtil.checkUrlAmdGetType before the
                // session is stored.
                session.setSessionBody(NumberUtil.checkUrlAmdGetType(session
                        .getSessionBody()));
                sessionList.add(session);
            }
            System.out.println("返回 sessionlist " + sessionList.size());
            cursor.close();
        }
        return sessionList;
    }
    
    /**
     * 获取应用短信中各联系人的最近通信时间
     * */
    public List<ContactTouchTimeWithPhoe> getAppSysLatestTime()
    {
        
        // Finds each number's most recent message time. The map remembers which numbers have
        // already been added, so each number is added once.
        List<ContactTouchTimeWithPhoe> list = new ArrayList<ContactTouchTimeWithPhoe>();
        HashMap<String, Long> map = new HashMap<String, Long>();
        DBExcutor executor = AppShortMessageDBHelper.getExcutor(context);
        // Newest rows come first, so the first row seen for a number carries its latest DateTime.
        String sql = "select *  from appshortmessagetable order by DateTime desc";
        Cursor cursor = executor.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            int phoneindex = cursor
                    .getColumnIndex("Cellphone");
            int dateindex = cursor
                    .getColumnIndex("DateTime");
            
            while (cursor.moveToNext())
            {
                String address = cursor.getString(phoneindex);
                if (!TextUtils.isEmpty(address))
                {
                    // The address is normalised with CommonUtils.getContactPhoneNumber before the
                    // duplicate check, so two stored forms that normalise alike count as one
                    // contact.
                    address = CommonUtils.getContactPhoneNumber(address);
                    ContactTouchTimeWithPhoe obj = null;
                    long date = cursor.getLong(dateindex);
                    // Rows with DateTime below 1000 are skipped. A number whose only rows are
                    // below 1000 does not appear in the result.
                    if (date >= 1000)
                    {
                        obj = new ContactTouchTimeWithPhoe();
                        obj.setPhone(address);
                        obj.setDate(date);
                        if (!map.containsKey(address))
                        {
                            map.put(address, date);
                            list.add(obj);
                        }
                    }
                }
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
        System.out.println("返回的总数时间数：" + list.size());
        return list;
    }
    
    /**
     * 获取会话列表
     */
    public List<Session> getLastSesssionList()
    {
        
        // Builds the session list in a single pass over all rows, newest first, then resolves
        // names with one batch contact lookup.
        DBExcutor executor = AppShortMessageDBHelper.getExcutor(context);
        String sql = "select *  from appshortmessagetable order by DateTime desc";
        List<Session> sessionList = new ArrayList<Session>();
        List<String> list = new ArrayList<String>();
        HashMap<String, Session> map = new HashMap<String, Session>();
        HashMap<String, String> receiverMap = new HashMap<String, String>();
        Cursor cursor = executor.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            int cellphoneindex = cursor
                    .getColumnIndex("Cellphone");
            int messageconIndex = cursor
                    .getColumnIndex("MessageContent");
            int callindex = cursor
                    .getColumnIndex("Call");
            int signindex = cursor
                    .getColumnIndex("Sign");
            int dateindex = cursor
                    .getColumnIndex("DateTime");
            int readindex = cursor
                    .getColumnIndex("IsRead");
            int stateindex = cursor
                    .getColumnIndex("SmsState");
            int SENDTYPEindex = cursor
                    .getColumnIndex("SendType");
            int CONTENTTYPE = cursor
                    .getColumnIndex("ContentType");
            // The first row seen for an exact Cellphone string becomes that session's newest
            // message. Every later row with the same string only adds 1 to its messageSum.
            while (cursor.moveToNext())
            {
                String address = cursor.getString(cellphoneindex);
                if (map.containsKey(address))
                {
                    map.get(address).setMessageSum(
                            map.get(address).getMessageSum() + 1);
                    continue;
                }
                else
                {
                    Session session = new Session();
                    session.setMessageSum(1);
                    session.setRead(cursor.getInt(readindex));
                    map.put(address, session);
                    Message m = new Message();
                    String phoneNums = cursor.getString(cellphoneindex);
                    m.setAddress(phoneNums);
                    String messContent = cursor.getString(messageconIndex);
                    // The preview body is cut to its first 500 characters; a body of 800
                    // characters keeps characters 0 to 499.
                    if (messContent.length() > 500)
                    {
                        messContent = messContent.substring(0, 500);
                    }
                    m.setBody(messContent);
                    m.setDate(cursor.getLong(dateindex));
                    m.setRead(cursor.getLong(readindex));
                    m.setStatus(cursor.getInt(stateindex));
                    m.setType(cursor.getLong(SENDTYPEindex));
                    m.setProtocol(cursor.getInt(CONTENTTYPE));
                    session.setNewestMessage(m);
                    session.setSessionBody(messContent);
                    // The first 11 numbers of each session are gathered, without repeats across
                    // sessions, into list for the single getContactByPhones call below.
                    List<String> phoneList = ListUtil.strToList(phoneNums, ",");
                    
                    if (phoneList != null && phoneList.size() > 0)
                    {
                        int count = 0;
                        if (phoneList.size() > 11)
                        {
                            count = 11;
                        }
                        else
                        {
                            count = phoneList.size();
                        }
                        
                        for (int i = 0; i < count; i++)
                        {
                            if (!receiverMap.containsKey(phoneList.get(i)))
                            {
                                list.add(phoneList.get(i));
                                receiverMap.put(phoneList.get(i),
                                        phoneList.get(i));
                            }
                        }
                    }
                    // A row holding several numbers (a mass summary) stores the raw body, so its
                    // preview is filled with the first stored nickname and sign.
                    if (phoneList != null && phoneList.size() > 1)
                    {
                         String call=ListUtil.getFirstItem(cursor.getString(callindex));
                         String sign=ListUtil.getFirstItem(cursor.getString(signindex));
                         messContent=ContentProcessor.getInstance().replaceContent(messContent, call, sign);
                        session.setSessionBody(messContent);
                    }
                    session.setNumberList(phoneList);
                    session.setSessionBody(NumberUtil
                            .checkUrlAmdGetType(session.getSessionBody()));
                    sessionList.add(session);
                }
                
            }
        }
        // receiverMap and map are only needed during the pass and are cleared once it ends.
        if (cursor != null)
        {
            receiverMap.clear();
            cursor.close();
        }
        map.clear();
        if (list != null && list.size() > 0)
        {
            // One lookup covers every collected number, and the map it returns is reused for every
            // session.
            HashMap<String, ContactShowEntity> contactMap = ContactBook
                    .getInstance().getContactByPhones(list);
            StringBuffer sb = new StringBuffer();
            for (Session session : sessionList)
            {
                String sesString = session.getPhoneString();
                // Takes up to 11 numbers from the session's phone string, in the same way the
                // numbers were collected above.
                List<String> contactList = ListUtil.getFirstList(sesString, 11);
                sb.delete(0, sb.length());
                List<String> idList = new ArrayList<String>();
                for (String contac : contactList)
                {
                    ContactShowEntity contact = contactMap.get(contac);
                    if (contact != null)
                    {
                        sb.append(contact.getName());
                        sb.append(",");
                        idList.add(contact.getContactId());
                    }
                    else
                    {
                        sb.append(contac);
                        sb.append(",");
                        idList.add("");
                    }
                }
                // Each name or number is followed by a comma, and this substring drops the final
                // one: "Ann,Bob," becomes "Ann,Bob".
                session.setSessionName(sb.substring(0, sb.length() - 1));
                session.setContactId(idList);
            }
        }
        return sessionList;
    }
    
    /**
     * 某个手机号获取和该手机号联系的所有短信记录无分页的接口
     * 
     * @param phone
     *            -电话号码
     * @return List<Message>
     */
    public List<Message> getMessageByphoneOld(String phone)
    {
        // An empty list, not null, is returned for null or empty phone.
        List<Message> list = new ArrayList<Message>();
        if (phone == null || phone.length() == 0)
        {
            return list;
        }
        DBExcutor executor = AppShortMessageDBHelper.getExcutor(context);
        // Cellphone must equal phone exactly, so "a,b" finds only rows stored with that same
        // joined string.
        Cursor cursor = executor.query(
                "appshortmessagetable", null,
                "Cellphone = ?", new String[] { phone },
                null, null, "DateTime desc");
        // length is the number of comma-separated numbers; "a,b,c" gives 3.
        String[] phones=phone.split(",");
        int length=phones.length;
        // Joined numbers take the expanding branch. A single number is copied through row by row
        // with its stored body.
        if (phone.contains(","))
        {
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    int _IDIndex = cursor.getColumnIndex("_id");
                    int cellphoneindex = cursor.getColumnIndex("Cellphone");
                    int messageconIndex = cursor.getColumnIndex("MessageContent");
                    int dateindex = cursor.getColumnIndex("DateTime");
                    int readindex = cursor.getColumnIndex("IsRead");
                    int SENDTYPEindex = cursor.getColumnIndex("SendType");
                    int CONTENTTYPE = cursor.getColumnIndex("ContentType");
                    int callIndex = cursor.getColumnIndex("Call");
                    int signIndex = cursor.getColumnIndex("Sign");
                    
                    Message msg = new Message();
                    msg.setId(cursor.getLong(_IDIndex));
                    msg.setAddress(cursor.getString(cellphoneindex));
                    msg.setDate(cursor.getLong(dateindex));
                    msg.setRead(cursor.getLong(readindex));
                    msg.setType(cursor.getLong(SENDTYPEindex));
                    msg.setProtocol(cursor.getInt(CONTENTTYPE));
                    String calls=cursor.getString(callIndex);
                    String signs=cursor.getString(signIndex);
                    String content=cursor.getString(messageconIndex);
                    // Missing or blank Call or Sign: the placeholders are removed, and one clone
                    // is added per number. Phone "a,b,c" gives 3 identical messages per row.
                    if(calls==null||signs==null||calls.trim().length()<=0||signs.trim().length()<=0){
                    try
                    {
                        msg.setBody(ContentProcessor.getInstance().replaceContent(content, "", ""));
                        
                        for(int ii=0;ii<length;ii++){
                            Message tempMessage=(Message)msg.clone();
                            list.add(tempMessage);
                        }
                    }
                    catch (CloneNotSupportedException e)
                    {
                        e.printStackTrace();
                    } 
                    }else{
                     // Otherwise one clone is added per nickname, paired with the sign at the same
                     // position, or with "" once the signs run out. Call "A,B" with Sign "x" gives
                     // A/x and B/"".
                     List<String> calllStrs=ListUtil.strToList(calls,",");
                     List<String> signStrs=ListUtil.strToList(signs, ",");
                     int a=0;
                     for(String call:calllStrs){
                         String sign=a<signStrs.size()?signStrs.get(a):"";
                         try
                         {
                             Message tmpMessage=(Message)msg.clone();
                             tmpMessage.setBody(ContentProcessor.getInstance().replaceContent(content, call,sign));
                             list.add(tmpMessage);
                         }
                         catch (CloneNotSupportedException e)
                         {
                             e.printStackTrace();
                         }
                         a++;
                     }
                   }
                }
                // The cursor is closed only inside this branch, after the loop.
                if (cursor != null)
                {
                    cursor.close();
                }
                System.out.println("return getMessageByphone messageList" + list.size());
            }
        }
        else
        {
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    int _IDIndex = cursor.getColumnIndex("_id");
                    int cellphoneindex = cursor.getColumnIndex("Cellphone");
                    int messageconIndex = cursor.getColumnIndex("MessageContent");
                    int dateindex = cursor.getColumnIndex("DateTime");
                    int readindex = cursor.getColumnIndex("IsRead");
                    int stateindex = cursor.getColumnIndex("SmsState");
                    int SENDTYPEindex = cursor.getColumnIndex("SendType");
                    int CONTENTTYPE = cursor.getColumnIndex("ContentType");
                    
                    Message msg = new Message();
                    msg.setId(cursor.getLong(_IDIndex));
                    msg.setAddress(cursor.getString(cellphoneindex));
                    msg.setBody(cursor.getString(messageconIndex));
                    msg.setDate(cursor.getLong(dateindex));
                    msg.setRead(cursor.getLong(readindex));
                    msg.setStatus(cursor.getInt(stateindex));
                    msg.setType(cursor.getLong(SENDTYPEindex));
                    msg.setProtocol(cursor.getInt(CONTENTTYPE));
                    list.add(msg);
                }
                if (cursor != null)
                {
                    cursor.close();
                }
                System.out.println("return getMessageByphone messageList" + list.size());
            }
        }
        return list;
    }
    
    /**
     * 某个手机号获取和该手机号联系的所有短信记录无分页的接口
     * 
     * @param phone
     *            -电话号码
     * @param flag
     *            取消标记，置位后停止读取
     * @return List<Message>
     */
    public List<Message> getMessageByphone(String phone,MultiSessionActivity.CancelFlag flag)
    {
        // Any exception thrown while reading is printed and turned into a null result, so callers
        // must handle null as well as an empty list.
        try
        {
            List<Message> list = new ArrayList<Message>();
            if (phone == null || phone.length() == 0)
            {
                return list;
            }
            DBExcutor executor = AppShortMessageDBHelper.getExcutor(context);
            // Cellphone must equal phone exactly, and rows come newest first.
            Cursor cursor = executor.query(
                    "appshortmessagetable", null,
                    "Cellphone = ?", new String[] { phone },
                    null, null, "DateTime desc");
            // For a mass entry "a,b,c", length is 3, the number of copies made when no
            // per-recipient names are stored.
            String[] phones=phone.split(",");
            int length=phones.length;
            if (cursor != null && cursor.getCount() > 0)
            {
                // The cancel flag is checked before each row. Once flag.cancel is set, reading
                // stops and the messages built so far are returned. A null flag never cancels.
                while (cursor.moveToNext() && (flag == null || !flag.cancel))
                {
                    int _IDIndex = cursor.getColumnIndex("_id");
                    int cellphoneindex = cursor.getColumnIndex("Cellphone");
                    int messageconIndex = cursor.getColumnIndex("MessageContent");
                    int dateindex = cursor.getColumnIndex("DateTime");
                    int readindex = cursor.getColumnIndex("IsRead");
                    int SENDTYPEindex = cursor.getColumnIndex("SendType");
                    int CONTENTTYPE = cursor.getColumnIndex("ContentType");
                    int callIndex = cursor.getColumnIndex("Call");
                    int signIndex = cursor.getColumnIndex("Sign");
                    int stateindex = cursor
                            .getColumnIndex("SmsState");
                    
                    Message msg = new Message();
                    msg.setId(cursor.getLong(_IDIndex));
                    msg.setAddress(cursor.getString(cellphoneindex));
                    msg.setDate(cursor.getLong(dateindex));
                    msg.setRead(cursor.getLong(readindex));
                    msg.setStatus(cursor.getInt(stateindex));
                    msg.setType(cursor.getLong(SENDTYPEindex));
                    msg.setProtocol(cursor.getInt(CONTENTTYPE));
                    // A phone string with commas is expanded into one message per recipient; a
                    // single number keeps its stored body as one message.
                    if(phone.contains(",")){
                    String calls=cursor.getString(callIndex);
                    String signs=cursor.getString(signIndex);
                    String content=cursor.getString(messageconIndex);
                    // Empty Call or Sign: the placeholders are removed, and length identical
                    // clones are added for each row.
                    if(TextUtils.isEmpty(calls)||TextUtils.isEmpty(signs)){
                        msg.setBody(ContentProcessor.getInstance().replaceContent(content, "", ""));
                        
                        for(int ii=0;ii<length;ii++){
                            try{
                            Message tempMessage=(Message)msg.clone();
                            list.add(tempMessage);
                            }catch ( CloneNotSupportedException e)
                            {
                                e.printStackTrace();
                            } 
                        }
                    }else{
                     List<String> calllStrs=ListUtil.strToList(calls,",");
                     List<String> signStrs=ListUtil.strToList(signs, ",");
                     // The same fallback applies when the nickname list is empty or has more
                     // entries than the sign list. This guarantees that signStrs.get(a) below
                     // always has an entry.
                     if(calllStrs==null||calllStrs.size()<=0||signStrs==null||signStrs.size()<calllStrs.size()){
                         msg.setBody(ContentProcessor.getInstance().replaceContent(content, "", ""));
                         for(int ii=0;ii<length;ii++){
                             try{
                            Message tempMessage=(Message)msg.clone();
                            list.add(tempMessage);
                             }catch ( CloneNotSupportedException e)
                             {
                                 e.printStackTrace();
                             }
                         }
                     }else{
                     // One clone per nickname, paired with the sign at the same index. Call "A,B"
                     // with Sign "x,y" gives two messages, one filled with A/x and one with B/y.
                     for(int a=0;a<calllStrs.size();a++){
                        
                         try
                        {
                             Message tmpMessage=(Message) msg.clone();
                             tmpMessage.setBody(ContentProcessor.getInstance().replaceContent(content, calllStrs.get(a),signStrs.get(a)));
                             list.add(tmpMessage);
                        }
                        catch (CloneNotSupportedException e)
                        {
                            e.printStackTrace();
                        }
                     }
                     }
                   }}else{
                       msg.setBody(cursor.getString(messageconIndex));
                       list.add(msg);
                   }
                }
            }
            if (cursor != null)
            {
                cursor.close();
            }
            return list;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Reads every row in the table with no filter and no ordering, expanding rows whose Cellphone
     * holds several numbers in the same way getMessageByphone does.
     */
    public List<Message> getAllMessages(){
       final List<Message> list = new ArrayList<Message>();
        DBExcutor executor = AppShortMessageDBHelper.getExcutor(context);
        Cursor cursor = executor.query(
                "appshortmessagetable", null,
                null, null,
                null, null,null);
        if (cursor != null && cursor.getCount() > 0)
        {
            while (cursor.moveToNext())
            {
                int _IDIndex = cursor.getColumnIndex("_id");
                int cellphoneindex = cursor.getColumnIndex("Cellphone");
                int messageconIndex = cursor.getColumnIndex("MessageContent");
                int dateindex = cursor.getColumnIndex("DateTime");
                int readindex = cursor.getColumnIndex("IsRead");
                int SENDTYPEindex = cursor.getColumnIndex("SendType");
                int CONTENTTYPE = cursor.getColumnIndex("ContentType");
                int callIndex = cursor.getColumnIndex("Call");
                int signIndex = cursor.getColumnIndex("Sign");
                int stateindex = cursor
                        .getColumnIndex("SmsState");
                
                Message msg = new Message();
                msg.setId(cursor.getLong(_IDIndex));
                String phone=cursor.getString(cellphoneindex);
                msg.setAddress(phone);
                msg.setDate(cursor.getLong(dateindex));
                msg.setRead(cursor.getLong(readindex));
                msg.setStatus(cursor.getInt(stateindex));
                msg.setType(cursor.getLong(SENDTYPEindex));
                msg.setProtocol(cursor.getInt(CONTENTTYPE));
                // Each row's own Cellphone decides whether it is expanded, and it also gives the
                // number of copies for the fallback.
                if(phone.contains(",")){
                    String calls=cursor.getString(callIndex);
                    String signs=cursor.getString(signIndex);
                    String content=cursor.getString(messageconIndex);
                    if(TextUtils.isEmpty(calls)||TextUtils.isEmpty(signs)){
                        int length=phone.split(",").length;
                        msg.setBody(ContentProcessor.getInstance().replaceContent(content, "", ""));
                        
                        for(int ii=0;ii<length;ii++){
                            try{
                            Message tempMessage=(Message)msg.clone();
                            list.add(tempMessage);
                            }catch ( CloneNotSupportedException e)
                            {
                                e.printStackTrace();
                            } 
                        }
                    }else{
                     List<String> calllStrs=ListUtil.strToList(calls,",");
                     List<String> signStrs=ListUtil.strToList(signs, ",");
                     // Falls back to per-number copies when there are no nicknames or there are
                     // fewer signs than nicknames; otherwise nicknames and signs are paired by
                     // index.
                     if(calllStrs==null||calllStrs.size()<=0||signStrs==null||signStrs.size()<calllStrs.size()){
                         int length=phone.split(",").length;
                         msg.setBody(ContentProcessor.getInstance().replaceContent(content, "", ""));
                         for(int ii=0;ii<length;ii++){
                             try{
                            Message tempMessage=(Message)msg.clone();
                            list.add(tempMessage);
                             }catch ( CloneNotSupportedException e)
                             {
                                 e.printStackTrace();
                             }
                         }
                     }else{
                     for(int a=0;a<calllStrs.size();a++){
                        
                         try
                        {
                             Message tmpMessage=(Message) msg.clone();
                             tmpMessage.setBody(ContentProcessor.getInstance().replaceContent(content, calllStrs.get(a),signStrs.get(a)));
                             list.add(tmpMessage);
                        }
                        catch (CloneNotSupportedException e)
                        {
                            e.printStackTrace();
                        }
                     }
                     }
                   }}else{
                       msg.setBody(cursor.getString(messageconIndex));
                       list.add(msg);
                   }
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return list;
    }
    
    /**
     * 根据单个号码删除与该号码的所有记录.
     */
    public void deleteMessageByPhone(String phone)
    {
        // Deletes only the rows whose Cellphone exactly equals phone. Mass rows that hold this
        // number inside a joined string are not matched.
        DBExcutor executor = AppShortMessageDBHelper.getExcutor(context);
        executor.delete("appshortmessagetable",
                "Cellphone = ?", new String[]
                { phone });
    }
    
}
