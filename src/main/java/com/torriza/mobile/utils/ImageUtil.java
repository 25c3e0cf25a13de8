package com.torriza.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import com.torriza.mobile.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	public static File getExtStorageDirectory() {
		return FileUtil.getExtStorageDirectory();
	}

	/**
	 * The app's image folder: <storage>/<file_path>/<image_data>/
	 */
	private static String getImageDir(Context context) {
		// Built from string resources on each call, so a changed resource moves where images are
		// read and written.
		return getExtStorageDirectory().toString() + "/" + context.getString(R.string.file_path)
				+ "/" + context.getString(R.string.image_data) + "/";
	}

	/**
	 * Thumbnail of a local video scaled to w x h; kind is a MediaStore.Video.Thumbnails kind.
	 */
	public static Bitmap getLocVidBitmap(String videoPath, int w, int h, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		// OPTIONS_RECYCLE_INPUT recycles the full-size frame, so that bitmap must not be used
		// afterwards.
		return ThumbnailUtils.extractThumbnail(bitmap, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	public static void saveBitmap(String path, Bitmap bitmap) {
		writeBitmap(new File(path), bitmap, Bitmap.CompressFormat.JPEG, 100);
	}

	public static Bitmap readFile2Bitmap(Context context, String name) {
		return BitmapFactory.decodeFile(getImageDir(context) + name);
	}

	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	public static void saveBitmap2File(Context context, Bitmap bitmap, String name) {
		writeBitmap(new File(getImageDir(context) + name), bitmap, Bitmap.CompressFormat.JPEG, 100);
	}

	public static void delFile(Context context, String name) {
		new File(getImageDir(context) + name).delete();
	}

	public static Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Returns the bitmap the drawable holds rather than a new one.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1, and createBitmap throws for a size that is
		// not positive.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * First-frame image of a video in the given resolution ("vga" or "cif"):
	 * http://host/a/b.mp4 gives http://host/a/b_vga_0.jpg. Null without a video URL.
	 */
	public static String videoUrl2FirstFrameUrl(String videoUrl, String res) {
		if (videoUrl == null || videoUrl.lastIndexOf(".") <= videoUrl.lastIndexOf("/")) {
			return null;
		}
		return videoUrl.substring(0, videoUrl.lastIndexOf(".")) + "_" + res + "_0.jpg";
	}

	public static byte[] bitmap2Byte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Cache file name of an image URL: its last path segment, e.g. ".../portrait/alice_2.jpg"
	 * gives "alice_2.jpg". Null if the URL has none.
	 */
	public static String convertUrlToFileName(String url) {
		// A trailing slash would leave an empty name. A URL with no slash is returned whole.
		if (StringUtil.isBlank(url) || url.endsWith("/")) {
			return null;
		}
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public static String convertUrl2FileName(String url) {
		return convertUrlToFileName(url);
	}

	/**
	 * The part of a cache name that stays when the image is replaced: "alice_2.jpg" gives "alice_".
	 */
	public static String convertFileToKeyword(String fileName) {
		// The underscore is kept. Without one, only the extension is cut: "alice.jpg" gives
		// "alice".
		int index = fileName.lastIndexOf("_");
		if (index >= 0) {
			return fileName.substring(0, index + 1);
		}
		index = fileName.lastIndexOf(".");
		return index < 0 ? fileName : fileName.substring(0, index);
	}

	public static Drawable readImageCache(String dir, String fileName) {
		File file = new File(dir, fileName);
		if (!file.exists()) {
			return null;
		}
		return Drawable.createFromPath(file.getPath());
	}

	public static void saveImageCache(String dir, String fileName, int quality, Drawable drawable) {
		// The extension picks the format. Anything but .png is written as JPEG, which has no
		// transparency.
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		writeBitmap(new File(dir, fileName), drawable2Bitmap(drawable), format, quality);
	}

	/**
	 * True for the large (vga) first frames, which are cached at lower quality.
	 */
	public static boolean checkPicType(String fileName) {
		return fileName.contains("_vga_");
	}

	private static void writeBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		if (bitmap == null) {
			return; // nothing to save, e.g. a local video with no frame
		}
		try {
			// Creates any missing folders on the path before the file is opened.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(format, quality, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
