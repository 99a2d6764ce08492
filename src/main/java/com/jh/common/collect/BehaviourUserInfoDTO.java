/*
 * ORMLite entity for user details in behaviour collection: user id and type, a session id, and
 * three account strings named IUAccount, IWAccount and IWUAccount.
 */
package com.jh.common.collect;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 用户信息
 * 
 * @类名称：BehaviourUserInfoDTO
 */
@DatabaseTable(tableName = "behaviouruserinfodto")
public class BehaviourUserInfoDTO extends BaseBehaviourDTO implements Serializable {
    /**
     * Kept at 1L because BehaviourSessionDTO stores this object as a serialized blob, and changing
     * it breaks reading stored sessions.
     */
    private static final long serialVersionUID = 1L;

    //用户id
    @DatabaseField
    private String UserId;
    // 用户类型
    @DatabaseField
    private String UserType;
    //IU账号
    @DatabaseField
    private String IUAccount;
    //会话Id
    @DatabaseField
    private String SessionId;
    //IW账号
    @DatabaseField
    private String IWAccount;
    //IWU账号
    @DatabaseField
    private String IWUAccount;


    public String getUserId() {
        return UserId;
    }

    /**
     * Setters store values as given, with no null or empty checks, so any field may be missing
     * from a stored record.
     */
    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUserType() {
        return UserType;
    }

    public void setUserType(String userType) {
        UserType = userType;
    }

    public String getIUAccount() {
        return IUAccount;
    }

    public void setIUAccount(String iUAccount) {
        IUAccount = iUAccount;
    }

    public String getIWAccount() {
        return IWAccount;
    }

    public void setIWAccount(String iWAccount) {
        IWAccount = iWAccount;
    }

    public String getIWUAccount() {
        return IWUAccount;
    }

    public void setIWUAccount(String iWUAccount) {
        IWUAccount = iWUAccount;
    }

    public String getSessionId() {
        return SessionId;
    }

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }


}
