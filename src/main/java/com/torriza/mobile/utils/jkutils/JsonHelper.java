package com.torriza.mobile.utils.jkutils;

import com.torriza.mobile.config.IConfig;
import com.torriza.mobile.stream.exception.JkException;
import com.torriza.mobile.utils.json.parse.JsonBean;

import org.json.JSONObject;

public class JsonHelper {//解析JSON
	public static Object parse(String json, Class<?> cls) throws Exception{
		
		JSONObject object = new JSONObject(json);
		int rescode = object.getInt("errno");//获取到失败的原因
		// Only errno 0 and -2 are parsed; any other code becomes JkException H_JSONPARSE_EXCEPTION
		// carrying the raw JSON.
		if(rescode==0||rescode==-2){
			// cls must name a JsonBean with a public no-argument constructor, or the cast or the
			// instantiation throws.
			JsonBean jb = (JsonBean)cls.newInstance();//通过这一句，可以得到实例了，而且还可以转换成指定参数的泛型
			return jb.parse(object);
		}else{
			throw new JkException(IConfig.H_JSONPARSE_EXCEPTION, "json source : " + json);
		}
	}
}
