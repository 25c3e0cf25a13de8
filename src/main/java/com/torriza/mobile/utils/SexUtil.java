package com.torriza.mobile.utils;

public class SexUtil {
	/**
	 * m表示男,f表示女
	 * 上传参数0送表示男，1送表示女
	 * @param sex
	 * @return 0:男，1:女, -1未知
	 */
	public static int SinaSex2Wpk(String sex) {
		// Any other value, including null, gives -1.
		int s = -1;
		if ("m".equals(sex))
			s = 0;
		else if ("f".equals(sex)) {
			s = 1;
		}
		return s;
	}
}
