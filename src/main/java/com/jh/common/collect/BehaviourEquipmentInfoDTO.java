/*
 * ORMLite entity describing the device for behaviour collection: operating system, its version,
 * the model and a unique device identifier, all stored as strings.
 */
package com.jh.common.collect;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * CollectDataOrmUtil creates and drops this table, and its primary key is the generated mainId
 * inherited from BaseBehaviourDTO.
 */
@DatabaseTable(tableName = "behaviourequipmentinfodto")
public class BehaviourEquipmentInfoDTO extends BaseBehaviourDTO implements Serializable {
    /**
     * BehaviourSessionDTO serializes this object into one of its columns, so changing this value
     * makes previously stored sessions fail to deserialize.
     */
    private static final long serialVersionUID = 1L;


    //设备操作系统
    @DatabaseField
    private String EquipmentOS;

    //设备操作系统版本
    @DatabaseField
    private String EquipmentOSVersion;

    //设备机型
    @DatabaseField
    private String EquipmentModels;

    //设备唯一标识
    @DatabaseField
    private String EquipmentSer;

    public String getEquipmentOS() {
        return EquipmentOS;
    }

    public void setEquipmentOS(String equipmentOS) {
        EquipmentOS = equipmentOS;
    }

    public String getEquipmentOSVersion() {
        return EquipmentOSVersion;
    }

    public void setEquipmentOSVersion(String equipmentOSVersion) {
        EquipmentOSVersion = equipmentOSVersion;
    }

    public String getEquipmentModels() {
        return EquipmentModels;
    }

    public void setEquipmentModels(String equipmentModels) {
        EquipmentModels = equipmentModels;
    }

    public String getEquipmentSer() {
        return EquipmentSer;
    }

    public void setEquipmentSer(String equipmentSer) {
        EquipmentSer = equipmentSer;
    }

}
