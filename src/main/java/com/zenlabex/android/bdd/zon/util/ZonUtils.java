/*
 * Gathers helpers used across the app. Static methods cover display-density conversion, rounding
 * bitmap corners, filling message templates from default shared preferences, wrapping ZonCrypto,
 * formatting and parsing dates, pulling fields out of API JSON with fallbacks, choosing user
 * icons, checking whether an intent can be handled, and HTML-to-text conversion. Two instance
 * methods need the Activity given to the constructor, because they resolve content URIs through
 * it.
 */
package com.zenlabex.android.bdd.zon.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zenlabex.android.bdd.contribution.R;
import com.zenlabex.android.bdd.contribution.ZonCrypto;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;

public class ZonUtils {

	/**
	 * Used only by getPathFromUri and copyUriToFile, for managedQuery and the content resolver.
	 */
	private Activity activity;
	
	public ZonUtils(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Scales by the default display's density, e.g. 10 dp at density 2.0 gives 20.0 px.
	 */
	public static float dpToPx(Context context, int dp) {
	    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    display.getMetrics(displayMetrics);
	    return dp * displayMetrics.density;
	}
	
	public static int randomInt(int value) {
		// A new Random on each call; the result lies in 0..value-1, and a non-positive value makes
		// nextInt throw IllegalArgumentException.
		return new Random().nextInt(value);
	}
	
	/**
	 * Returns a new ARGB_8888 bitmap of the same size and leaves the input untouched; a null input
	 * gives null.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, float radius) {
		if (bitmap == null) {
			return null;
		}
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, new Paint(Paint.ANTI_ALIAS_FLAG));
		
		Bitmap roundCornersBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(roundCornersBitmap);
		
		Paint paint = new Paint();
		
		// The mask must be drawn first: SRC_IN keeps source pixels only where the destination
		// already has alpha, so the picture shows only inside the rounded rectangle.
		canvas.drawBitmap(mask, 0, 0, paint);
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), paint);
		
		return roundCornersBitmap;
	}
	
	/**
	 * Replaces every placeholder occurrence with groupId; a missing preference yields an empty
	 * string. The sms and title variants below follow the same pattern with their own keys.
	 */
	public static String getMailBodyTemplate(Context context, String groupId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String mailBodyTemplate = prefs.getString("mail_body", "");
	
		mailBodyTemplate = mailBodyTemplate.replace("__%group_id%__", groupId);
		
		return mailBodyTemplate;
	}
	
	public static String getSmsBodyTemplate(Context context, String groupId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String smsBodyTemplate = prefs.getString("sms_body", "");
	
		smsBodyTemplate = smsBodyTemplate.replace("__%group_id%__", groupId);
		
		return smsBodyTemplate;
	}

	public static String getMailTitleTemplate(Context context, String groupId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String mailTitleTemplate = prefs.getString("mail_title", "");
	
		mailTitleTemplate = mailTitleTemplate.replace("__%group_id%__", groupId);
		
		return mailTitleTemplate;
	}

	/**
	 * Any exception from ZonCrypto yields null; decryptSecondary behaves the same way.
	 */
	public static String encrypt(String plain, Context context) {
		String cipher = null;

		try {
			cipher = ZonCrypto.encrypt(plain, context);
		} catch (Exception e) {
		}
		
		return cipher;
	}
	
	public static String decryptSecondary(String secret, Context context) {
		String plain = null;
		
		try {
			plain = ZonCrypto.decrypt(secret, context);
		} catch (Exception e) {
		}
		
		return plain;
	}
	
	public static String formatDate(Date date) {
		// Uses the same ISO date-time-with-offset pattern that parseDateWithFormats reads, so the
		// two round-trip; null gives null.
		return (date != null ? DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(date) : null);
	}
	
	public static String formatTimeAgo(Date date) {
		if (date == null) {
			return "";
		}
		
		// Adding 59,999 ms rounds elapsed minutes up: 30 s ago gives 89,999 ms, so 1 minute, while
		// 61 s gives 120,999 ms, so 2 minutes. Exactly 0 ms gives 0 minutes.
		long interval = new Date().getTime() - date.getTime() + (59 * 1000) + 999;
		
		// Only a date more than about a minute in the future makes this negative; it is reported
		// as one minute ago.
		if (interval < 0) {
			return "1分前";
		}
		
		long unit = 60 * 1000;
		
		if (interval < 60 * unit) {
			return "" + (interval / unit) + "分前";
		}

		if (interval < 24 * 60 * unit) {
			// For example, 2 h 30 min ago gives about 9,059,999 ms, divided by 3,600,000 that is 2
			// hours.
			return "" + (interval / (60 * unit)) + "時間前";
		}
		
		// From 24 hours on, shows an absolute time in the default time zone.
		return new SimpleDateFormat("yy/MM/dd HH:mm", Locale.JAPAN).format(date);
	}
	
	public static Date parseDateWithFormats(String date) {
		Date parsed = null;
		// Despite the plural name, only one pattern is tried. Null, empty or unparsable input
		// returns null, with the parse error printed.
		String[] patterns = { DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.getPattern() };
		if (date != null && date.length() > 0) {
			try {
				parsed = DateUtils.parseDate(date, patterns);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return parsed;
	}
	
	public static Date parseDateTime(String datetime) {
		// A new formatter per call, since SimpleDateFormat keeps mutable state; the default time
		// zone applies. Null, empty or unparsable input returns null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
		Date parsed = null;
		if (datetime != null && datetime.length() > 0) {
			try {
				parsed = sdf.parse(datetime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return parsed;
	}
	
	/**
	 * Reads data.apiKey. A missing key or data object prints the JSONException and returns null;
	 * json itself must not be null.
	 */
	public static String getApiKey(JSONObject json) {
		String apiKey = null;
		try {
			apiKey = json.getJSONObject("data").getString("apiKey");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return apiKey;
	}
	
	public static int getAutoTarCheckInterval(JSONObject json) {
		// Falls back to 86,400 (24*60*60) when data or the integer field is missing or not an int.
		int autoTarCheckInterval = 24 * 60 * 60;
		try {
			autoTarCheckInterval = json.getJSONObject("data").getInt("auto_tar_check_interval");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return autoTarCheckInterval;
	}
	
	public static int getAutoUpdateInterval(JSONObject json) {
		// Falls back to 300 (60*5) under the same conditions.
		int autoUpdateInterval = 60 * 5;
		try {
			autoUpdateInterval = json.getJSONObject("data").getInt("auto_update_interval");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return autoUpdateInterval;
	}
	
	/**
	 * This and the two getters below read a string from data and return null when it is missing.
	 */
	public static String getMailTitle(JSONObject json) {
		String mailTitle = null;
		try {
			mailTitle = json.getJSONObject("data").getString("mail_title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mailTitle;
	}
	
	public static String getMailContext(JSONObject json) {
		String mailContext = null;
		try {
			mailContext = json.getJSONObject("data").getString("mail_context");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mailContext;
	}
	
	public static String getSmsContext(JSONObject json) {
		String smsContext = null;
		try {
			smsContext = json.getJSONObject("data").getString("sms_context");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return smsContext;
	}
	
	/**
	 * "1" picks the male icon and "2" the female one; null or any other value picks the default.
	 */
	public static int getUserIconResId(String gender) {
		int userIconResId;
		if (gender != null) {
			if (gender.equals("1")) {
				userIconResId = R.drawable.ic_user_male;
			}
			else if (gender.equals("2")) {
				userIconResId = R.drawable.ic_user_female;
			}
			else {
				userIconResId = R.drawable.ic_user_default;
			}
		}
		else {
			userIconResId = R.drawable.ic_user_default;
		}
		return userIconResId;
	}
	
	public static boolean isPhoneAvailable(Context context) {
		PackageManager pm = context.getPackageManager();
		Uri uri = Uri.parse("tel:");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		// True when at least one installed activity resolves an ACTION_VIEW intent for the tel:
		// scheme; isLineInstalled does the same for line:.
		List<ResolveInfo> list = pm.queryIntentActivities(i, 0);
		return (list.size() > 0);
	}
	
	public static boolean isLineInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		Uri uri = Uri.parse("line:");
		Intent i = new Intent(Intent.ACTION_VIEW, uri); 
		List<ResolveInfo> list = pm.queryIntentActivities(i, 0);
		return (list.size() > 0);
	}
	
	public static String htmlToText(String htmlString) {
		if (htmlString == null) {
			return null;
		}
		// Newlines, '<' and spaces are swapped for random UUID-delimited tokens before
		// Html.fromHtml. Because every '<' is hidden, no tags are parsed; mainly entities get
		// decoded. The newlines and space runs that fromHtml would collapse survive, and the
		// tokens are then swapped back. Tokens hold only '#', hex digits and '-', so they are safe
		// as regex patterns.
		String lessThanSign = "###" + UUID.randomUUID().toString() + "###";
		String ltlt = "###" + UUID.randomUUID().toString() + "###";
		String spaceSign = "###" + UUID.randomUUID().toString() + "###";
		return Html.fromHtml(htmlString.replaceAll("\n", lessThanSign).replaceAll("<", ltlt).replaceAll(" ", spaceSign)).toString().replaceAll(lessThanSign, "\n").replaceAll(ltlt, "<").replaceAll(spaceSign, " ");
	}
	
	public String getPathFromUri(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery hands the cursor to the Activity to manage, so it is not closed here. A
		// null cursor or an empty result gives null; a missing DATA column makes
		// getColumnIndexOrThrow throw.
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null); 
		if (cursor == null) {
			return null;
		}
		int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
		if (!cursor.moveToFirst()) {
			return null;
		}
		return cursor.getString(columnIndex);
	}
	
	public String copyUriToFile(String zonInternalTempFilesDirPath, Uri src) {
		String dst = null;
		InputStream is = null;
		FileOutputStream fos = null;
		File fd;

		// A URI without an authority is returned as null with nothing copied.
		if (src.getAuthority() == null) {
			return dst;
		}
		try {
			is = activity.getContentResolver().openInputStream(src);

			fd = new File(zonInternalTempFilesDirPath);
			if (!fd.exists()) {
				// mkdir creates only the last directory level, so the parent path must already
				// exist.
				fd.mkdir();
			}
			// The name comes from the URI's hash with its sign dropped, e.g. -12345 becomes
			// "12345.jpg". The same URI always maps to the same file, and the old copy is deleted
			// first.
			String dstPath = zonInternalTempFilesDirPath + File.separator + (src.hashCode() > 0 ? src.hashCode() : -src.hashCode()) + ".jpg";
			
			File dstFile =  new File(dstPath);
			if (dstFile.exists()) {
				dstFile.delete();
			}
			
			fos = new FileOutputStream(dstFile);

			// Copies in 102,400-byte chunks until read returns -1, writing only the bytes actually
			// read.
			int bufferSize = 1024 * 100;
			int bytesRead = bufferSize;
			byte[] buffer = new byte[bufferSize];
			while (true) {
				if ((bytesRead = is.read(buffer)) == -1) {
					break;
				}
				fos.write(buffer, 0, bytesRead);
			}

			// only set once the whole copy has succeeded
			dst = dstFile.getAbsolutePath();
		} catch (FileNotFoundException e) {
			// On any failure dst stays null, though a partly written file may remain on disk.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The output stream is closed before the input stream.
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return dst;
	}
	
	/** Closes the stream if there is one; a failure to close is only printed. */
	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static int getExifRotation(String path) {
		// Returns 90, 180 or 270 for the matching orientation tags and 0 for any other value,
		// including undefined. -1 is left only when reading the file throws IOException.
		int degree = -1;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			default:
				degree = 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
}
