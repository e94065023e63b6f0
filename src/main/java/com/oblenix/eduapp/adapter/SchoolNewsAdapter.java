/*
 * Binds school news items to list rows showing a title, time, content and an optional first image.
 * getView reuses rows through a ViewHolder, shortens long titles, and shows the image only when
 * the item has one and the stored preference allows pictures. The list can be replaced, appended
 * to or shrunk by position, and each change notifies the attached view.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.SchoolNews;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.List;

public class SchoolNewsAdapter extends BaseAdapter {

    private Context mcontext;
    private LayoutInflater mLayoutInflater;
    private List<SchoolNews> schoolNewsList;
    /**
     * Read on each bind through getIsShowPic, so a changed preference affects rows as they are
     * next drawn.
     */
    private SharePreferenceUtil sp;

    private class ViewHolder {
        private ImageView firstImg;
        private TextView Title;
        private TextView Time;
        private TextView Content;
    }

    public SchoolNewsAdapter(Context context, List<SchoolNews> schoolNewsList, SharePreferenceUtil sp) {
        mcontext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.schoolNewsList = schoolNewsList;
        this.sp = sp;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem, deleteItem and addSchoolNewsList still need a
        // non-null list.
        return schoolNewsList!=null?schoolNewsList.size():0;
    }

    @Override
    public SchoolNews getItem(int position) {
        return schoolNewsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes by index from the current list, shifting later items down one position; the index
     * must be within range.
     */
    public void deleteItem(int position) {
        schoolNewsList.remove(position);
        this.notifyDataSetChanged();
    }

    public void setSchoolNewsList(List<SchoolNews> schoolNews) {
        this.schoolNewsList = schoolNews;
        this.notifyDataSetChanged();
    }

    /**
     * Appends into the current list object itself, so whoever passed that list in sees the new
     * items too.
     */
    public void addSchoolNewsList(List<SchoolNews> schoolNews) {
        this.schoolNewsList.addAll(schoolNews);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.acitvity_schoolnews_item,null);
            holder.Title = (TextView)convertView.findViewById(R.id.sNewsTitle);
            holder.Time =(TextView)convertView.findViewById(R.id.sNewsTime);
            holder.Content = (TextView)convertView.findViewById(R.id.sNewsContent);
            holder.firstImg = (ImageView)convertView.findViewById(R.id.firstImg);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        SchoolNews schoolNews = schoolNewsList.get(position);
        // Titles over 12 characters are cut to their first 12 plus "...": a 15-character title
        // shows 12 characters and the ellipsis, while a 12-character title shows unchanged. The
        // title must not be null.
        if(schoolNews.getTitle().length()>12) {
            holder.Title.setText(schoolNews.getTitle().substring(0, 12) + "...");
        }else{
            holder.Title.setText(schoolNews.getTitle());
        }
        holder.Time.setText(schoolNews.getTime());
        holder.Content.setText(schoolNews.getContent());
        // Every branch sets visibility explicitly, because a reused row may still show the image
        // from a previous item. Only a non-empty image string with getIsShowPic equal to 1 makes
        // it visible.
        if (schoolNews.getFirstImg()==null||schoolNews.getFirstImg().length()<=0) {
            holder.firstImg.setVisibility(View.GONE);
        }else if(sp.getIsShowPic()!=1){
            holder.firstImg.setVisibility(View.GONE);
        }else {
            holder.firstImg.setVisibility(View.VISIBLE);
            BaseApplication.displayPictureImage(holder.firstImg, schoolNews.getFirstImg());
        }
        return convertView;
    }
}
