/*
 * Formats a millisecond timestamp as a date-time string and a count of seconds as a zero-padded
 * minutes:seconds string.
 */
package com.torriza.mobile.utils;

import android.text.format.DateFormat;

public class DateFormatUtil {

	/**
	 * 毫秒转换成日期
	 * @param datetime
	 * @return
	 */
	public static String format(long datetime) {
		String datetimeStr = null;
		// Zero is treated as no time and returns null instead of a formatted epoch.
		if (datetime != 0L) {
			datetimeStr = DateFormat.format("yyyy:MM:dd kk:mm:ss", datetime).toString();
		}
		return datetimeStr;
	}
	
	
	/** 
     * 分钟转换成00:00格式 
     */  
    public static String getTimeShort(int totalSeconds){  
        String strMinute;  
        if (totalSeconds / 60 < 10)  
        {  
        	strMinute = "0" + totalSeconds / 60;  
        }else{
        	strMinute = totalSeconds / 60+"";  
        }
        String strSecond;  
        if (totalSeconds % 60  < 10){  
            strSecond = "0" + totalSeconds % 60;  
        }else{  
            strSecond = totalSeconds % 60 + "";  
        }  
        return strMinute + ":" + strSecond;  
    }
	

	
}
