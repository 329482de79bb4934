/*
 * Returns the app's folder path on external storage, with no trailing separator, and creates the
 * directory first if it is missing.
 */
package com.zaltetec.master.utillity;

import android.os.Environment;

import java.io.File;

public class ReturnSystemData {

	public static final String FILE_DOWNLOAD_FOLDER_NAME = "Selvonor";

	public static String fileDownloadUrl() {

		String path = Environment.getExternalStorageDirectory().getPath() + File.separator + FILE_DOWNLOAD_FOLDER_NAME;

		String savePath = path + File.separator;
		File file = new File(savePath);
		if (!file.isDirectory())
			file.mkdirs();

		return path;
	}
}
