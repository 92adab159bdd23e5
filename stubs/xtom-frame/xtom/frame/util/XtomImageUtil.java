// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers: decoding scaled down, rounded corners, compressing a picture into a JPEG file.
 */
public class XtomImageUtil {

	/**
	 * Decodes the file scaled down to fit maxWidth x maxHeight (0 = no limit; without any limit at most
	 * 2048 px a side); null when it is no image.
	 */
	public static Bitmap decode(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0)
			return null;
		int w = maxWidth > 0 ? maxWidth : (maxHeight > 0 ? Integer.MAX_VALUE : 2048);
		int h = maxHeight > 0 ? maxHeight : (maxWidth > 0 ? Integer.MAX_VALUE : 2048);
		int sample = 1;
		while (o.outWidth / (sample * 2) >= w || o.outHeight / (sample * 2) >= h)
			sample *= 2;
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		Bitmap b = BitmapFactory.decodeFile(path, o);
		if (b == null)
			return null;
		float scale = Math.min(1f, Math.min((float) w / b.getWidth(), (float) h / b.getHeight()));
		if (scale >= 1f)
			return b;
		Bitmap s = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * scale)),
				Math.max(1, Math.round(b.getHeight() * scale)), true);
		if (s != b)
			b.recycle();
		return s;
	}

	/** A copy of bitmap with its corners rounded to radius px (0 = square corners). */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		if (bitmap == null)
			return null;
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}

	/**
	 * Writes the picture at path, scaled down to at most maxWidth wide and maxHeight high, as a JPEG of the
	 * given quality into saveDir; returns the new file's path.
	 */
	public static String compressPictureWithSaveDir(String path, int maxHeight, int maxWidth, int quality,
			String saveDir, Context context) throws IOException {
		Bitmap b = decode(path, maxWidth, maxHeight);
		if (b == null)
			throw new IOException("not an image: " + path);
		File dir = new File(saveDir);
		if (!dir.exists() && !dir.mkdirs())
			throw new IOException("cannot create " + saveDir);
		File out = new File(dir, XtomBaseUtil.getFileName() + ".jpg");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			if (!b.compress(Bitmap.CompressFormat.JPEG, quality, fos))
				throw new IOException("cannot write " + out);
		} finally {
			b.recycle();
		}
		return out.getPath();
	}
}
