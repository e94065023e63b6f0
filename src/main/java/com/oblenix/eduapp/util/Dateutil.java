/*
 * Opens a date picker preset to the date captured when the object was built, and writes the chosen
 * date into the given TextView as year-month-day.
 */
package com.oblenix.eduapp.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 弹出日历
 *
 */
public class Dateutil {
	/** 上下文 */
	private Context context;
	/** 日期控件/获的的日期 */
	private TextView text;
	/** 日历控件对象 */
	private final Calendar cd = Calendar.getInstance();
	
	/**
	 * 构造方法
	 * @param context   上下文
	 * @param text  获得日期的文本框
	 */
	public Dateutil(Context context, TextView text) {
		this.context = context;
		this.text = text;
	}
	
	/**
	 * 无返回获得日期
	 */
	public void GetDate() {
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
				// monthOfYear counts from zero, hence the +1. Month and day are not zero-padded,
				// so month 3 and day 5 are written as "3" and "5".
				text.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
			}
		}, this.cd.get(Calendar.YEAR), this.cd.get(Calendar.MONTH),
			this.cd.get(Calendar.DAY_OF_MONTH)).show();
	}
}
