/*
 * A mix of helpers: MD5 hex digests of strings and files, readable sizes, percentages, file-name
 * and punctuation filters, URL encoding, permission checks on decimal digits of a state value, a
 * MediaStore lookup and a screen-space hit test. The two hex encoders share the hexDigits table,
 * and every is...able check goes through getBitPosition.
 */
package com.torriza.mobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Tools {
	
	/**
	 * Lowercase lookup table indexed by a 4-bit value; both hex encoders read it.
	 */
	public static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	 
	 public static String getMD5(String param){
		 
		 // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
		 // it; the result is null if MD5 is unavailable.
		 return getMD5(param.getBytes());
	 	}
	
	 private static String getMD5(byte[] source) {
         String s = null;
         try{
        	 java.security.MessageDigest md = java.security.MessageDigest.getInstance( "MD5" );
             md.update( source );
             byte tmp[] = md.digest();          // MD5 的计算结果是一个 128 位的长整数，
                                                // 用字节表示就是 16 个字节
             char str[] = new char[16 * 2];   // 每个字节用 16 进制表示的话，使用两个字符， 
                                                     // 所以表示成 16 进制需要 32 个字符
             int k = 0;                                // 表示转换结果中对应的字符位置
             for (int i = 0; i < 16; i++) {          // 从第一个字节开始，对 MD5 的每一个字节
                                                     // 转换成 16 进制字符的转换
                 byte byte0 = tmp[i];                 // 取第 i 个字节
                 // The byte widens to int with sign extension, >>> binds tighter than &, and the
                 // mask keeps bits 4 to 7; for 0xAB this gives a, then b.
                 str[k++] = hexDigits[byte0 >>> 4 & 0xf];  // 取字节中高 4 位的数字转换
                 str[k++] = hexDigits[byte0 & 0xf];            // 取字节中低 4 位的数字转换
             }
             s = new String(str);                                 // 换后的结果转换为字符串
            
         }catch(Exception e){
        	 e.printStackTrace();
         }
         return s;
     }
	 
	 public static String getFileMD5(String file) throws Exception{
			return Tools.getHash(file,"MD5");
	}
	 
	 private static String getHash(String file,String algorithm) throws Exception{
		 
			// Reads 1 KB at a time until read returns no bytes, and yields the same lowercase hex
			// form as getMD5.
			java.io.InputStream fis=new FileInputStream(file);
			byte[] buffer=new byte[1024];
			MessageDigest md5=MessageDigest.getInstance(algorithm);
			int numRead=0;
			while((numRead=fis.read(buffer))>0)
				md5.update(buffer,0,numRead);
			fis.close();
			return toHexString(md5.digest());
		}

	
	 private static String toHexString(byte[] b) {
	        StringBuilder sb = new StringBuilder(b.length * 2);
	        for (int i = 0; i < b.length; i++) {
	            // Masking before the shift drops the sign bits, giving the same digit as the form
	            // used in getMD5.
	            sb.append(hexDigits[(b[i] & 0xf0) >>> 4]);
	            sb.append(hexDigits[b[i] & 0xf]);
	        }
	        return sb.toString();
	    }
		
	
	 /**
	^根据文件的大小来显示文件大小<BR>
	^@param size 文件大小<BR>
	^@return String 返回文件大小信息<BR>
	*/
	public static String getSizeAndUnitByLong(long size){
		int accuracy = 2;
		String str = null;
		// Picks the largest unit with a nonzero whole part and passes size shifted one unit less,
		// so getAccuracy's >>10 gives the whole part and the low 10 bits the fraction. 1536 shows
		// 1.50KB, 2047 rounds 0.999 up to 2.00KB, and 512 stays 512B.
		if((size >> 30)> 0){
			str = getAccuracy(size>>20,accuracy)+"GB";
		}else if((size >> 20)> 0){
			str = getAccuracy(size>>10,accuracy)+"MB"; 
		}else if((size >> 10)> 0){
			str = getAccuracy(size, accuracy)+"KB";
		}else{
			str = size+"B";
		}
		return str;
	}


	private static String getAccuracy(long tmp, int accuracy) {
		long part1 = tmp >>10;   //拿到的是文件大小对应单位的整数部分，即大小的1，10，100等
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US) ;   //创建该对象，用于生成小数部分
		nf.setMaximumFractionDigits(accuracy);   //设置保留的小数位数
		// The low 10 bits over 1024 is the fraction, always below 1; the shift pair clears those
		// bits.
		double part = (tmp - (tmp >>10 << 10)) / 1024.0;     //拿到的文件大小对应单位的小数部分
		String tmpstr ;  
		if(part > 0){
			// The US format has a one-character currency symbol before the digits. A fraction that rounds
			// to "1.00" moves its 1 into part1.
			if("1".equals(nf.format(part).substring(1, 2)))part1++;		
			 tmpstr = nf.format(part).substring(2);
			tmpstr = part1+tmpstr;
		}else{
			tmpstr = String.valueOf(part1);
		}
		return tmpstr;
	}
	
	
	
    /**
     * 格式化时间
     * @param time
     * @return String String类型日期时间
     */
 static     SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * time is epoch milliseconds, formatted in the default time zone by the one formatter that all
     * callers share.
     */
    public static String getDateFormat(long time){

        return myFormatter.format(time);
    }
    
    public static String getDivision(long part,long total) {
        // Divides part by one percent of total: 1 of 3 gives 33.3%; a zero total gives Infinity%
        // or NaN%.
        return String.format("%.1f", part / (total / 100d)) + "%";
    }
    
    public static boolean fileNameFilter(String string){
    	
    	boolean isFit = false ;
    	String str = "\\ / : * ? \" < > |";
    	// Splitting on spaces yields the nine characters barred from file names; the result is
    	// true only if none occurs.
    	String[] f = str.split(" ");
    	
    	for(String string2:f){
    		
    		if(string.contains(string2)){
    			isFit = false ;
    			break ;
    		}   		
    		isFit = true ;
    	}
    	
    	return isFit ;
    }
    /**
     * 过滤特殊字符
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static String StringFilter(String str) throws PatternSyntaxException{    
        // Removes each listed ASCII and full-width punctuation mark, then trims; a.b!c becomes
        // abc, while - and _ remain.
        String   regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";     
        Pattern   p   =   Pattern.compile(regEx);     
        Matcher   m   =   p.matcher(str);     
        return  m.replaceAll("").trim();     
    } 
    /**
     * 汉字转化
     * @param str
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String u8encode(String str)throws UnsupportedEncodingException {
    	// Form encoding: spaces become + and non-ASCII characters become percent-escaped UTF-8
    	// bytes.
    	return  URLEncoder.encode(str, "utf-8"); 	
    }
 
    /**
     * 从低位向高位数
	^从十进制整型数据中获取制定位置的数见数<BR>
	^@param value 数值数据<BR>
	^@param pos 从低到高的位置，从1开始计数<BR>
	^@return int 返回具体从十进制数据中获取的位的数值<BR>
     */
    public static int getBitPosition(int value, int pos) {
    	
    	int result ;
    	// Counts decimal digits from the right, starting at 1: for 1101, pos 1 gives 1 and pos 2
    	// gives 0, and positions past the length give 0. A negative value puts the minus sign at
    	// the top position, where parsing throws.
    	if(value == 0)
    		return 0;
    	String tmp = String.valueOf(value);
    	int len = tmp.length();
    	
    	if(pos>0 && pos<=len ){
    		tmp = tmp.substring(len-pos, len-pos+1);
    	}else
    		tmp = "0";
    	result = Integer.valueOf(tmp);
		return result ;
		
	}
    
    public static boolean isCreatable(int state){
    	return isUploadable(state);
    }
    public static boolean isDeletable(int state){//存量状态：第1位为1 可删除
    	return getBitPosition(state, 1) == 1;
    }
    
    public static boolean isUploadable(int state){   //存量状态：第4位为1 可上传
    	// For state 1101 the units, hundreds and thousands digits are 1, so it is deletable,
    	// downloadable and uploadable.
    	return getBitPosition(state, 4)== 1;
    }
    
    public static boolean isDownloadable(int state){
    	return getBitPosition(state, 3) == 1;
    }
    
    /**
     * Binary counterpart with 0-based positions: shifting left then right by 31 spreads the chosen
     * bit to 0 or -1, which is mapped to 0 or 1. Flag 5 at position 2 gives 1, and positions
     * outside 0..31 give 0.
     */
    public static int getBitPosition_bak(int flag,int position){
    	
    	int result = 0;
    	if(position>-1 && position <32){
    		 flag = flag >> position;  //shift the target bit to the last position
    		 result = flag <<31 >>31;   //make left bit all to 0 or -1
    		 
    		 if(result ==0)result =0;
    		 else result =1;
    	}
    	
    	return result;
    }
    
    /**
     * 
     * @param context
     * @param uri         //样例  Audio.Media.EXTERNAL_CONTENT_URI   
     * @return
     */
    public static String queryMedia(Context context,Uri uri){
    	String media;
    	String[] proj_media = { MediaStore.Video.Media.DATA };
    	// Asks for the DATA column sorted by bucket display name and returns the first row's
    	// value, or null when the cursor is null or empty.
    	Cursor cursor_media = context.getContentResolver().query(uri, proj_media,null, null,MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
    	if(cursor_media!=null &&cursor_media.getCount()>0){
    		cursor_media.moveToFirst();
    		media = cursor_media.getString(0);
    		cursor_media.close();
    	}else
    		media = null;
   	
		return media;	
    }
    
  //判断是否点击指定控件 校验触控位置是否在显示的视频范围内
  	public static boolean decideClickPosition(View view,float x,float y){
  		int[] location = new int[2];
  		view.getLocationOnScreen(location);
  		// x and y must be screen coordinates, since the view's origin comes from
  		// getLocationOnScreen; points on the edges count as outside.
  		if(x > location[0] && x < location[0] + view.getWidth() && y > location[1]  && y< location[1]+view.getHeight())return true;
  		return false;
  	}
    
}
