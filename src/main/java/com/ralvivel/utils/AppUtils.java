/*
 * Static helpers: MD5 hashing, version lookup, a cache directory, photo orientation, bitmap
 * loading, scaling, rotating, saving and rounding, plus small view tasks. The photo helpers chain
 * in order: read the EXIF degree, load a downscaled bitmap with scaleBitmap(path, ...), turn it
 * with rotateBitmap, then write it with saveBitmap under getCacheDir(). getCacheDir relies on
 * MainApplication.getInstance() already returning the application context. None of the methods
 * keep state between calls.
 */
package com.ralvivel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralvivel.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class AppUtils {

	/** MD5，UTF-8 编码，32 位小写十六进制。 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so each byte prints as exactly two
				// digits, e.g. -1 as ff, giving 32 characters for the 16-byte digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so failure is unexpected and is
			// rethrown unchecked rather than returned as null. A null str also ends up here,
			// wrapped.
			throw new IllegalStateException(e);
		}
	}

	public static int getVersion(Context context) {
		try {
			// Returns 0 if the package cannot be found, so callers cannot tell that case from a
			// real code of 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 图片、录音的缓存目录，以 "/" 结尾。 */
	public static String getCacheDir() {
		Context c = MainApplication.getInstance();
		// The external cache is null when shared storage is unavailable, so the internal cache
		// serves as the fallback.
		File dir = c.getExternalCacheDir();
		if (dir == null) {
			dir = c.getCacheDir();
		}
		// The mkdirs result is ignored; it returns false for a directory that already exists,
		// which is fine here.
		dir.mkdirs();
		// The trailing slash lets callers append a file name directly, e.g. getCacheDir() +
		// "a.jpg".
		return dir.getAbsolutePath() + "/";
	}

	/** 读取照片 EXIF 中的旋转角度。 */
	public static int readPictureDegree(String path) {
		try {
			// A missing tag defaults to normal orientation. Flipped or transposed values fall to
			// the default branch and give 0.
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (o) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// An unreadable file counts as unrotated.
			return 0;
		}
	}

	/** 按最大宽高缩小读取图片文件，不放大。 */
	public static Bitmap scaleBitmap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size and no pixels, so a huge image costs no memory yet.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// maxWidth and maxHeight must be positive for this loop to end. 4000x3000 into 1000x1000:
		// 4000/2=2000 gives sample 2, 4000/4=1000 gives 4, then 4000/8=500 and 3000/8=375 stop it,
		// so the image decodes at 1000x750.
		while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		// The power-of-two sample shrinks each side by that factor. An unreadable file decodes to
		// null, which is passed back as null.
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		// The sampled size can still exceed the limits by up to twice, so the Bitmap overload
		// finishes with an exact proportional fit.
		return bmp == null ? null : scaleBitmap(bmp, maxWidth, maxHeight);
	}

	/** 等比缩小到最大宽高之内，不放大。 */
	public static Bitmap scaleBitmap(Bitmap bmp, float maxWidth, float maxHeight) {
		// Uses the tighter side: 2000x1000 into 1000x1000 gives min(0.5, 1.0)=0.5, so the result
		// is 1000x500.
		float scale = Math.min(maxWidth / bmp.getWidth(), maxHeight / bmp.getHeight());
		if (scale >= 1) {
			// Already fits: the same bitmap comes back, not a copy, so a caller must not recycle
			// it as if it were new.
			return bmp;
		}
		// max(1, ...) keeps very thin images at least one pixel wide and tall, since a zero size
		// makes createScaledBitmap throw.
		return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
				Math.max(1, Math.round(bmp.getHeight() * scale)), true);
	}

	public static Bitmap rotateBitmap(int degree, Bitmap bmp) {
		// Zero degrees or a null bitmap returns the input unchanged.
		if (degree == 0 || bmp == null) {
			return bmp;
		}
		Matrix m = new Matrix();
		m.postRotate(degree);
		// Returns a new bitmap and leaves the source as it is; 90 or 270 degrees swaps width and
		// height.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
	}

	public static void saveBitmap(Bitmap bmp, String path) {
		if (bmp == null) {
			return;
		}
		try {
			// Overwrites any file at path. JPEG at quality 90 has no alpha channel, so
			// transparency is lost.
			FileOutputStream out = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 图片按控件宽度等比显示。 */
	public static void setImageFitBitmap(ImageView iv, Bitmap bmp) {
		// getWidth() is 0 before the first layout, in which case the height is left as it is.
		int width = iv.getWidth();
		if (width > 0 && bmp.getWidth() > 0) {
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			// Multiplying before dividing keeps integer precision: a 1080-wide view showing an
			// 800x600 bitmap gets height 1080*600/800=810.
			lp.height = width * bmp.getHeight() / bmp.getWidth();
			iv.setLayoutParams(lp);
		}
		iv.setImageBitmap(bmp);
	}

	public static Bitmap roundBitmap(Bitmap bmp) {
		// The radius is half the shorter side, so a 300x200 bitmap becomes a 200x200 circle.
		return roundBitmap(bmp, Math.min(bmp.getWidth(), bmp.getHeight()) / 2);
	}

	/** 裁成圆形，radius 为半径。 */
	public static Bitmap roundBitmap(Bitmap bmp, int radius) {
		// max(1, ...) keeps a zero radius from creating a 0-size bitmap, which would throw.
		int d = Math.max(1, radius * 2);
		Bitmap out = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The circle is drawn first as a mask; SRC_IN then keeps source pixels only where the
		// circle is opaque.
		canvas.drawCircle(d / 2f, d / 2f, d / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source is stretched to d by d, so a non-square image is distorted rather than
		// cropped.
		Bitmap src = Bitmap.createScaledBitmap(bmp, d, d, true);
		canvas.drawBitmap(src, 0, 0, paint);
		return out;
	}

	public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener l) {
		// This ViewTreeObserver method exists only from API 16 onward.
		v.getViewTreeObserver().removeOnGlobalLayoutListener(l);
	}

	public static void hideKeyboard(Activity activity, View v) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view only supplies the window token; it does not need to hold focus.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** ListView 放在 ScrollView 中时，按所有子项的高度设定其高度。 */
	public static void setListViewHeightBasedOnChildren(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		// Without an adapter the height is left unchanged.
		if (adapter == null) {
			return;
		}
		int total = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Builds a fresh view for every item with no recycling, so each call inflates one view
			// per row.
			View item = adapter.getView(i, null, lv);
			// measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural size with
			// no width limit.
			item.measure(0, 0);
			total += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams lp = lv.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 50 with divider height 2 give 150+2*2=154.
		lp.height = total + lv.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		lv.setLayoutParams(lp);
	}
}
