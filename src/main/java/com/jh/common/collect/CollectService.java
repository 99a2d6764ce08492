/*
 * Uploads batches of collected user behaviour records (location, login or operation) that are
 * waiting in a local database, then removes them. A caller starts the service through
 * startCollectService with an UploadInfoType extra. onStart reads that type, loads the matching
 * pending rows and passes any non-empty list to one of three upload methods. Each upload runs on
 * one background thread: it wraps the list, turns it into JSON, gzips and Base64-encodes it, posts
 * it inside a request object and then passes the same list to the database delete call. The nested
 * adapter writes and reads Date values in the "/Date(millis+zone)/" text form.
 */
package com.jh.common.collect;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.Base64Util;
import com.jh.util.GsonUtil;
import com.jh.util.GzipUtil;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收集信息, 批量上传服务类
 */
public class CollectService extends Service {

    /**
     * A single worker thread runs uploads one at a time in submission order, so several starts in
     * quick succession queue up instead of overlapping.
     */
    private Executor executor = Executors.newSingleThreadExecutor(); //创建异步线程
    private Context mContext; // App上下文对象

    /**
     * Created on the first onStart that carries an intent and reused on later starts.
     */
    private DBCollectOperation ops; // 采集数据库操作类
    /**
     * Overwritten by each start request and only read inside onStart.
     */
    private DBCollectOperation.UploadInfoType infoType; // 上传数据的类型

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            // A missing extra yields null, so none of the branches below run and nothing is
            // uploaded.
            infoType = (DBCollectOperation.UploadInfoType) intent.getSerializableExtra("infoType");
            if (ops == null) {
                ops = DBCollectOperation.getInstance(this);
            }
            // Rows are read on the calling thread, while sending happens on the executor. A null
            // or empty list skips the upload, so no request is sent for an empty batch.
            if (infoType != null && infoType.equals(DBCollectOperation.UploadInfoType.location)) {
                List<BehaviourLocationDTO> list = ops.getLocationList();
                if (list != null && list.size() > 0) {
                    upLoadDataForLocation(list);
                }
            } else if (infoType != null && infoType.equals(DBCollectOperation.UploadInfoType.login)) {
                List<BehaviourSessionDTO> list = ops.getLoginList();
                if (list != null && list.size() > 0) {
                    upLoadDataForLogin(list);
                }
            } else if (infoType != null && infoType.equals(DBCollectOperation.UploadInfoType.operation)) {
                List<BehaviourOperateDTO> list = ops.getOperationList();
                if (list != null && list.size() > 0) {
                    upLoadDataForOperation(list);
                }
            }
        }
    }


    /**
     * 上传并清空采集的用户地理位置相关数据
     *
     * @param mLocationDTOs 地理位置信息集合
     */
    private void upLoadDataForLocation(final List<BehaviourLocationDTO> mLocationDTOs) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A JHException anywhere in this block ends the task before the delete call, so
                // the rows stay in the database for a later start.
                try {
                    BehaviourLocationDTOList locationDTOList = new BehaviourLocationDTOList();
                    locationDTOList.setBehaviourLocationDTO(mLocationDTOs);
                    String operation = GsonUtil.format(locationDTOList);
                    System.out.println("Location上传之前：" + operation);
                    // If compression or encoding fails, the error is printed and the plain JSON
                    // text is sent instead.
                    try {
                        operation = Base64Util.encode(GzipUtil.compress(operation.getBytes("UTF-8")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JHHttpClient client = null;
                    // Without an initialised web client the batch is neither sent nor deleted.
                    try {
                        client = ContextDTO.getWebClient();
                    } catch (ContextDTO.UnInitiateException e) {
                        e.printStackTrace();
                    }
                    if (client != null) {
                        // Timeouts are in milliseconds: 30 s to connect and 90 s to read.
                        client.setConnectTimeout(30 * 1000);
                        client.setReadTimeout(90 * 1000);
                        ReqBehaviourLoations req = new ReqBehaviourLoations();
                        req.setBehaviourLoations(operation);
                        // The body is the request object serialized to JSON, with its single field
                        // holding the Base64 text. The delete that follows runs only if this call
                        // returns without throwing.
                        client.request("http://brc.collect.example/AMP.BRC.SV.BehaviourManagerSV.svc/RecordUserLocation", GsonUtil.format(req));
                        // 删除数据库中的数据
                        DBCollectOperation.getInstance(mContext).delBehaviourLocationDTO(mLocationDTOs);
                    }
                } catch (JHException e) {

                }
            }
        });
    }

    /**
     * 上传并清空采集的用户登录相关数据
     *
     * @param mLoginDOs 登录信息集合
     */
    private void upLoadDataForLogin(final List<BehaviourSessionDTO> mLoginDOs) {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    BehaviourSessionDTOList sessionDTOList = new BehaviourSessionDTOList();
                    sessionDTOList.setBehaviourSessionDTO(mLoginDOs);
                    // Uses the shared GsonUtil formatter, unlike the operation upload, which needs
                    // a custom Date format.
                    String operation = GsonUtil.format(sessionDTOList);
                    Log.e("Login上传之前：", "结果：" + operation);
                    try {
                        operation = Base64Util.encode(GzipUtil.compress(operation.getBytes("UTF-8")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    JHHttpClient client = null;
                    try {
                        client = ContextDTO.getWebClient();
                    } catch (ContextDTO.UnInitiateException e1) {
                        e1.printStackTrace();
                    }
                    if (client != null) {
                        client.setConnectTimeout(30 * 1000);
                        client.setReadTimeout(90 * 1000);
                        ReqBehaviourSessions req = new ReqBehaviourSessions();
                        req.setBehaviourSessions(operation);
                        client.request("http://brc.collect.example/AMP.BRC.SV.BehaviourManagerSV.svc/RecordUserLogin", GsonUtil.format(req));
                        // Reached only after the request returns normally. The list passed here is
                        // the same one that was sent.
                        DBCollectOperation.getInstance(mContext).delLoginInfo(mLoginDOs);
                    }
                } catch (JHException e) {
                }
            }
        });

    }

    /**
     * 上传并清空采集的用户操作界面相关数据
     *
     * @param mOperateDTOs 操作界面信息集合
     */
    private void upLoadDataForOperation(final List<BehaviourOperateDTO> mOperateDTOs) {

        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    BehaviourOperateDTOList operateDTOList = new BehaviourOperateDTOList();
                    operateDTOList.setBehaviourOperateDTO(mOperateDTOs);

                    // Operation records carry Date fields, so this Gson instance writes them as
                    // "/Date(ms+0800)/" strings. The outer request wrapper still uses GsonUtil.
                    GsonBuilder builder = new GsonBuilder();
                    builder.registerTypeAdapter(Date.class, new WcfDateJsonAdapter());
                    Gson gson = builder.create();

                    String operation = gson.toJson(operateDTOList);
                    System.out.println("Operation上传之前：" + operation);
                    try {
                        operation = Base64Util.encode(GzipUtil.compress(operation.getBytes("UTF-8")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JHHttpClient client = null;
                    try {
                        client = ContextDTO.getWebClient();
                    } catch (ContextDTO.UnInitiateException e) {
                        e.printStackTrace();
                    }
                    if (client != null) {
                        client.setConnectTimeout(30 * 1000);
                        client.setReadTimeout(90 * 1000);
                        ReqBehaviourOperates req = new ReqBehaviourOperates();
                        req.setBehaviourOperates(operation);
                        client.request("http://brc.collect.example/AMP.BRC.SV.BehaviourManagerSV.svc/RecordUserBehaviour",
                                GsonUtil.format(req));
                        // As in the other uploads, rows are removed only after the request call
                        // completes without a JHException.
                        DBCollectOperation.getInstance(mContext).delOperatorInfo(mOperateDTOs);
                    }
                } catch (JHException e) {
                }
            }
        });
    }


    /**
     * 启动上传采集数据的服务
     *
     * @param context  上下文对象
     * @param infoType 上传数据的类型
     */
    public static void startCollectService(Context context, DBCollectOperation.UploadInfoType infoType) {
        Log.e("上传", "数据成功");
        // The extra is stored as a Serializable under the key "infoType", the same key onStart
        // reads back.
        Intent intent = new Intent(context, CollectService.class);
        intent.putExtra("infoType", infoType);
        context.startService(intent);
    }


    /**
     * WCF日期类型数据的处理类
     */
    public static class WcfDateJsonAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // In Java regex "\/" matches "/". Group 2 captures the millisecond text, and group 3
            // captures an optional part starting with "+". For example, "/Date(1000+0800)/" gives
            // group 2 = "1000" and group 3 = "+0800", while "/Date(1000)/" leaves group 3 null.
            final String JSONDateToMilliseconds = "\\/(Date\\((.*?)(\\+.*)?\\))\\/";
            Pattern pattern = Pattern.compile(JSONDateToMilliseconds);
            Matcher matcher = pattern.matcher(json.getAsJsonPrimitive().getAsString());
            // matches() has to run before group() can be read. For input that is not in this form,
            // group(3) throws IllegalStateException.
            matcher.matches();
            String tzone = matcher.group(3);
            // The pattern covers the whole string, so replacing the match with $2 leaves only the
            // digits, e.g. "1000".
            String result = matcher.replaceAll("$2");
            Calendar calendar = new GregorianCalendar();
            // "+0800" becomes "GMT+0800", and a null group gives "GMTnull". Only the milliseconds
            // set the returned instant, so the zone does not change the Date that comes back.
            calendar.setTimeZone(TimeZone.getTimeZone("GMT" + tzone));
            calendar.setTimeInMillis(Long.valueOf(result));
            return calendar.getTime();
        }

        @Override
        public JsonElement serialize(Date dt, Type typeOfSrc, JsonSerializationContext context) {
            TimeZone.getDefault();
            // The offset text is always "+0800" and the number is the UTC epoch value, so a Date
            // of 1000 ms becomes "/Date(1000+0800)/", and deserialize reads it back to the same
            // instant.
            String result = "/Date(" + dt.getTime() + "+0800)/";
            JsonElement el = new JsonPrimitive(result);
            return el;
        }
    }

}
