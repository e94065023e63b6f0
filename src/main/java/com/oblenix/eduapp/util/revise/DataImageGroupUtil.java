/*
 * Splits a list of album entries into groups whose createTime strings are equal, in order of first
 * appearance, each group becoming one AlbumDetail.
 */
package com.oblenix.eduapp.util.revise;

import com.oblenix.eduapp.entity.revise.AlbumDetail;
import com.oblenix.eduapp.entity.revise.AlbumModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 同一天生成的图片放在一个GroupItem 每天生的图片数量不固定
 */
public class DataImageGroupUtil {

    /**
     * Consumes target: entries are removed as they are grouped, so the caller's list is empty
     * afterwards. Null input returns null.
     */
    public static List<AlbumDetail> group(List<AlbumModel> target) {
        if (target == null) {
            return null;
        }
        List<AlbumModel> tempTarget = new ArrayList<AlbumModel>();
        tempTarget.addAll(target);
        List<AlbumDetail> result = new ArrayList<AlbumDetail>();
        int count = 0;
        while (target.size() > 0) {
            AlbumModel myObject = target.get(0);
            target.remove(myObject);
            AlbumDetail gc = new AlbumDetail();
            gc.listImgs.add(myObject);
            gc.createTime = myObject.getCreateTimeStr();
            for (int j = 0; j < target.size(); j++) {
                AlbumModel m = target.get(j);
                if (m.getCreateTimeStr().equals(myObject.getCreateTimeStr())) {
                    gc.listImgs.add(m);
                    target.remove(m);
                    // The removal shifts later entries left, so j is stepped back to recheck the
                    // same index; for times [a, b, a] the first pass collects both a entries and
                    // leaves [b].
                    j--;
                }
            }
            result.add(gc);
            count += gc.listImgs.size();
        }
        if (tempTarget.size() - count == 1) {
            AlbumDetail gc = new AlbumDetail();
            gc.listImgs.add(tempTarget.get(tempTarget.size() - 1));
            gc.createTime = tempTarget.get(tempTarget.size() - 1).getCreateTimeStr();
            result.add(gc);
        }
        return result;
    }
}
