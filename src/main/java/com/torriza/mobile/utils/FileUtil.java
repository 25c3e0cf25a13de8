/*
 * Builds file and directory paths, preferring mounted external storage and falling back to the
 * data directory, and creates files together with any missing parent directories.
 */
package com.torriza.mobile.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.torriza.mobile.R;

import java.io.File;
import java.io.IOException;

public class FileUtil {
	
	/**
	 * 创建文件 和目录
	 * @throws IOException 
	 */
	public static File createFile(String fileName) throws IOException {
		// 开始生成文件 和 目录
		File file = new File(fileName);
		// For a bare name with no directory part, getParentFile returns null, so the path must
		// include a parent.
		if (!file.exists()) {
			// 生成目录
			file.getParentFile().mkdirs();
			// 生成文件         
			file.createNewFile();
		}
		return file;
	}

	/**
	 * 创建文件 和目录
	 * @throws IOException 
	 */
	public static File createFile(String filePath, String fileName)
			throws IOException {
		Log.i(" Util ", " createFile "+fileName);
		// Adds a slash when the directory lacks a trailing one: /a/b plus x.txt becomes
		// /a/b/x.txt.
		if (filePath.lastIndexOf("/") < filePath.length() - 1) {
			filePath += "/";
		}
		String fileNames = filePath + fileName;
		return  createFile(fileNames);
	}

	/**
	 * 生成文件夹
	 * @throws IOException 
	 */
	public static void existFile(String filePath) throws IOException {
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 获取存储卡路径
	 */
	public static File getExtStorageDirectory() {
		if(getExtStorageState()){
			return Environment.getExternalStorageDirectory();
		}else{
			return Environment.getDataDirectory();
		}
	}

	/**
	 * 获取存储卡的挂载状态，判断是否可读写
	 */
	public static boolean getExtStorageState() {
		// Only MEDIA_MOUNTED counts; a read-only mount returns false, and getExtStorageDirectory
		// then falls back to the data directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String getLocalDirectory(Context context){
		// Always ends with a slash, so the result can go straight to createFile(filePath,
		// fileName).
		return getExtStorageDirectory().toString() + "/" + 
				context.getResources().getString(R.string.file_path) + 
				"/";
	}

}
