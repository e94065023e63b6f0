/*
 * Public fields for one review: the author, content, several int fields, images and its replies in
 * SecondReview.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumReview implements Serializable {
    private static final long serialVersionUID = 3758777350114778009L;
    public String userName;
    public String headurl;
    public String content;
    public int praisetimes;
    public String updateTimeStr;
    public String userGuid;
    public String guid;
    public String thumbImgs;
    public int rePraisetimes;
    public int attractive;
    public int wisdom;
    public int active;
    public String imgs = "";
    /**
     * The trailing braces create an anonymous ArrayList subclass for each instance, and that
     * subclass holds a reference to the enclosing AlbumReview.
     */
    public List<MySecondReview> SecondReview = new ArrayList<MySecondReview>() {};
}
