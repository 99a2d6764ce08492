/*
 * Stores collected behaviour records in local tables and hands full batches to CollectService for
 * upload. Every read, insert and delete goes through a CollectDataOrmUtil DAO for the record class
 * and is synchronized on that class, so the service's worker thread and callers saving new rows
 * never touch one table at once. Login, location and operation saves run only while collection is
 * enabled, then count their table; reaching the threshold starts CollectService for that type. The
 * service reads the rows, uploads them and calls the matching delete method. SQLExceptions are
 * printed and swallowed, so getters return null after a failed query.
 */
package com.jh.common.collect;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.sql.SQLException;
import java.util.List;

/**
 * 收集信息操作类，封装收集信息实体类, 创建数据的增删改
 */

public class DBCollectOperation {

    public static final String BEHAVIOURAPPINFODTO = "BehaviourAppInfoDTO";
    public static final String BEHAVIOURUSERINFODTO = "BehaviourUserInfoDTO";
    public static final String BEHAVIOUREQUIPMENTINFODTO = "BehaviourEquipmentInfoDTO";
    public static final String BEHAVIOUROPERATEDTO = "BehaviourOperateDTO";
    public static final String BehaviourSessionDTO = "BehaviourSessionDTO";
    public static final String BEHAVIOURLOCATIONDTO = "BehaviourLocationDTO";

    /**
     * Holds the first instance built by getInstance; the context passed on that first call is kept
     * and later contexts are ignored.
     */
    private static DBCollectOperation instance = null; // DBCollectOperation实例
    private Context context; // 应用程序上下文

    /**
     * 上传数据的大小
     */
    private static final long loginUploadMaxSize = 5;
    /**
     * These row counts start an upload: 5 login rows, 50 location rows, 500 operation rows. The
     * save that brings a table to its count triggers it, and every further save triggers again
     * until the service deletes the batch.
     */
    private static final long locationUploadMaxSize = 50;
    private static final long operationUploadMaxSize = 500;

    /**
     * 获取单例
     *
     * @param mContext 上下文对象
     * @return DBCollectOperation的实例
     */
    public static DBCollectOperation getInstance(Context mContext) {
        if (instance == null) {
            instance = new DBCollectOperation(mContext);
        }
        return instance;
    }

    /**
     * 收集操作类的构造函数
     *
     * @param mContext 上下文对象
     */
    public DBCollectOperation(Context mContext) {
        this.context = mContext;
    }

    /**
     * 保存App信息
     *
     * @param session App信息实体类
     */
    public void saveAppInfo(BehaviourAppInfoDTO session) {

        try {
            // Locking on the DTO class rather than on this object also serializes calls made
            // through other instances built with the public constructor.
            synchronized (BehaviourAppInfoDTO.class) {
                CollectDataOrmUtil.getInstance(context).getDao4class(BehaviourAppInfoDTO.class).create(session);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delBehaviourAppInfoDTO(List<BehaviourAppInfoDTO> behaviourAppInfoDTO) {

        try {
            synchronized (BehaviourAppInfoDTO.class) {
                CollectDataOrmUtil.getInstance(context).getDao4class(BehaviourAppInfoDTO.class).delete(behaviourAppInfoDTO);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存用户信息
     *
     * @param session 用户信息实体类
     */
    public void saveUserInfo(BehaviourUserInfoDTO session) {

        try {
            synchronized (BehaviourUserInfoDTO.class) {
                CollectDataOrmUtil.getInstance(context).getDao4class(BehaviourUserInfoDTO.class).create(session);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delBehaviourUserInfo(List<BehaviourUserInfoDTO> behaviourUserInfoDTO) {

        try {
            synchronized (BehaviourUserInfoDTO.class) {
                CollectDataOrmUtil.getInstance(context).getDao4class(BehaviourUserInfoDTO.class).delete(behaviourUserInfoDTO);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存设备信息
     *
     * @param session 设备信息实体类
     */
    public void saveEquipmentInfo(BehaviourEquipmentInfoDTO session) {

        try {
            synchronized (BehaviourEquipmentInfoDTO.class) {
                CollectDataOrmUtil.getInstance(context).getDao4class(BehaviourEquipmentInfoDTO.class).create(session);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delBehaviourEquipmentInfo(List<BehaviourEquipmentInfoDTO> behaviourEquipmentInfoDTO) {

        try {
            synchronized (BehaviourEquipmentInfoDTO.class) {
                CollectDataOrmUtil.getInstance(context).getDao4class(BehaviourEquipmentInfoDTO.class).delete(behaviourEquipmentInfoDTO);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 保存登录信息
     *
     * @param session 登录信息实体类
     */
    public void saveLoginInfo(BehaviourSessionDTO session) {
        // 是否允许采集数据
        if (CollectConfig.isUserDataCollectionEnabled()) {
            Log.e("注册的信息：", "上传了");
            // The count check runs only after a successful insert; a failed create skips it.
            try {
                synchronized (BehaviourSessionDTO.class) {
                    CollectDataOrmUtil.getInstance(context).getDao4class(BehaviourSessionDTO.class).create(session);
                }
                checkUploadForLogin();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除登录信息
     *
     * @param BehaviourSessionDTOs 登录实体类
     */
    public void delLoginInfo(List<BehaviourSessionDTO> BehaviourSessionDTOs) {
        // Called from the service's worker thread after an upload; the class lock keeps it from
        // interleaving with a concurrent saveLoginInfo on the caller's thread.
        try {
            synchronized (BehaviourSessionDTO.class) {
                CollectDataOrmUtil.getInstance(context).getDao4class(BehaviourSessionDTO.class).delete(BehaviourSessionDTOs);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存地理位置信息
     *
     * @param location 用户地理位置实体类
     */
    public void saveLocationInfo(BehaviourLocationDTO location) {

        // Same gate, insert and count sequence as saveLoginInfo, using the location table and its
        // threshold.
        if (CollectConfig.isUserDataCollectionEnabled()) {
            Log.e("位置的信息：", "上传了");
            try {
                synchronized (BehaviourLocationDTO.class) {
                    CollectDataOrmUtil.getInstance(context).getDao4class(BehaviourLocationDTO.class).create(location);
                }
                checkUploadForLocation();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    public void delBehaviourLocationDTO(List<BehaviourLocationDTO> behaviourLocationDTO) {
        try {
            synchronized (BehaviourLocationDTO.class) {
                CollectDataOrmUtil.getInstance(context).getDao4class(BehaviourLocationDTO.class).delete(behaviourLocationDTO);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存用户的操作界面信息
     *
     * @param operation 界面信息实体对象
     */
    public void saveOperatorInfo(BehaviourOperateDTO operation) {

        // CollectUtil.endRecord already checks this flag before calling; the check here also
        // covers other callers.
        if (CollectConfig.isUserDataCollectionEnabled()) {
            try {
                synchronized (BehaviourOperateDTO.class) {
                    CollectDataOrmUtil.getInstance(context).getDao4class(BehaviourOperateDTO.class).create(operation);
                }
                checkUploadForOperation();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void delOperatorInfo(List<BehaviourOperateDTO> behaviourOperateDTO) {
        try {
            synchronized (BehaviourOperateDTO.class) {
                CollectDataOrmUtil.getInstance(context).getDao4class(BehaviourOperateDTO.class).delete(behaviourOperateDTO);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存报错信息
     *
     * @param errorSession 错误信息实体对象
     */
    public void saveError(BehaviourSessionDTO errorSession) {

        // Writes into the same table as login records, without the collection check or the
        // threshold check, so these rows are read and uploaded with the next login batch.
        try {
            synchronized (BehaviourSessionDTO.class) {
                CollectDataOrmUtil.getInstance(context).getDao4class(BehaviourSessionDTO.class).create(errorSession);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始上传相关数据
     */
    public void startUpload() {
        // This intent carries no infoType extra, so CollectService.onStart queues no upload for
        // it; startCollectService is the path that sets the type.
        Intent upLoadIntent = new Intent(context, CollectService.class);
        context.startService(upLoadIntent);
    }

    /**
     * 获取登录集合
     *
     * @return 登录信息实体类的集合
     */
    public List<BehaviourSessionDTO> getLoginList() {
        // Stays null if the query throws, so callers must check for null as well as for an empty
        // list.
        List<BehaviourSessionDTO> m = null;
        try {
            synchronized (BehaviourSessionDTO.class) {
                m = CollectDataOrmUtil.getInstance(context).getDao4class(BehaviourSessionDTO.class).queryForAll();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * 获取用户地理位置集合
     *
     * @return 地理位置相关信息实体类的集合
     */

    public List<BehaviourLocationDTO> getLocationList() {
        // Same null-on-failure rule as getLoginList.
        List<BehaviourLocationDTO> m = null;
        try {
            synchronized (BehaviourLocationDTO.class) {
                m = CollectDataOrmUtil.getInstance(context).getDao4class(BehaviourLocationDTO.class).queryForAll();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * 获取用户操作界面的集合
     *
     * @return 操作界面信息实体类的集合
     */

    public List<BehaviourOperateDTO> getOperationList() {
        // Same null-on-failure rule as getLoginList.
        List<BehaviourOperateDTO> m = null;
        try {
            synchronized (BehaviourOperateDTO.class) {
                m = CollectDataOrmUtil.getInstance(context).getDao4class(BehaviourOperateDTO.class).queryForAll();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * 检查上传登录信息
     */
    private void checkUploadForLogin() {
        // Loads every row only to count them. For example, after the fifth login save the size is
        // 5, and 5 >= 5, so the login upload starts.
        List<BehaviourSessionDTO> list = getLoginList();
        if (list != null && list.size() >= loginUploadMaxSize) {
            // 启动服务上传采集数据
            CollectService.startCollectService(context, UploadInfoType.login);
        }
    }

    /**
     * 检查上传地理位置信息
     */
    private void checkUploadForLocation() {
        // With a limit of 50, the upload starts on the save that makes the table hold 50 location
        // rows.
        List<BehaviourLocationDTO> list = getLocationList();
        if (list != null && list.size() >= locationUploadMaxSize) {
            // 启动服务上传采集数据
            CollectService.startCollectService(context, UploadInfoType.location);
        }
    }

    /**
     * 检查上传操作界面信息
     */
    private void checkUploadForOperation() {
        List<BehaviourOperateDTO> list = getOperationList();
        // Threshold of 500 operation rows, one row per beginRecord/endRecord pair recorded through
        // CollectUtil.
        if (list != null && list.size() >= operationUploadMaxSize) {
            // 启动服务上传采集数据
            CollectService.startCollectService(context, UploadInfoType.operation);
        }
    }

    /**
     * 上传数据的类型
     */
    public enum UploadInfoType {
        /**
         * 登录信息：上传服务器
         */
        login,
        /**
         * 地理位置信息 ：上传服务器
         */
        location,
        /**
         * 操作界面信息：上传服务器
         */
        operation
    }
}
