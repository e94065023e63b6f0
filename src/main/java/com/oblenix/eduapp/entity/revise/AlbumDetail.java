/*
 * Groups AlbumModel items under one createTime, with an isChecked flag.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumDetail implements Serializable {
    private static final long serialVersionUID = -6015617642553346377L;
    public String createTime;
    public boolean isChecked;
    /**
     * Starts as an empty ArrayList, so a new instance can be added to without a null check.
     */
    public List<AlbumModel> listImgs = new ArrayList<>();
}
