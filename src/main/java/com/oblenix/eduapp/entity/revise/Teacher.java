package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 * 教师，作为 Serializable 附加数据 "teacher" 随广播传递
 */
public class Teacher implements Serializable {
    private static final long serialVersionUID = 1L;
}
