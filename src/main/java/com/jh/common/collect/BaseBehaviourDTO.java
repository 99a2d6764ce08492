package com.jh.common.collect;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Common base for the collected records; each subclass maps to its own table and inherits the
 * generated key.
 */
public class BaseBehaviourDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    // 主键
    @DatabaseField(generatedId = true)
    private int mainId;


    public int getMainId() {
        return mainId;
    }

    public void setMainId(int mainId) {
        this.mainId = mainId;
    }

}
