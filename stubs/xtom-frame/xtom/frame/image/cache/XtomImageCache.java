// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame.image.cache;

import java.math.BigInteger;
import java.security.MessageDigest;

import xtom.frame.util.XtomFileUtil;
import android.content.Context;

/**
 * Disk cache of downloaded images, in images_cache/ under the app's cache dir; one file per URL.
 */
public class XtomImageCache {
	private static XtomImageCache instance;
	private final String dir;

	private XtomImageCache(String dir) {
		this.dir = dir;
	}

	public static synchronized XtomImageCache getInstance(Context context) {
		String dir = XtomFileUtil.getCacheDir(context) + "/images_cache/";
		if (instance == null || !instance.dir.equals(dir))
			instance = new XtomImageCache(dir);
		return instance;
	}

	/** Path of the local copy of url (the file exists once it was downloaded). */
	public String getPathAtLoacal(String url) {
		String name;
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			name = String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			name = Integer.toHexString(url.hashCode());
		}
		String last = url.substring(url.lastIndexOf('/') + 1);
		int dot = last.lastIndexOf('.');
		if (dot >= 0 && last.length() - dot <= 5 && last.substring(dot + 1).matches("[A-Za-z0-9]+"))
			name += last.substring(dot);
		return dir + name;
	}
}
