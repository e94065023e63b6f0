package com.oblenix.eduapp.entity.revise;

/**
 * 班级 (fastjson)
 */
public class ClassInfo {
    private String guid;
    private String name;

    public ClassInfo() {
        super();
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
}
