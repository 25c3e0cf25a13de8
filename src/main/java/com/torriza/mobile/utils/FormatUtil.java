/*
 * Formats durations, counts, upload timestamps and video URLs for display.
 */
package com.torriza.mobile.utils;

import java.text.DecimalFormat;

public class FormatUtil {
	
	/**
	 * 格式化秒
	 * @param second
	 * @return
	 */
	public static String secondFormat(int second){
		
	
		int m =  second / 60 ;
		int s = second % 60 ;
		String ss=String.valueOf(s);
		
		// Pads single-digit seconds only; minutes are not capped at 60, so 125 gives 2:05 and 3725
		// gives 62:05.
		if(s < 10 && s >=0 ){
			ss = "0"+String.valueOf(s);
		}
	
		return String.valueOf(m) + ":"+ ss;
	}
	
	
	/**
	 * 数字格式化
	 * @param num
	 * @return
	 */
	public static String numberFormat(int num){
		

		DecimalFormat df = new DecimalFormat("#,###");
		
		
		return df.format(num) ;
	}
	
	/**
	 * 把上传时间后面的时分获取出来
	 * @param dateTime
	 * @return
	 */
	public static String timeFormat(String dateTime){
		
		
		// Takes the text after the first space and drops everything from the last colon, so
		// HH:mm:ss becomes HH:mm.
		String time = dateTime.substring(dateTime.indexOf(" ")+1,dateTime.length());
		return time.substring(0, time.lastIndexOf(":"));
	}
	
	/**
	 * 把上传时间的月日字符获取出来
	 * @param dateTime
	 * @return
	 */
	
	public static String dateFormat(String dateTime){
		
		// Needs a space, or substring throws; keeps what follows the first dash, so yyyy-MM-dd
		// becomes MM-dd.
		String date = dateTime.substring(0,dateTime.indexOf(" "));
		return date.substring(date.indexOf("-")+1,date.length());
		
	}
	
	
	/**
	 * 拍摄的视频，转换Url
	 * @param videoUrl
	 * @return
	 */
	
	public static String resetVideoUrl(String videoUrl){
		
		String str = "" ;
		
		if(videoUrl!=null && !"".equals(videoUrl)){
			// Swaps the extension for _vga.mp4, so clip.mp4 becomes clip_vga.mp4; null or empty
			// input returns an empty string.
			str = videoUrl.substring(0, videoUrl.lastIndexOf(".")) + "_vga.mp4" ;
		}
		
		return str ;
		
	}
}
