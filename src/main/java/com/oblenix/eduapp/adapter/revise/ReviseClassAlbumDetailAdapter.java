/*
 * Shows a class album as rows of photos, one row per AlbumDetail group, each with a time label, an
 * optional select-all checkbox and a grid of images. Two listeners are built once in the
 * constructor and shared by every row's grid. Each grid carries its row index under
 * R.id.album_position, and the listeners read that index back to find their group. In edit mode a
 * tap toggles per-photo isChecked flags and refreshes; otherwise it opens
 * ReviseViewPictureActivity over the photos of all groups. A long press offers setting the cover
 * or deleting, and each success posts an EventBus string.
 */
package com.oblenix.eduapp.adapter.revise;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ReviseViewPictureActivity;
import com.oblenix.eduapp.entity.revise.AlbumDetail;
import com.oblenix.eduapp.entity.revise.AlbumModel;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.ToastUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;
import com.oblenix.eduapp.util.revise.AlertDialogUtil;
import com.oblenix.eduapp.view.BlankGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ReviseClassAlbumDetailAdapter extends BaseAdapter {
    private String TAG = "ReviseMyAlbumDetailAdapter";
    private Context context;
    private List<AlbumDetail> list;
    private LayoutInflater inflater;
    /**
     * Read at bind time and on each tap; a change shows on screen only after notifyDataSetChanged
     * rebuilds the rows.
     */
    public boolean isEdit;
    protected SharePreferenceUtil sp = null;
    private AlbumDetail albumDetail;
    /**
     * Lets the anonymous listeners reach this adapter's list and its notifyDataSetChanged.
     */
    ReviseClassAlbumDetailAdapter adapter = this;
    /**
     * Passed through to the picture viewer; stays null unless setUserGuid is called before a tap.
     */
    String userGuid;
    /**
     * A null owner selects the extras set that adds isAlbum and the photo guid list; otherwise the
     * owner guid is sent instead.
     */
    String ownerGuid;

    /**
     * albumGuid is used only by the listeners: for the viewer intent, the cover request and the
     * delete request.
     */
    public ReviseClassAlbumDetailAdapter(final Context context, List<AlbumDetail> list, String ownerGuid, final String albumGuid) {
        sp = new SharePreferenceUtil(context, "saveUser");
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.ownerGuid = ownerGuid;

        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isEdit) {
                    // Reads and inverts the tapped photo's flag in the group named by the grid's
                    // tag; notifyDataSetChanged then redraws the grid and the select-all box from
                    // the new flags.
                    boolean isCheck = adapter.list.get((Integer) parent.getTag(R.id.album_position)).listImgs.get
                            (position).isChecked;
                    adapter.list.get((Integer) parent.getTag(R.id.album_position)).listImgs.get(position).isChecked
                            = !isCheck;
                    adapter.notifyDataSetChanged();
                } else {
                    String currentPicUrl = getSelectAlbumDetail((Integer) parent.getTag(R.id.album_position)).listImgs
                            .get
                                    (position).getImg();
                    ArrayList<String> photoList = new ArrayList<>();
                    ArrayList<String> thumbPhotoList = new ArrayList<>();
                    ArrayList<String> photoGuidList = new ArrayList<>();

                    // Flattens every group in list order into three parallel lists and turns the
                    // grid position into an index in that flat list. For groups of 2 and 3 photos,
                    // tapping the second photo of the second group gives 2 + 1 = 3.
                    for (int i = 0; i < adapter.list.size(); i++) {
                        for (int j = 0; j < adapter.list.get(i).listImgs.size(); j++) {
                            photoGuidList.add(adapter.list.get(i).listImgs.get(j).getGuid());
                            photoList.add(adapter.list.get(i).listImgs.get(j).getImg());
                            thumbPhotoList.add(adapter.list.get(i).listImgs.get(j).getThumbImg());
                            // Matching is by full image URL, so if the same URL appears twice the
                            // later index wins.
                            if (currentPicUrl.equals(adapter.list.get(i).listImgs.get(j).getImg())) {
                                position = photoList.size() - 1;
                            }
                        }
                    }

                    // Both branches pass the flat index as extra_image, so the viewer opens on the
                    // tapped photo within the combined list.
                    if (ownerGuid == null) {
                        Intent intent = new Intent(context, ReviseViewPictureActivity.class);
                        intent.putStringArrayListExtra("Urls", photoList);
                        intent.putStringArrayListExtra("ThumbUrls", thumbPhotoList);
                        intent.putExtra("albumGuid", albumGuid);
                        intent.putExtra("extra_image", position);
                        intent.putExtra("isAlbum", true);
                        intent.putExtra("userGuid", userGuid);
                        intent.putExtra("photoGuidList", photoGuidList);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ReviseViewPictureActivity.class);
                        intent.putStringArrayListExtra("Urls", photoList);
                        intent.putStringArrayListExtra("ThumbUrls", thumbPhotoList);
                        intent.putExtra("extra_image", position);
                        intent.putExtra("albumGuid", albumGuid);
                        intent.putExtra("userGuid", userGuid);
                        intent.putExtra("ownerGuid", ownerGuid);
                        context.startActivity(intent);
                    }
                }
            }
        };
        onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AlbumDetail selectAlbumDetail = getSelectAlbumDetail((Integer) parent.getTag(R.id.album_position));
                // Guards against a grid position that has no matching photo; such a press still
                // returns true but shows no dialog.
                if (position < selectAlbumDetail.listImgs.size()) {
                    final String photoGuid = selectAlbumDetail.listImgs.get(position).getGuid();

                    final Dialog alertdialog = AlertDialogUtil.getAlertDialog(context);

                    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            alertdialog.dismiss();
                            if (position == 0) {
                                // Here position is the dialog item index, 0. The request argument
                                // is the album guid and the photo guid joined by a slash.
                                setBookFace(albumGuid + "/" + photoGuid, DataConstant.SetClassAlbumBookFace,
                                        position);
                            } else if (position == 1) {
                                delete(photoGuid, albumGuid);
                            }
                        }
                    };
                    // The order of this list fixes the indices tested above: index 0 sets the
                    // cover and index 1 deletes.
                    new AlertDialogUtil(context, alertdialog, "提示", Arrays.asList
                            ("设为封面", "删除照片"), onItemClickListener);

                }
                // Returning true consumes the long press, so the grid does not also deliver a
                // click.
                return true;
            }
        };
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row reuses the ViewHolder from its tag, so every view state below is set
        // again on each bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.revise_listview_item_album_detail_new, parent, false);
            viewHolder.mTime = (TextView) convertView.findViewById(R.id.time);
            viewHolder.mCheckAll = (CheckBox) convertView.findViewById(R.id.checkAll);
            viewHolder.mImageLayout = (BlankGridView) convertView.findViewById(R.id.imagesLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The albumDetail field ends up holding whichever group was bound last.
        albumDetail = list.get(position);
        viewHolder.mTime.setText(albumDetail.createTime);

        if (isEdit) {
            viewHolder.mCheckAll.setVisibility(View.VISIBLE);
            // The box starts unchecked and is checked only when the loop reaches the last photo
            // without meeting an unchecked one. [true, true, true] checks it, [true, false, true]
            // breaks at index 1, and an empty group leaves it unchecked.
            viewHolder.mCheckAll.setChecked(false);
            for (int i = 0; i < list.get(position).listImgs.size(); i++) {
                if (list.get(position).listImgs.get(i).isChecked) {
                    if (i == list.get(position).listImgs.size() - 1) {
                        viewHolder.mCheckAll.setChecked(true);
                    }
                } else {
                    break;
                }
            }
            // position is the captured row, so the box sets every photo in its own group to the
            // box's new state, then a refresh redraws the grid.
            viewHolder.mCheckAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isCheck = ((CheckBox) view).isChecked();
                    for (int i = 0; i < list.get(position).listImgs.size(); i++) {
                        list.get(position).listImgs.get(i).isChecked = isCheck;
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            viewHolder.mCheckAll.setVisibility(View.GONE);
        }
        // A fresh grid adapter is built on every bind from the current scrollState and isEdit
        // values.
        viewHolder.mImageLayout.setAdapter(new ReviseGridViewImageAdapter(context, albumDetail.listImgs,
                scrollState, isEdit));
        viewHolder.mImageLayout.setOnItemClickListener(onItemClickListener);
        // The shared listeners depend on this tag to find the group; without it, unboxing the null
        // tag would throw.
        viewHolder.mImageLayout.setTag(R.id.album_position, position);
        // Roles 6 and 3 get no long-press menu; every other role gets the cover and delete
        // options.
        if (sp.getRole() == 6 || sp.getRole() == 3) {
        } else {
            viewHolder.mImageLayout.setOnItemLongClickListener(onItemLongClickListener);
        }

        return convertView;
    }

    /**
     * Replaces the reference only; the caller must call notifyDataSetChanged for the rows to
     * update.
     */
    public void setList(List<AlbumDetail> list) {
        this.list = list;
    }

    private AlbumDetail getSelectAlbumDetail(int position) {
        return list.get(position);
    }

    /**
     * Handed to each new grid adapter in getView. setScrollState does not refresh, so a new value
     * applies from the next bind.
     */
    private boolean scrollState = false;

    public void setScrollState(boolean scrollState) {
        this.scrollState = scrollState;
    }

    static class ViewHolder {
        public TextView mTime;
        public CheckBox mCheckAll;
        public BlankGridView mImageLayout;
    }

    /**
     * Success requires retcode 1 and a response containing "true". On success,
     * "album_facebook_setting_ok" is posted on EventBus so subscribers can refresh. Both failure
     * paths show the same toast.
     */
    private void setBookFace(String obj, String interfaceName, int position) {
        // The album/photo path goes as the request argument of a GET to interfaceName.
        NetAPIManager.requestReturnStrGet(context, interfaceName, obj, new DataCallBack() {
            @Override
            public void processData(int retcode, String resultNote, Object resultData) {
                if (retcode == 1 && resultData != null) {
                    if (((String) resultData).contains("true")) {
                        ToastUtil.showToast(context, "设置封面成功");
                        EventBus.getDefault().post("album_facebook_setting_ok");
                    } else {
                        ToastUtil.showToast(context, "设置封面失败，待会儿再试试吧");
                    }
                } else {
                    ToastUtil.showToast(context, "设置封面失败，待会儿再试试吧");
                }
            }
        });
    }

    private void delete(String guid, String albumGuid) {
        // Without a network connection no request is sent; only a toast is shown.
        if (NetWorkUtil.isNetworkAvailable(context)) {
            deletePhotos(guid, albumGuid, DataConstant.DelClassAlbumImg);
        } else {
            com.oblenix.eduapp.util.revise.ToastUtil.showToast("网络无连接");
        }
    }

    private void deletePhotos(String guid, String albumGuid, String url) {
        HashMap<String, String> map = new HashMap<>();
        // The key is plural, but this adapter sends a single photo guid in it.
        map.put("guids", guid);
        map.put("albumGuid", albumGuid);
        NetAPIManager.requestReturnStrPost(context, url, map, new DataCallBack() {

            @Override
            public void processData(int retcode, String resultNote, Object resultData) {
                // Success is judged only from the response text, "OK" or "true" anywhere in it;
                // retcode is not checked.
                if (resultData != null && (((String) resultData).contains("OK") || ((String) resultData)
                        .contains("true"))) {
                    com.oblenix.eduapp.util.revise.ToastUtil.showToast("删除成功");
                    /**
                     * 去除数据源中相应照片，动态刷新页面
                     */
                    for (AlbumDetail albumDetail : list) {
                        // Iterates over a copy so that removing from listImgs inside the loop does
                        // not disturb the iteration. Groups left empty stay in the list.
                        List<AlbumModel> temListImgs = new ArrayList<>();
                        temListImgs.addAll(albumDetail.listImgs);
                        for (AlbumModel img : temListImgs) {
                            if (guid.equals(img.getGuid())) {
                                albumDetail.listImgs.remove(img);
                            }
                        }
                    }
                    // Redraws the rows without the removed photo; the EventBus string then tells
                    // subscribers that a photo was deleted.
                    notifyDataSetChanged();
                    EventBus.getDefault().post("album_photo_deleted");
                } else {
                    com.oblenix.eduapp.util.revise.ToastUtil.showToast("删除失败");
                }

            }
        });
    }

    /**
     * Assigned once in the constructor and attached to every row's grid in getView.
     */
    AdapterView.OnItemClickListener onItemClickListener;
    AdapterView.OnItemLongClickListener onItemLongClickListener;
}
