/*
 * Builds an AlertDialog that holds a DatePicker above a 24-hour TimePicker, both seeded from
 * initDateTime. 设置 writes the picked moment into the given EditText. 取消 and a dismissal by back
 * both reach the cancel listener, which unchecks the given CheckBox.
 */
package com.oblenix.eduapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 预约时间选择对话框（日期+时间）。初始时间格式 "yyyy年MM月dd日 HH:mm"；选定后把
 * "yyyy-MM-dd HH:mm" 写入输入框，取消则去掉预约勾选。
 */
public class DateTimePickDialogUtil {
	private Activity activity;
	private String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(final EditText inputDate, final CheckBox checkBox) {
		final Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse(initDateTime));
		} catch (ParseException e) {
			// 格式不符时从当前时间开始
			e.printStackTrace();
		}
		final DatePicker datePicker = new DatePicker(activity);
		// Calendar.MONTH is zero-based, as DatePicker.init expects, so no adjustment is needed
		// here or when getMonth is read back.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = new TimePicker(activity);
		// 24-hour mode keeps hour values 0-23 consistent between the picker, HOUR_OF_DAY and the
		// HH output pattern.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);

		new AlertDialog.Builder(activity).setTitle("预约时间").setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Seconds and milliseconds keep whatever the calendar already held, but
						// the output format drops them.
						calendar.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute());
						inputDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
								.format(calendar.getTime()));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel() rather than dismiss() routes this button through the
						// OnCancelListener, so both ways out uncheck the box.
						dialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						checkBox.setChecked(false);
					}
				}).show();
	}
}
