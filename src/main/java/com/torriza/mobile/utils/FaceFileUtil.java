/*
 * Loads the emoticon table from the emotion.txt asset, mapping bracketed tokens such as [name] to
 * drawable resource ids, and renders those tokens as inline images. The singleton's constructor
 * parses the asset into name/id maps and also writes each pair into the emotion SharedPreferences
 * file. strToImage finds the tokens, and replaceImage looks each one up in those preferences, so
 * images appear only once getInstance has run.
 */
package com.torriza.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.torriza.mobile.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceFileUtil {

	private static FaceFileUtil instance = null;
	private List<Map<String,String>> images = null ;
	
	private FaceFileUtil(Context con){
		
		  AssetManager asset= con.getAssets();
		  InputStream in;
		  try {
			   in = asset.open("emotion.txt");
			   images = getImageList(in);
			   in.close();
			   SharedPreferences sp = con.getSharedPreferences("emotion", Context.MODE_PRIVATE);
			   // Cleared before writing, so names dropped from the asset do not linger; if parsing
			   // threw, the preferences stay as they were and images stays null.
			   sp.edit().clear().commit();
			   SharedPreferences.Editor spe= sp.edit();
			   for(int i=0;i<images.size();i++){
				   Map<String,String> map= images.get(i);
				   spe.putInt(map.get("name"), Integer.parseInt(map.get("path")));
			   }
			   spe.commit();
		  } catch (Exception e) {
			e.printStackTrace();
		  }

	}
	
	/**
	 * Built from the first caller's Context; later calls return the same object whatever Context
	 * they pass.
	 */
	public static FaceFileUtil getInstance(Context con){
		
		if(instance ==null)
			instance = new FaceFileUtil(con);
				
		return instance ;
		
	}
	
	public List<Map<String,String>> getImages(){
		return images ;
	}
	
	public List<Map<String,String>> getImageList(InputStream in)
	  throws Exception{
	  //初始化一个List<Map>用于返回 
	  List<Map<String,String>> images = new ArrayList<Map<String,String>>();
	  BufferedReader buffin=new BufferedReader(new InputStreamReader(in, "utf-8"));
	  String line= "";
	    while((line=buffin.readLine())!=null){
		   if(line.trim().length()>4){
			    Map<String,String> map = new HashMap<String,String>(); 
			    // A line like smile=face_01.png gives name [smile] and field face_01; a line
			    // without = or without a dot after it throws, which ends the whole parse.
			    String[] arr= line.trim().split("=");
			    map.put("name", "["+arr[0]+"]");
			    arr[1]=arr[1].substring(0, arr[1].indexOf("."));
			    // Reflection on R.drawable turns the file stem into its resource id; a missing
			    // drawable throws NoSuchFieldException.
			    Field field = R.drawable.class.getDeclaredField(arr[1]);
			    int resouceId = field.getInt(R.drawable.class);
			    map.put("path", resouceId+"");
			    images.add(map);
		   }
	  }
	  in.close();//关闭定义和初始化的输入流对象 
	  return images; 
	}
	
	public SpannableString strToImage(String str , Context con){
		SpannableString sp = new SpannableString(str);
		System.out.println(str.length());
		String oldG = "";
		int oldNum = 0;
		Pattern p = Pattern.compile("\\[[^\\]]+\\]");
		Matcher m= p.matcher(str);
		while(m.find()){
			// Tracks each token's start in the original text by adding the previous token's length
			// and the first [ in the remaining text. For ab[x]c[yy], pass one gives 2..4 and
			// leaves c[yy], and pass two gives 2+3+1=6..9.
			oldNum = oldNum +oldG.length() + str.indexOf("[");
			int end = oldNum +m.group().length()-1 ;
			oldG = m.group();
			System.out.println("start=="+oldNum+",end==="+end);
			replaceImage(con,m.group(),sp,oldNum,end);
			str = str.substring(str.indexOf(m.group())+m.group().length());
			m= p.matcher(str);
		}
		
		
		return sp;
	}
	
	public void replaceImage(Context con , String str , SpannableString sp , int start ,int end){
		
		SharedPreferences emotionPrefs = con.getSharedPreferences("emotion", Context.MODE_PRIVATE);
		int resId = emotionPrefs.getInt(str, 0);
		Drawable draw;
		try {
			draw = con.getResources().getDrawable(resId);
			if (draw != null) {
				draw.setBounds(0, 0, 30, 30);
				ImageSpan span = new ImageSpan(draw, ImageSpan.ALIGN_BOTTOM);
				// end is inclusive, so end+1 is setSpan's exclusive bound; a token with no stored
				// id reads 0, the drawable lookup throws, and the empty catch leaves it as text.
				sp.setSpan(span, start, end+1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
		}
		
		
		
	}
}
