package com.jallabex.youframe.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The app's own helpers: preferences, files, downloads, bitmaps and strings.
 */
public class YouFrameUtils {

	public static final int sdkVersion = Build.VERSION.SDK_INT;

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** Returns 0 when the text is not a whole number. */
	public static int getSafeInteger(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Returns 0 when the text is not a whole number. */
	public static long getSafeLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// shared preferences: a missing context gives the default
	public static int getSharedPreferencesIntValue(Context ctx, String file, String key, int def) {
		return ctx == null ? def : ctx.getSharedPreferences(file, 0).getInt(key, def);
	}

	public static String getSharedPreferencesStringValue(Context ctx, String file, String key, String def) {
		return ctx == null ? def : ctx.getSharedPreferences(file, 0).getString(key, def);
	}

	public static boolean getSharedPreferencesBooleanValue(Context ctx, String file, String key, boolean def) {
		return ctx == null ? def : ctx.getSharedPreferences(file, 0).getBoolean(key, def);
	}

	public static void setSharedPreferencesIntValue(Context ctx, String file, String key, int value) {
		ctx.getSharedPreferences(file, 0).edit().putInt(key, value).apply();
	}

	public static void setSharedPreferencesStringValue(Context ctx, String file, String key, String value) {
		ctx.getSharedPreferences(file, 0).edit().putString(key, value).apply();
	}

	public static void setSharedPreferencesBooleanValue(Context ctx, String file, String key, boolean value) {
		ctx.getSharedPreferences(file, 0).edit().putBoolean(key, value).apply();
	}

	// files
	public static boolean FileExists(String path) {
		return !isEmpty(path) && new File(path).exists();
	}

	public static boolean isDirectory(String path) {
		return !isEmpty(path) && new File(path).isDirectory();
	}

	public static boolean removeFile(String path) {
		return !isEmpty(path) && new File(path).delete();
	}

	/** The last path segment of a path or URL, without any query or fragment. */
	public static String getFilenameFromPath(String path) {
		if (isEmpty(path))
			return path;
		int end = path.length();
		int q = path.indexOf('?');
		if (q != -1)
			end = q;
		int h = path.indexOf('#');
		if (h != -1 && h < end)
			end = h;
		String name = path.substring(0, end);
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/** The extension of the file name, without its dot; "" when it has none. */
	public static String getFileExtFromPath(String path) {
		String name = getFilenameFromPath(path);
		if (name == null)
			return null;
		int dot = name.lastIndexOf('.');
		return dot == -1 ? "" : name.substring(dot + 1);
	}

	public static String getFilenameNoExt(String path) {
		String name = getFilenameFromPath(path);
		if (name == null)
			return null;
		int dot = name.lastIndexOf('.');
		return dot <= 0 ? name : name.substring(0, dot);
	}

	// downloads
	/** Saves the URL's body to the file; false on any failure. */
	public static boolean downloadFile(String url, String path) {
		try {
			InputStream is = new URL(url).openStream();
			try {
				File f = new File(path);
				if (f.getParentFile() != null)
					f.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(f);
				try {
					copy(is, os);
				} finally {
					os.close();
				}
			} finally {
				is.close();
			}
			return true;
		} catch (Exception e) {
			DebugLog.elog("downloadFile() " + e.toString());
			return false;
		}
	}

	/** The URL's body as UTF-8 text, or null on failure. */
	public static String downloadString(String url) {
		try {
			InputStream is = new URL(url).openStream();
			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				copy(is, os);
				return os.toString("UTF-8");
			} finally {
				is.close();
			}
		} catch (Exception e) {
			DebugLog.elog("downloadString() " + e.toString());
			return null;
		}
	}

	private static void copy(InputStream is, OutputStream os) throws java.io.IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) != -1)
			os.write(buf, 0, n);
	}

	// bitmaps
	/** Null for an empty path or an unreadable file; bApplyExif turns it upright by its EXIF tag. */
	public static Bitmap loadBitmap(String path, boolean bApplyExif) {
		if (!FileExists(path))
			return null;
		return loadSafeBitmap(path, 1, bApplyExif ? getExifOrientation(path) : 0);
	}

	/** Decodes at 1/scale size and turns the result by orientation degrees. */
	public static Bitmap loadSafeBitmap(String path, int scale, int orientation) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = Math.max(1, scale);
			Bitmap bmp = BitmapFactory.decodeFile(path, opts);
			if (bmp == null || orientation == 0)
				return bmp;
			Matrix m = new Matrix();
			m.postRotate(orientation);
			return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		} catch (Throwable e) {
			DebugLog.elog("loadSafeBitmap() " + e.toString());
			return null;
		}
	}

	/** The EXIF rotation in degrees: 0, 90, 180 or 270. */
	public static int getExifOrientation(String path) {
		try {
			int tag = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (tag) {
			case ExifInterface.ORIENTATION_ROTATE_90:	return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:	return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:	return 270;
			}
		} catch (Exception e) {
			DebugLog.elog("getExifOrientation() " + e.toString());
		}
		return 0;
	}

	/** The largest power of two that keeps the turned image at least reqW x reqH. */
	public static int getImageSampleSize(String path, int reqW, int reqH, int orientation) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int w = opts.outWidth, h = opts.outHeight;
		if (orientation == 90 || orientation == 270) {
			w = opts.outHeight;
			h = opts.outWidth;
		}
		int scale = 1;
		while (w / (scale * 2) >= reqW && h / (scale * 2) >= reqH)
			scale *= 2;
		return scale;
	}

	/**
	 * Fills the drawable's shape (its alpha) with the colour and saves it as a PNG at target,
	 * making the parent folders.
	 */
	public static void makeMaskedImage(Context context, int nResId, int color, String target) {
		Bitmap mask = BitmapFactory.decodeResource(context.getResources(), nResId);
		if (mask == null)
			return;
		int w = mask.getWidth(), h = mask.getHeight();
		int[] px = new int[w * h];
		mask.getPixels(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++)
			px[i] = Color.argb(Color.alpha(px[i]) * Color.alpha(color) / 255,
					Color.red(color), Color.green(color), Color.blue(color));
		Bitmap out = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
		try {
			File f = new File(target);
			f.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(f);
			try {
				out.compress(Bitmap.CompressFormat.PNG, 100, os);
			} finally {
				os.close();
			}
		} catch (Exception e) {
			DebugLog.elog("makeMaskedImage() " + e.toString());
		}
	}

	/** "#RRGGBB", "#AARRGGBB" or the same without '#'; 0 when it is not a colour. */
	public static int parseColor(String value) {
		if (isEmpty(value))
			return 0;
		try {
			return Color.parseColor(value.startsWith("#") ? value : "#" + value);
		} catch (Exception e) {
			return 0;
		}
	}

	public static float pixelsToSp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Lets go of every drawable in the tree and empties its groups, so the root can be filled
	 * again. Bitmaps are not recycled: resource bitmaps are shared with later loads.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;
		root.setBackgroundDrawable(null);
		if (root instanceof ImageView)
			((ImageView) root).setImageDrawable(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++)
				recursiveRecycle(group.getChildAt(i));
			if (!(group instanceof AdapterView))
				group.removeAllViews();
		}
	}

	/**
	 * Breaks the text with newlines so that no line is wider than width; lines break at spaces
	 * unless bCharWrap, and a word wider than a line is cut.
	 */
	public static String getJustifiedText(Paint paint, String text, int width, boolean bCharWrap) {
		if (isEmpty(text) || width <= 0)
			return text;
		StringBuilder out = new StringBuilder();
		String[] paragraphs = text.split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++) {
			if (p > 0)
				out.append('\n');
			String rest = paragraphs[p];
			while (paint.measureText(rest) > width) {
				int n = paint.breakText(rest, true, width, null);
				int cut = bCharWrap ? -1 : rest.lastIndexOf(' ', n);
				if (cut > 0) {
					out.append(rest, 0, cut).append('\n');
					rest = rest.substring(cut + 1);
				} else {
					n = Math.max(1, n);
					out.append(rest, 0, n).append('\n');
					rest = rest.substring(n);
				}
			}
			out.append(rest);
		}
		return out.toString();
	}

	/** 1 or 3 for landscape, 2 or 4 for portrait; 3 and 4 are the turned-over ones. */
	public static int getRealRotation(int displayRotation, Configuration config) {
		boolean bTurned = displayRotation == Surface.ROTATION_180 || displayRotation == Surface.ROTATION_270;
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
			return bTurned ? 3 : 1;
		return bTurned ? 4 : 2;
	}

	/** Splits each entry at the separator; the pieces keep their order. */
	public static ArrayList<String> split(ArrayList<String> arString, String separator) {
		ArrayList<String> ar = new ArrayList<String>();
		for (String s : arString) {
			for (String piece : s.split(Pattern.quote(separator)))
				ar.add(piece);
		}
		return ar;
	}

	/** The trimmed, non-empty pieces between commas and semicolons. */
	public static List<String> splitCommaSemiColon(String str) {
		List<String> ar = new ArrayList<String>();
		if (isEmpty(str))
			return ar;
		for (String piece : str.split("[,;]")) {
			piece = piece.trim();
			if (piece.length() > 0)
				ar.add(piece);
		}
		return ar;
	}
}
