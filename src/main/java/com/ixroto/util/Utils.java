/*
 * Static helpers used across the app. HTTP calls to the configured server share one cookie store
 * and return the reply body as text or null. Login replies are parsed into preferences, the device
 * content provider and the in-memory deviceList. The remaining methods cover files under external
 * storage (server override file, picture and recording folders, thumbnails, APK download) and
 * small network or phone queries. Network methods block, so callers must not run them on the UI
 * thread.
 */
package com.ixroto.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.ixroto.appllication.MainApplication;
import com.ixroto.domain.VersionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 公用方法：与服务器通讯、本地设备表、文件与网络。
 */
public class Utils {

	/**
	 * Tag passed to MyLog for every error logged here.
	 */
	private static final String TAG = "Utils";

	/** 设备表的地址，由 DBProvider 提供 */
	private static final Uri DEVICE_URI = Uri.parse("content://com.ixroto.database.DBProvider/deviceinfo");

	/** 登录返回的设备列表，每个设备是一组 键-值 */
	public static List<Map<String, String>> deviceList = new ArrayList<Map<String, String>>();

	/** 是否已登录 */
	public static boolean isLogin = false;

	/**
	 * One store for the whole process, so cookies from a login reply are sent back on later server
	 * requests.
	 */
	private static final CookieManager cookieManager = new CookieManager();

	// ******************** 服务器 ********************

	/** SD 卡上 server.txt 的第一行就是用户指定的服务器(主机[:端口])，没有时返回 null */
	public static String getUserDefineServer() {
		String sdPath = getSDCardPath();
		if (sdPath == null) {
			return null;
		}
		File file = new File(sdPath + BaseConst.USER_SERVER_FILE_NAME);
		if (!file.exists()) {
			return null;
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line = reader.readLine();
			reader.close();
			if (line == null || line.trim().length() == 0) {
				return null;
			}
			return line.trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 系统语言不是中文时用国外服务器 */
	public static boolean isForeignServer() {
		// Any default language other than "zh" counts as foreign, including regional forms that
		// still report "zh".
		return !"zh".equals(Locale.getDefault().getLanguage());
	}

	/**
	 * The config is reloaded on each call, so a changed server address takes effect on the next
	 * request. path must begin with "/" or a query, since it is joined directly after the host.
	 */
	private static String serverUrl(Context context, String path) {
		ConfigEntity configEntity = ConfigHelper.getConfigHelper().LoadConfig(context);
		return "http://" + configEntity.ip + path;
	}

	/** 以表单 POST 发送参数，返回服务器的回复，失败时返回 null */
	public static String sendPostResquest(Context context, String path, Map<String, String> params, String encode) {
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), encode)).append('=')
							.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), encode));
				}
			}
			HttpURLConnection conn = open(context, path);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
			OutputStream out = conn.getOutputStream();
			// The body is written before read() asks for the response code, which is what sends
			// the request.
			out.write(body.toString().getBytes(encode));
			out.close();
			return read(conn, encode);
		} catch (Exception e) {
			MyLog.e(TAG, "sendPostResquest " + path + " : " + e);
			return null;
		}
	}

	/** GET 请求，路径里带参数，失败时返回 null */
	public static String sendGetResquest(Context context, String path) {
		try {
			HttpURLConnection conn = open(context, path);
			conn.setRequestMethod("GET");
			return read(conn, "UTF-8");
		} catch (Exception e) {
			MyLog.e(TAG, "sendGetResquest " + path + " : " + e);
			return null;
		}
	}

	public static String httpSendGetResquest(Context context, String path) {
		return sendGetResquest(context, path);
	}

	/** 把 body 直接 POST 到给定地址(门铃热点上的设置接口)，失败时返回 null */
	public static String sendWifiPostResquest(String url, String body, String encode) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(encode));
			out.close();
			return read(conn, encode);
		} catch (Exception e) {
			MyLog.e(TAG, "sendWifiPostResquest " + url + " : " + e);
			return null;
		}
	}

	/**
	 * The shared CookieManager is installed as the default handler just before connecting;
	 * HttpURLConnection consults that default for every request.
	 */
	private static HttpURLConnection open(Context context, String path) throws Exception {
		if (CookieHandler.getDefault() != cookieManager) {
			CookieHandler.setDefault(cookieManager);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(context, path)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	private static String read(HttpURLConnection conn, String encode) throws Exception {
		InputStream in = null;
		try {
			int code = conn.getResponseCode();
			in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Stops on -1 (end of stream); the full reply is buffered before decoding, so a
			// multi-byte character split across reads decodes correctly.
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), encode);
		} finally {
			closeQuietly(in);
			conn.disconnect();
		}
	}

	/** 取回复里的 "result"（success / failure），解析不了时返回 null */
	public static String praseJson(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json).getString("result");
		} catch (JSONException e) {
			return null;
		}
	}

	// ******************** 用户与设备 ********************

	/** 保存手机号、密码和昵称；手机号为空时保留原来的 */
	public static void saveUserInfo(Context context, String mobile, String password, String nickName) {
		SharedPreferences.Editor editor = context.getSharedPreferences("MOBILEPASSWORD", Context.MODE_PRIVATE).edit();
		if (!TextUtils.isEmpty(mobile)) {
			editor.putString("MOBILE", mobile);
		}
		editor.putString("PASSWORD", password);
		if (nickName != null) {
			editor.putString("USER_NAME", nickName);
		}
		editor.commit();
	}

	/** 保存登录回复里的用户资料 */
	public static void saveUserData(Context context, String json) {
		try {
			JSONObject user = new JSONObject(json).getJSONObject("user");
			SharedPreferences.Editor editor = context.getSharedPreferences("MOBILEPASSWORD", Context.MODE_PRIVATE).edit();
			editor.putInt("user_id", user.optInt("id", -1));
			editor.putString("name", user.optString("name"));
			editor.putString("city", user.optString("city"));
			editor.putString("email", user.optString("email"));
			if (!TextUtils.isEmpty(user.optString("name"))) {
				editor.putString("USER_NAME", user.optString("name"));
			}
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 把登录回复里的设备存入设备表和 deviceList */
	public static void saveJsonToDB(Context context, String json) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONObject user = new JSONObject(json).getJSONObject("user");
			String userId = user.optString("id");
			JSONArray devices = user.getJSONArray("user_devices");
			for (int i = 0; i < devices.length(); i++) {
				JSONObject device = devices.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = device.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, device.optString(key));
				}
				list.add(map);
				ContentValues values = new ContentValues();
				values.put("device_id", device.optInt("device_id"));
				values.put("device_name", device.optString("device_name"));
				values.put("device_name_other", device.optString("device_name_other"));
				values.put("user_id", userId);
				values.put("device_version", device.optString("device_version"));
				context.getContentResolver().insert(DEVICE_URI, values);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Assigned after the loop, so readers see either the old list or the new one, never a
		// half-filled list.
		deviceList = list;
	}

	/** 清空设备表 */
	public static void delDB(Context context) {
		// Empties both the table and deviceList so the two stay in step.
		context.getContentResolver().delete(DEVICE_URI, null, null);
		deviceList = new ArrayList<Map<String, String>>();
	}

	/** 查询设备表，找到时返回设备号(device_name)，否则 null */
	public static String isBindDevice(Context context, String selection, String[] selectionArgs) {
		// Only the device_name column is requested; when several rows match, only the first is
		// returned.
		Cursor cursor = context.getContentResolver().query(DEVICE_URI, new String[]{"device_name"}, selection, selectionArgs, null);
		String name = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}

	/** 由 AnyChat id 找设备号，找不到时返回 id 本身 */
	public static String getUerNameByAnychatId(int anychatId) {
		// Compares the ID's decimal text with the "device_anychat_id" value, so 1001 matches
		// "1001". With no match, or before login fills the list, the ID itself comes back as text.
		for (Map<String, String> device : deviceList) {
			if (String.valueOf(anychatId).equals(device.get("device_anychat_id"))) {
				return device.get("device_name");
			}
		}
		return String.valueOf(anychatId);
	}

	// ******************** 文件 ********************

	/** SD 卡根目录，以 / 结尾；没有 SD 卡时返回 null */
	public static String getSDCardPath() {
		// The trailing separator lets callers add a file or folder name directly, as
		// getUserDefineServer and deleteOldest do.
		File dir = Environment.getExternalStorageDirectory();
		if (dir == null) {
			return null;
		}
		return dir.getPath() + File.separator;
	}

	/** 在 SD 卡下按顺序建立目录，如 {"RollupPic", "设备号"} */
	public static void createDirIfNotExist(String[] path) {
		String dir = getSDCardPath();
		if (dir == null) {
			return;
		}
		for (String p : path) {
			dir += p + File.separator;
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}

	/**
	 * Overwrites destPath if it exists. Returns false on any error; a partly written destination
	 * file is left in place.
	 */
	public static boolean copyFile(String srcPath, String destPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(destPath);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// Closing here flushes the output before true is returned; the quiet closes in finally
			// then do nothing harmful on already-closed streams.
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			MyLog.e(TAG, "copyFile " + srcPath + " -> " + destPath + " : " + e);
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Close errors are swallowed so cleanup in finally blocks cannot replace the real result or
	 * exception.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Returns false for null, a missing file, or a failed delete.
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.delete();
	}

	/**
	 * Without a separator, lastIndexOf returns -1 and the whole path comes back.
	 */
	public static String getFileNameFromPath(String path) {
		if (path == null) {
			return null;
		}
		return path.substring(path.lastIndexOf(File.separator) + 1);
	}

	/** 按宽高缩小读入图片 */
	public static Bitmap getBitmapThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		if (width > 0 && height > 0) {
			scale = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// Returns null when the file is missing or cannot be decoded as an image.
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** 照片超过 BaseConst.MAX_PHOTOS 张时删除最旧的 */
	public static void checkPhotoNumsAndDeleteIfNeeded(Context context, String userName) {
		deleteOldest(getSDCardPath() + "RollupPic" + File.separator + userName, BaseConst.MAX_PHOTOS);
	}

	/** 录像超过 BaseConst.MAX_VIDEOS 个时删除最旧的 */
	public static void checkVideoNumsAndDeleteIfNeeded(Context context, String userName) {
		deleteOldest(getSDCardPath() + "RollupRec" + File.separator + userName, BaseConst.MAX_VIDEOS);
	}

	/**
	 * Files are sorted oldest-first by modification time, and the first length - max are deleted.
	 * For example, 12 files with max 10 removes the 2 oldest. A missing folder (listFiles returns
	 * null) or a count within the limit does nothing.
	 */
	private static void deleteOldest(String dirPath, int max) {
		File[] files = new File(dirPath).listFiles();
		if (files == null || files.length <= max) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length - max; i++) {
			files[i].delete();
		}
	}

	/** 下载新版安装包到 apk/rollup.apk，成功返回 1，失败返回 0 */
	public static int downApk(VersionInfo versions) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File apk = null;
		try {
			File dir = MainApplication.getInstance().getExternalFilesDir("apk");
			dir.mkdirs();
			// Only a connect timeout is set, so a stalled download can block in read with no time
			// limit.
			conn = (HttpURLConnection) new URL(versions.getUrl()).openConnection();
			conn.setConnectTimeout(10000);
			in = conn.getInputStream();
			apk = new File(dir, "rollup.apk");
			out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return 1;
		} catch (Exception e) {
			MyLog.e(TAG, "downApk : " + e);
			if (out != null) {
				closeQuietly(out);
				apk.delete();
			}
			return 0;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// ******************** 网络与手机 ********************

	public static boolean IsHaveInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 主机能否连通；地址可带 :端口 */
	public static boolean pingNetwork(String ip) {
		try {
			String host = ip.contains(":") ? ip.substring(0, ip.indexOf(':')) : ip;
			return InetAddress.getByName(host).isReachable(3000);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Any exception from the telephony service, such as a missing permission, returns null instead
	 * of propagating.
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	/** 给门铃扫描的 Wi-Fi 信息 */
	public static String getWifiSSIDWithPsw(String ssid, String password, String type, String userName) {
		JSONObject json = new JSONObject();
		try {
			json.put("ssid", ssid);
			json.put("password", password);
			json.put("type", type);
			json.put("user", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** 界面是否从右到左(阿拉伯语等) */
	public static boolean isRightToLeftMode() {
		return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * Eight digits in year, month, day order, using Locale.US so the digits are ASCII on every
	 * device.
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/**
	 * Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits, giving 32
	 * characters. The & 0xff stops negative bytes from being sign-extended, so byte -1 becomes
	 * "ff". Returns null on error; a null input also ends up here as null.
	 */
	public static String Md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
