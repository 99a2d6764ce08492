/*
 * ORMLite entity holding app details for behaviour collection: id, version, source and component
 * library version, each stored as a plain string column.
 */
package com.jh.common.collect;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * CollectDataOrmUtil creates and drops this table, and the mainId key comes from BaseBehaviourDTO.
 */
@DatabaseTable(tableName = "behaviourappinfodto")
public class BehaviourAppInfoDTO extends BaseBehaviourDTO implements Serializable {
    /**
     * Kept at 1L because BehaviourSessionDTO stores this object as a serialized blob, and changing
     * it makes stored blobs unreadable.
     */
    private static final long serialVersionUID = 1L;


    //应用id
    @DatabaseField
    private String AppId;
    //应用版本号
    @DatabaseField
    private String AppVersion;
    //应用来源
    @DatabaseField
    private String AppSource;
    //应用组件库版本号
    @DatabaseField
    private String AppComLibVersion;


    public String getAppId() {
        return AppId;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public String getAppSource() {
        return AppSource;
    }

    public void setAppSource(String appSource) {
        AppSource = appSource;
    }

    public String getAppComLibVersion() {
        return AppComLibVersion;
    }

    public void setAppComLibVersion(String appComLibVersion) {
        AppComLibVersion = appComLibVersion;
    }

}
