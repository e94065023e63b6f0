/*
 * Public fields for one detail item, several with preset defaults. Implementing the empty
 * IRecomend interface adds no behaviour; it only lets a Detail be held where an IRecomend is
 * expected.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

public class Detail implements Serializable, IRecomend {
    private static final long serialVersionUID = -301968421917806615L;
    public String guid = "00000000-0000-0000-0000-000000000000";
    public String title;
    public String userGuid;
    public String time;
    public String imgs = "";
    public String projectGuid;
    public String typeGuid;
    public String uid;
    public int reviewtimes;//评论总数
    public String prtGuid;
    public String type;
    public int limit = 4;
    public String content;
    public String contentStr = "";
    public int isHTML=1;
}
