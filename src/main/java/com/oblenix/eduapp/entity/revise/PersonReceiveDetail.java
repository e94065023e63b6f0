/*
 * Pairs a receiver's name with their department or class name, each reached through a getter and a
 * setter.
 */
package com.oblenix.eduapp.entity.revise;

/**
 * 记录个人数据的实体类
 */
public class PersonReceiveDetail {
    private String reciveUserName;
    private String depClassName;
    public String getDepClassName(){
        return depClassName;
    }
    /**
     * The parameter is named deprClassName but is stored in depClassName.
     */
    public void setDepClassName(String deprClassName){
        this.depClassName=deprClassName;
    }
    public String getReciveUserName(){
        return  reciveUserName;
    }
    public void setReciveUserName(String reciveUserName){
        this.reciveUserName=reciveUserName;
    }
}
