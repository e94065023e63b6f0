/*
 * Holds a folder name and its image paths and implements Parcelable so it can be passed in an
 * Android Parcel. writeToParcel and createFromParcel must write and read the same fields in the
 * same order.
 */
package com.oblenix.eduapp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机中的一个图片文件夹：文件夹名和其中图片的路径
 */
public class FileTraversal implements Parcelable {
	public String filename;// 文件夹名
	public List<String> filecontent = new ArrayList<String>();// 图片路径

	public FileTraversal() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filename);
		dest.writeStringList(filecontent);
	}

	public static final Parcelable.Creator<FileTraversal> CREATOR = new Parcelable.Creator<FileTraversal>() {
		@Override
		public FileTraversal createFromParcel(Parcel source) {
			FileTraversal ft = new FileTraversal();
			ft.filename = source.readString();
			// Fills the list created by the field initializer instead of allocating a new one.
			source.readStringList(ft.filecontent);
			return ft;
		}

		@Override
		public FileTraversal[] newArray(int size) {
			return new FileTraversal[size];
		}
	};
}
