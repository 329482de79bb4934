/*
 * Static helpers that turn bitmaps, drawables and stored image files into one another, and reshape
 * short strings for display: "0930"-style times, digit-only phone numbers and elapsed
 * milliseconds. The methods share no state. Two-digit padding comes from convertTimeToString,
 * which DateUtil also calls.
 */
package com.zaltetec.master.utillity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ConvertData {

	/**
	 * PNG is lossless, so the quality value 100 has no effect on the bytes.
	 */
	public static byte[] convertbitmapToByteArray(Bitmap p_bitmap) {

		ByteArrayOutputStream l_stream = new ByteArrayOutputStream();
		p_bitmap.compress(Bitmap.CompressFormat.PNG, 100, l_stream);
		byte[] l_imageInByte = l_stream.toByteArray();

		return l_imageInByte;
	}

	public static Bitmap convertByteArrayToBitmap(byte[] p_byteArray) {
		// BitmapFactory returns null when the bytes are not a decodable image.
		Bitmap l_bitMapImage = BitmapFactory.decodeByteArray(p_byteArray, 0, p_byteArray.length);
		return l_bitMapImage;
	}

	public static Bitmap convertDrawableToBitmap(Drawable p_img) {

		// Only a BitmapDrawable is accepted; any other Drawable type throws ClassCastException at
		// this cast.
		BitmapDrawable l_bitmap_drawable = ((BitmapDrawable) p_img);
		Bitmap l_bitmap = l_bitmap_drawable.getBitmap();

		return l_bitmap;
	}

	public static Bitmap convertSaveUrlToBitmap(String p_saveUrl, String p_name) {

		File l_file = new File(p_saveUrl + "/", p_name);

		Bitmap l_bitMapImage = null;

		// A missing file yields null, as does a file BitmapFactory cannot decode.
		if (l_file.exists()) {
			l_bitMapImage = BitmapFactory.decodeFile(l_file.getPath());
		}

		return l_bitMapImage;
	}

	public static String convertTimetoTime(String p_timr) {

		String l_time = null;

		if (p_timr != null && !p_timr.equals("")) {
			String l_num_1, l_num_2;

			int l_str_length = p_timr.length();
			// Expects at least two characters. The first two become the hour and the rest the
			// minutes, so "0930" gives "09:30"; null or empty input gives "".
			l_num_1 = p_timr.substring(0, 2);
			l_num_2 = p_timr.substring(2, l_str_length);

			l_time = l_num_1 + ":" + l_num_2;
		} else {
			l_time = "";
		}
		return l_time;

	}

	public static String convertPhoneNumberToHyphenPhoneNumber(String p_phoneNumber) {

		String l_hypenNumber = null;

		if (p_phoneNumber != null && !p_phoneNumber.equals("") && p_phoneNumber.length() >= 9) {

			String l_num_1, l_num_2, l_num_3;

			int l_str_length = p_phoneNumber.length();
			// An 11-digit "01012345678" splits into "010", "1234" and "5678", giving
			// "010-1234-5678". The middle group is whatever lies between the first three and the
			// last four digits.
			l_num_1 = p_phoneNumber.substring(0, 3);
			l_num_2 = p_phoneNumber.substring(3, l_str_length - 4);

			l_num_3 = p_phoneNumber.substring(l_str_length - 4);

			l_hypenNumber = l_num_1 + "-" + l_num_2 + "-" + l_num_3;
		} else {
			l_hypenNumber = "";
		}

		return l_hypenNumber;

	}

	public static String convertHyphenPhoneNumbertoPhoneNumber(String p_hyphenNumber) {

		String l_hypenNumber2 = "";

		if (p_hyphenNumber != null && !p_hyphenNumber.equals("")) {

			l_hypenNumber2 = p_hyphenNumber;
			l_hypenNumber2 = l_hypenNumber2.replace("-", "");

		} else {
			l_hypenNumber2 = "";
		}

		return l_hypenNumber2;
	}

	public static String convertCurrentTimeToNowTime(long p_startTime, long p_nowTime) {
		// Both times are in milliseconds. 3,725,000 ms is 3725 s, which gives 1 hour, 2 minutes
		// and 5 seconds, returned as "1:02:05"; hours are not padded.
		long l_drivingTime = (p_nowTime - p_startTime) / 1000;

		int l_hh = (int) (l_drivingTime / (60 * 60));
		int l_mm = (int) ((l_drivingTime - (l_hh * 60 * 60)) / 60);
		int l_ss = (int) (l_drivingTime % 60);

		return l_hh + ":" + convertTimeToString(l_mm) + ":" + convertTimeToString(l_ss);
	}

	public static String convertTimeToString(int p_time) {

		String l_timeStr = null;

		// Pads single-digit values to two characters: 7 gives "07", while 12 stays "12".
		if (p_time < 10) {
			l_timeStr = "0" + p_time;
		} else if (p_time == 0) {
			l_timeStr = "00";
		} else {
			l_timeStr = String.valueOf(p_time);
		}

		return l_timeStr;
	}

	// float to String
	public static String convertFloatToString(float p_float) {

		return String.valueOf(p_float);
	}

	// double to String
	public static String convertDoubleToString(double p_double) {

		return String.valueOf(p_double);
	}

}
