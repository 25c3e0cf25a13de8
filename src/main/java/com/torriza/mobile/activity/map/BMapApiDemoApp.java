package com.torriza.mobile.activity.map;

import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * The application. It holds the one map engine that the map and record screens share; the first
 * of them to start creates it.
 */
public class BMapApiDemoApp extends Application {
	/**
	 * Null until the first map or record screen creates it; later screens use the same engine.
	 */
	public BMapManager mBMapMan = null;
	/** Map key passed to BMapManager.init. The app has none; the map stand-in accepts any. */
	public String mStrKey;

	public static class MyGeneralListener implements MKGeneralListener {
	}
}
