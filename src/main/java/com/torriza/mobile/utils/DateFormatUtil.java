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
		if (datetime != 0L) {
			datetimeStr = DateFormat.format("yyyy:MM:dd kk:mm:ss", datetime).toString();
		}
		return datetimeStr;
	}
	
	
	/** 
     * 分钟转换成00:00格式 
     */  
    public static String getTimeShort(int totalMinutes){  
        String strMinute;  
        if (totalMinutes / 60 < 10)  
        {  
        	strMinute = "0" + totalMinutes / 60;  
        }else{
        	strMinute = totalMinutes / 60+"";  
        }
        String strSecond;  
        if (totalMinutes % 60  < 10){  
            strSecond = "0" + totalMinutes % 60;  
        }else{  
            strSecond = totalMinutes % 60 + "";  
        }  
        return strMinute + ":" + strSecond;  
    }
	

	
}
