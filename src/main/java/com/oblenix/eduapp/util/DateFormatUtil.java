/*
 * Converts between Date values and text in fixed patterns, using three shared formatters: full
 * timestamps ("yyyy-MM-dd HH:mm:ss"), clock times ("HH:mm") and plain days ("yyyy-MM-dd"). The
 * parse helpers catch ParseException and return null, and the minute-difference helpers are built
 * on them. The two relative-label methods parse a full timestamp and measure its age against the
 * current moment and local midnight. The week helpers move today by whole weeks and then step back
 * to Monday or forward to Sunday.
 */
package com.oblenix.eduapp.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtil {
	private static final String TAG = "DateFormatUtil";
	/**
	 * The relative-label methods parse with this pattern and then cut the same input text at fixed
	 * offsets, so they assume the input is laid out in exactly this pattern.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
	
	private static Calendar now = Calendar.getInstance();
	
	public static String dateFormat(){
		
		return sdf.format(new Date());
	}
	
	/**
	 * Returns null instead of throwing when str does not match the full timestamp pattern.
	 */
	public static Date dateFormat(String str){
		Date date =null;
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * 获取当前日期之后第 day 天的日期：
	 * @param day
	 * @return
	 */
	public static String getDateAfterDay(int day) {  
		Calendar ca = Calendar.getInstance();  
		ca.add(Calendar.DAY_OF_MONTH, day);// 1为明天 
		Date d = ca.getTime();  
		return sdf2.format(d);  
    }
	
	public static Date dateFormat1(String str){
		Date date =null;
		try {
			// Only the clock time is parsed, so the Date falls on the formatter's default day, and
			// two such values compare within that one day.
			date = sdf1.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String dateFormat4(Date d) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(d);
	}

	public static Date nextNMi(Date date, int nm) {
		long datelong = date.getTime();
		// Adds nm minutes as milliseconds: nm = 90 adds 5,400,000, and a negative nm moves the
		// time back.
		datelong = datelong + 60 * 1000 * nm;
		return new Date(datelong);
	}

	public static String utileDateFormat10(Date _time) {
		String res = "";
		// A null date gives an empty string instead of throwing.
		if (_time != null) {
			res = sdf1.format(_time);
		}
		return res;
	}

	//Date型日期差，返回int值，单位：分钟
	public static int dateTimeDifference(String start,String end){
		// The result is positive when start is later than end. If a string cannot be parsed,
		// dateFormat2 returns null and getTime throws NullPointerException.
		long c1 = DateFormatUtil.dateFormat2(start).getTime();
		long c2 = DateFormatUtil.dateFormat2(end).getTime();
		long c = c1 - c2;
		return (int) (c / 1000 / 60);
	}
	
	public static Date dateFormat2(String str){
		Date date =null;
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	//Date型时间差，返回int值，单位：分钟
	public static int timeDifference(String start,String end){
		long c1 = DateFormatUtil.dateFormat1(start).getTime();
		long c2 = DateFormatUtil.dateFormat1(end).getTime();
		long c = c1 - c2;
		return (int) c / 1000 / 60;
	}

	//生长记录
    public static String parseDateForGrowRecord(String date_create) {
		Calendar now = Calendar.getInstance();
		String res = null;
		long create;
		try {
			create = sdf.parse(date_create).getTime();
			// 今天已经过去的毫秒数
			long oneday = (now.get(Calendar.HOUR_OF_DAY) * 3600
					+ now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)) * 1000;
			long ms_now = now.getTimeInMillis();

			// The year test only checks whether the current year appears in the raw text. Within
			// the year, the age is compared with oneday: at 10:30:00 oneday is 37,800,000 ms, so
			// anything created since midnight gets "今天", and one or two more full days give "昨天"
			// or "前天".
			if (date_create.contains(Integer.toString(now.get(Calendar.YEAR)))) {// 本年
				if (ms_now - create < 0) {
					res = "刚刚";
				} else if (ms_now - create > 0 && ms_now - create < oneday) {
					res = "今天";
				} else if (ms_now - create < 86400000L + oneday && ms_now - create > 0) {
					res = "昨天";
				} else if (ms_now - create < 172800000L + oneday && ms_now - create > 0) {
					res = "前天";
				} else {
					// Older entries from the same year show "MM-dd", cut from the input text.
					res = date_create.substring(5, 10);
				}
			} else {// 隔年
				// Entries from other years show "yyyy-MM". A parse failure leaves res null.
				res = date_create.substring(0, 7);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	// 本星期的开始日期----> index 0 为此星期，-1为上一周，1为下一周
	public static String dayStartOfWeek(int index) {
		int dayForWeek = 0;
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// The date is moved by whole weeks first, so index -1 lands in the previous week before it
		// is aligned to Monday.
		c.add(Calendar.DAY_OF_WEEK, index * 7);
		// Maps Calendar's Sunday-first numbering to Monday = 1 through Sunday = 7. For example,
		// Wednesday (4) gives 3, so adding -3 + 1 = -2 lands on Monday.
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			dayForWeek = 7;
		} else {
			dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		}
		c.add(Calendar.DAY_OF_WEEK, -dayForWeek + 1);
		return sdf2.format(c.getTime());
	}

	//日志
	public static String parseDate(String date_create) {
		String res = null;
		// Null or empty input returns an empty string before any parsing.
		if (TextUtils.isEmpty(date_create)) {
			return "";
		}

		Calendar now = Calendar.getInstance();
		long create;
		try {
			create = sdf.parse(date_create).getTime();
			// 今天已经过去的毫秒数
			long oneday = (now.get(Calendar.HOUR_OF_DAY) * 3600
					+ now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)) * 1000;
			long ms_now = now.getTimeInMillis();

			if (date_create.contains(Integer.toString(now.get(Calendar.YEAR)))) {// 本年
				if (ms_now - create < 0) {
					res = "刚刚";
				} else if (ms_now - create > 0 && ms_now - create <= oneday) {
					// Within today, the age in seconds picks the label. Under 60 gives "刚刚", under
					// 3600 gives whole minutes (150 s gives 2), and integer hours up to 3 cover
					// ages up to 3h59m (14,000 s gives 3). Anything older today shows "今天" plus
					// the " HH:mm" slice of the input.
					long time = (ms_now - create) / 1000;
					if (time < 60) {
						res = "刚刚";
					}else if(time >= 60 && time < 3600) {
						long minute = time/60;
						res = minute + "分钟前";
					}else if (time >= 3600) {
						long hour = (time / 60) / 60;
						if(hour <= 3) {
							res = hour + "小时前";
						}else {
							res = "今天" + date_create.substring(10, 16);
						}
					}
				} else if (ms_now - create <= 86400000L + oneday && ms_now - create > 0) {
					res = "昨天";
				} else if (ms_now - create <= 172800000L + oneday && ms_now - create > 0) {
					res = "前天";
				} else {
					res = date_create.substring(5, 10);
				}
			} else {// 隔年
				// Entries from other years show the full "yyyy-MM-dd" here, where the grow-record
				// method shows only "yyyy-MM".
				res = date_create.substring(0, 10);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 获取本周的最后一天--->index 0 为此星期，-1为上一周，1为下一周
	 * 
	 * @param index
	 */
	public static String dayEndOfWeek(int index) {
		int dayForWeek = 0;
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.add(Calendar.DAY_OF_WEEK, index * 7);
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			dayForWeek = 7;
		} else {
			dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		}
		// Adding 7 - dayForWeek reaches Sunday: Wednesday gives 3, so 4 days are added.
		c.add(Calendar.DAY_OF_WEEK, 7 - dayForWeek);
		return sdf2.format(c.getTime());
	}
}
