// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame.util;

import java.io.File;

import android.content.Context;

public class XtomFileUtil {

	/** The app's cache directory (no trailing separator). */
	public static String getCacheDir(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	/** Directory for temporary files (created), ending with a separator. */
	public static String getTempFileDir(Context context) {
		File dir = new File(getCacheDir(context), "temp");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** Deletes the files in the temporary directory. */
	public static void deleteTempFile(Context context) {
		File[] files = new File(getTempFileDir(context)).listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
