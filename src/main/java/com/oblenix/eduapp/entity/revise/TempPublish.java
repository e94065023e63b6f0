/*
 * Saved draft row: an int id, a table uid, a module id, a remark, the stored data and a time
 * value.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

public class TempPublish  implements Cloneable,Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 主键id
     */
    public int id;

    /**
     * 表id，那个表
     */
    public String uid;

    /**
     * 模块id
     */
    public int modelId;

    /**
     * 备注
     */
    public String remark;

    /**
     * 保存的数据
     */
    public String data;

    /**
     * A long with no unit fixed in this class.
     */
    public long time;
}
