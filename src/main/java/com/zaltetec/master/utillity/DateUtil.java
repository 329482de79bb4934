/*
 * Builds date and time strings from the device's current Calendar: a date offset by some days in a
 * caller-given pattern, today as yyyyMMdd, a one-character Korean weekday name, and the time as
 * HHmmss. Zero padding comes from ConvertData.convertTimeToString.
 */
package com.zaltetec.master.utillity;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
	public static String DATE_FORMAT_YYYYMMDD = "yyyyMMdd";

	@SuppressLint("SimpleDateFormat")
	public static String getDate(int movedate, String formatter) {

		// Adds movedate days to now, so -1 with DATE_FORMAT_YYYYMMDD gives yesterday's date. An
		// invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
		Calendar today = Calendar.getInstance();
		SimpleDateFormat simple = new SimpleDateFormat(formatter);

		today.add(Calendar.DATE, movedate);

		Date moved = today.getTime();

		return simple.format(moved);
	}

	// 오늘 날짜 (yyyyMMdd)
	public static String getTodayDate() {

		Calendar l_calender = Calendar.getInstance();

		String l_yyyy = String.valueOf(l_calender.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, hence the +1 before padding.
		String l_mm = ConvertData.convertTimeToString(l_calender.get(Calendar.MONTH) + 1);
		String l_dd = ConvertData.convertTimeToString(l_calender.get(Calendar.DATE));

		return l_yyyy + l_mm + l_dd;
	}

	public static String getDayOfTheWeek() {

		int l_dayOfTheWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		String l_dayOfWeek = "";

		switch (l_dayOfTheWeek) {
		case Calendar.SUNDAY:
			l_dayOfWeek = "일";
			break;
		case Calendar.MONDAY:
			l_dayOfWeek = "월";
			break;
		case Calendar.TUESDAY:
			l_dayOfWeek = "화";
			break;
		case Calendar.WEDNESDAY:
			l_dayOfWeek = "수";
			break;
		case Calendar.THURSDAY:
			l_dayOfWeek = "목";
			break;
		case Calendar.FRIDAY:
			l_dayOfWeek = "금";
			break;
		case Calendar.SATURDAY:
			l_dayOfWeek = "토";
			break;
		}

		return l_dayOfWeek;
	}

	public static String getNowTime() {

		Calendar l_calender = Calendar.getInstance();

		// HOUR_OF_DAY uses the 24-hour clock, so 3:05:09 PM gives "150509".
		String l_hour = ConvertData.convertTimeToString(l_calender.get(Calendar.HOUR_OF_DAY));
		String l_minute = ConvertData.convertTimeToString(l_calender.get(Calendar.MINUTE));
		String l_second = ConvertData.convertTimeToString(l_calender.get(Calendar.SECOND));

		return l_hour + l_minute + l_second;
	}

}
