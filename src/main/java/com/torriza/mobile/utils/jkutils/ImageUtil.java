package com.torriza.mobile.utils.jkutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class ImageUtil {

	/**
	 * Scales the bitmap to w x h. With crop the aspect ratio is kept and the overflow is cut
	 * from the middle (square avatars); without it the bitmap is stretched.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h, boolean crop) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		if (crop) {
			// The larger ratio makes the scaled image cover both sides. For 200x100 to 50x50:
			// scale 0.5, a 100x100 crop at x 50, output 50x50.
			float scale = Math.max((float) w / width, (float) h / height);
			int cw = Math.min(width, Math.round(w / scale));
			int ch = Math.min(height, Math.round(h / scale));
			matrix.postScale(scale, scale);
			return Bitmap.createBitmap(bitmap, (width - cw) / 2, (height - ch) / 2, cw, ch, matrix, true);
		}
		matrix.postScale((float) w / width, (float) h / height);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), roundPx, roundPx, paint);
		// SRC_IN keeps bitmap pixels only where the rounded rect was drawn, so the corners stay
		// transparent in the ARGB output.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
