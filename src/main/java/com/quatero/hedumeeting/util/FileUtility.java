/*
 * Path helpers built on java.io.File for splitting a path, creating directories, emptying a
 * directory tree and deleting single files. The String overloads return null or false for blank
 * input via StringUtility.isBlank and otherwise forward to the File overloads, and
 * cleanAllInTheDir recurses into subdirectories and uses deleteFile on each entry.
 */
package com.quatero.hedumeeting.util;

import android.util.Log;

import java.io.File;

public class FileUtility {
	private static final String TAG = "FileUtility";

	/**
	 * Returns {parent, name}, so "/sdcard/x/a.png" gives {"/sdcard/x", "a.png"} while a bare
	 * "a.png" gives a null parent.
	 */
	public static String[] getFilePathAndFileName(String filePahtAndPath) {
		if (StringUtility.isBlank(filePahtAndPath)) {
			return null;
		}

		File file = new File(filePahtAndPath);

		String[] filePathAndFileName = new String[2];
		filePathAndFileName[0] = file.getParent();
		filePathAndFileName[1] = file.getName();

		return filePathAndFileName;
	}

	public static boolean makeDirs(String dirPath) {
		if (StringUtility.isBlank(dirPath)) {
			return false;
		}

		boolean result = false;
		File directory = new File(dirPath);
		// Any existing path returns true; mkdirs also creates missing parent directories.
		if (!directory.exists()) {
			result = directory.mkdirs();
		} else {
			result = true;
		}

		return result;
	}

	public static boolean cleanAllInTheDir(String dirPathName) {
		if (StringUtility.isBlank(dirPathName)){
			return false;
		}

		File dir = new File(dirPathName);
		
		return cleanAllInTheDir(dir);
	}

	/**
	 * Empties the directory but keeps it. Each subdirectory is emptied depth-first and then
	 * deleted, and the first failed deletion stops the loop and returns false, leaving the
	 * remaining entries in place.
	 */
	public static boolean cleanAllInTheDir(File dir) {
		boolean result = false;
		String[] children = dir.list();
		if (children == null) {
			result = false;
			Log.d(TAG,
					"cleanAllInTheDir(File dir), the path is not a Dir or there is an I/O Error!");
			return result;
		} else if (children.length == 0) {
			result = true;
			Log.d(TAG,
					"cleanAllInTheDir(File dir), the Dir is empty, don't need to clean!");
			return result;
		}

		for (int i = 0; i < children.length; i++) {
			File f = new File(dir, children[i]);

			if (f.isDirectory()) {
				boolean oneResult = cleanAllInTheDir(f);
				result = oneResult && deleteFile(f);
			} else {
				result = deleteFile(f);
			}

			if (!result) {
				break;
			}
		}

		return result;
	}

	public static boolean deleteFile(String filePahtAndFileName) {
		if (StringUtility.isBlank(filePahtAndFileName)) {
			return false;
		}

		File file = new File(filePahtAndFileName);

		return deleteFile(file);
	}

	/**
	 * A file that does not exist counts as deleted, so the result is false only when delete()
	 * fails.
	 */
	public static boolean deleteFile(File file) {
		boolean result = true;

		if (file.exists()) {
			result = file.delete();
		}

		return result;
	}
}
