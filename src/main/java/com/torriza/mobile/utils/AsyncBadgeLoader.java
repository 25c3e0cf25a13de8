/*
 * Loads badge images by URL from three tiers: a memory map of soft references, a file cache in a
 * badge directory on external storage, then a download on a pool of five threads. loadDrawable
 * returns the drawable at once on a memory or disk hit. On a miss it returns null, and the
 * downloaded image later reaches the caller's ImageCallback through a Handler. After that the
 * image is stored in memory and then written to disk. getInstance creates the single instance
 * lazily, and its constructor sets the static directory that saveImage2SD depends on.
 */
package com.torriza.mobile.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torriza.mobile.utils.image.DelImageCache;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncBadgeLoader {  
    
	/**
	 * Static so the static saveImage2SD can reach it; it is set only in the constructor, so saves
	 * need getInstance to have run once.
	 */
	private static String path; 
	
    /**
     * Keyed by the full image URL. Soft references let the collector reclaim drawables, so a key
     * can still be present with an empty reference.
     */
    private Map<String,SoftReference<Drawable>> imageCache;  
    private ExecutorService executorService;  
    private static AsyncBadgeLoader badgeLoader = null;  
    private AsyncBadgeLoader()  
    {  
        imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());  
        // At most five downloads run at once; later submissions wait in the pool's queue.
        executorService = Executors.newFixedThreadPool(5);  
        path = ImageUtil.getExtStorageDirectory().toString()+"/wpk/imageCache/badge/";
        // Started once, with the badge directory and the argument 50, when the singleton is first
        // built.
        new DelImageCache(path, 50).start();
    }  
    public static AsyncBadgeLoader getInstance()  
    {  
        // Built lazily on the first call; later calls return the same object and its shared cache
        // and pool.
        if(badgeLoader == null)  
            badgeLoader = new AsyncBadgeLoader();  
        
        return badgeLoader;  
    }  
    /** 
     * 加载网络图片，并对图片进行缓存 
     * @param imageUrl 图象的绝对URL 
     * @param imageCallback 回调接口 
     * @return 返回缓存中的图象，第一次加载返回null 
     */  
    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback)  
    {  
        //如果缓存过就从缓存中取出数据  
        if(imageCache.containsKey(imageUrl))  
        {  
        	SoftReference<Drawable> softReference = imageCache.get(imageUrl);  
            // The reference may have been cleared, so a null here falls through to the disk
            // lookup.
            Drawable d = softReference.get();  
            if(d != null)  
                return d;  
        }
        
        // A null file name skips the disk cache and goes straight to the network.
        String fileName = ImageUtil.convertUrl2FileName(imageUrl);
        if (fileName != null) {
        	Drawable d = ImageUtil.readImageCache(path, fileName);
			if (d != null){
				// A disk hit is put into memory so the next call for this URL needs no file read.
				imageCache.put(imageUrl, new SoftReference<Drawable>(d));
				return d;
			}
		}
        
        //缓存中没有图象，则从网络上取出数据，并将取出的数据缓存到内存中  
        final Handler handler = new Handler()  
        {  
            @Override  
            public void handleMessage(Message msg)  
            {  
            	// A what of -1 marks a failed download; the callback is skipped, so the caller
            	// gets no notice of the failure.
            	if(msg.what!=-1){
            		imageCallback.imageLoaded((Drawable) msg.obj, imageUrl);  
            	}
            }
        };  
        
        //建立新一个新的线程，下载图象  
        Thread thread = new Thread()  
        {  
            @Override  
            public void run()  
            {  
                //下载图象  
            	Drawable d;
            	try {
            		d = loadImageFromUrl(imageUrl);
            		// A null drawable ends the task with no message at all, so the callback is
            		// never called.
            		if(d==null) return;
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
					Log.e(this.getClass().getSimpleName(), "首帧不存在：  "+imageUrl);
					return;
				}
            	
                // Cached in memory before the callback, so a reload that the callback triggers
                // hits memory.
                imageCache.put(imageUrl, new SoftReference<Drawable>(d));  
                //通知上层更新显示  
                Message message = handler.obtainMessage(0, d);
                handler.sendMessage(message);  
                // The disk write comes after the message, so the file I/O does not delay the
                // display update.
                saveImage2SD(imageUrl,d);
            }  
        };  
        // The Thread is used only as a Runnable; the pool calls its run() and start() is never
        // called.
        executorService.submit(thread);  
        
        // Null means the image is pending and will arrive through the callback.
        return null;  
    }  
    
	/**
	 * 从网络上取出图片
	 * @param imageUrl 图片网络地址
	 * @return Drawable
	 */
    public static Drawable loadImageFromUrl(String imageUrl){
		URL url;
		// Stays null if any catch below runs, and that null stream is then passed to
		// createFromStream.
		InputStream in = null; 
		try {
			url = new URL(imageUrl);
			in = (InputStream) url.getContent();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oom){
			oom.printStackTrace();
		}
		return Drawable.createFromStream(in, "src");
    }
    /** 
     * 对外界开放的回调接口 
     */  
    public interface ImageCallback {  
        /** 
         * 注意 此方法是用来设置目标对象的图像资源 
         */  
    	public void imageLoaded(Drawable imageDrawable, String url);  
    }  
	/**
	 * 保存图片到SD卡
	 * @param imageUrl 图片地址
	 * @param d Drawable
	 */
    private static synchronized void saveImage2SD(String imageUrl,Drawable d){		
    	// A blank URL has no file name to save under.
    	if(StringUtil.isBlank(imageUrl)){
    		return;
    	}
		String fileName = ImageUtil.convertUrl2FileName(imageUrl);
		if (fileName != null) {
			// Saved at quality 100. The static synchronized method allows only one write at a time
			// across all pool threads.
			ImageUtil.saveImageCache(path, fileName, 100, d);
		}
    }  
}
