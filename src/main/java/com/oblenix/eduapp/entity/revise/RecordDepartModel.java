package com.oblenix.eduapp.entity.revise;

/**
 * 岗位/部门 (fastjson)
 */
public class RecordDepartModel {
    private String guid;
    private String name;
    private int type;// 1 岗位

    public RecordDepartModel() {
        super();
    }

    public RecordDepartModel(String guid, String name) {
        super();
        this.guid = guid;
        this.name = name;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
