/*
 * Static helpers for the cache layer: SharedPreferences reads and writes, small file I/O,
 * permission and network checks, an HTTP POST of an upload packet, and device identity. Most
 * getters read a SharedPreferences key first and only compute or look up the value when it is
 * empty, writing the result back. The device UID, stored as "uid|actTime", is kept in three places
 * at once: preferences, the cache file and the data file under the dataeye directory.
 * loadUidAndActTime reads these back in that order, building and saving a new UID when none is
 * found.
 */
package com.dataeye.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dataeye.model.DeviceRecord;
import com.dataeye.model.UploadPacket;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Internal utility class.
 */
public class AgentUtils {

	public static int currentTimeSeconds() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static String getStringPref(Context context, String name) {
		return PreferenceUtil.getString(context, name, "");
	}

	/**
	 * Returns only the first line of the file, or null when the file cannot be opened or read; any
	 * error is logged rather than thrown.
	 */
	private static String readFirstLine(String path) {
		BufferedReader r = null;
		String uid = null;
		try {
			r = new BufferedReader(new FileReader(path));
			uid = r.readLine();
			Logger.logError("[DCAgent.readFrom],read uid success:" + path);
		} catch (Exception e) {
			Logger.logError("[DCAgent.readFrom],error:" + e.getMessage());
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (IOException e) {
					Logger.logError("[DCAgent.readFrom],error:" + e.getMessage());
				}
			}
		}
		return uid;
	}

	/**
	 * Null or empty input becomes "", and longer input is cut to its first size characters, so
	 * truncate("abcdef", 4) gives "abcd".
	 */
	public static String truncate(String s, int size) {
		if (TextUtils.isEmpty(s)) {
			s = "";
		} else if (s.length() >= size) {
			s = s.substring(0, size);
		}
		return s;
	}

	public static void saveLastUploadTime(Context context, long time) {
		// 把上次的上传时间写入到cache文件中
		PreferenceUtil.putLong(context, "DC_LAST_UPLOAD_TIME", time);

	}

	public static void saveAppIdAndChannel(Context context, String appId, String channel) {
		PreferenceUtil.putString(context, "DC_APPID", appId);
		PreferenceUtil.putString(context, "DC_CHANNEL", channel);
	}

	/**
	 * Overwrites the file with uid, because FileWriter is opened without append mode; failures are
	 * logged and swallowed.
	 */
	private static void writeFile(String path, String uid) {

		FileWriter w = null;
		try {
			w = new FileWriter(path);
			w.append(uid);
			w.flush();
			Logger.logInfo("[DCAgent.write],success:" + path);
		} catch (Exception e) {
			Logger.logError("[DCAgent.write],error:" + path + "," + e.getMessage());
		} finally {
			if (w != null) {
				try {
					w.close();
				} catch (IOException e) {
					Logger.logError("[DCAgent.write close],error:" + path + "," + e.getMessage());
				}
			}
		}
	}

	/**
	 * Stops at the first permission that is not granted and returns false; an empty list returns
	 * true.
	 */
	public static boolean checkPermissions(Context context, String... permissions) {
		PackageManager pm = context.getPackageManager();
		for (int i = 0; i < permissions.length; i++) {
			if (pm.checkPermission(permissions[i], context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
				Logger.logError("[DCAgent.checkPermission error]: " + permissions[i] + " miss!");
				return false;
			} else {
				Logger.logInfo("[DCAgent.checkPermission]: " + permissions[i] + " ok!");
			}
		}
		return true;
	}

	/**
	 * The connect timeout is 10 s and the socket timeout 5 s, with retries decided by
	 * retryHandler. Only HTTP 200 yields true; other statuses give false, and network errors
	 * propagate as IOException.
	 */
	public static boolean postBinary(String serviceUrl, UploadPacket data) throws IOException {
		boolean ret = false;
		HttpParams httpParams = new BasicHttpParams();
		int timeoutConnection = 10 * 1000;
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		int timeoutSocket = 5 * 1000;
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		// 设置重试
		((DefaultHttpClient) httpClient).setHttpRequestRetryHandler(retryHandler);
		HttpPost httpPost = new HttpPost(serviceUrl);
		httpPost.setHeader("Content-Type", "dataeye-binary-data");
		httpPost.setEntity(new ByteArrayEntity(data.toBytes()));
		HttpResponse httpResponse = httpClient.execute(httpPost);
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = httpResponse.getEntity();
			String json = EntityUtils.toString(entity);
			ret = true;
		}
		return ret;
	}

	/**
	 * 获取设备UID和激活时间,如果都为空按照缓存-文件-生成的顺序获取, 如果生成UID需要同步到缓存和文件中
	 */
	public static String[] loadUidAndActTime(Context context) {
		// The stored value is "uid|actTime". Splitting "abc|0" gives ["abc", "0"], and a freshly
		// built UID is always saved with actTime "0".
		String uid = PreferenceUtil.getString(context, "DC_UID_ActTime", null);
		if (TextUtils.isEmpty(uid)) {
			uid = readStoredUid();
			if (TextUtils.isEmpty(uid)) {
				// 文件不存在或者文件为空,尝试重新生成UID
				String u = buildDeviceUid(context);
				uid = u + "|0";
				saveUidWithValue(context, u, "0");
			} else {
				// 如果文件中读取到uid,更新到SharedPreferences
				PreferenceUtil.putString(context, "DC_UID_ActTime", uid);
			}
		} else {
			// 如果UID不为空,同步到文件中.
			saveUidActTime(context, uid);
		}
		
		return uid.split("\\|");
	}

	/**
	 * The cache file is tried first and the data file only when the cache file gives an empty or
	 * null line.
	 */
	private static String readStoredUid() {
		String uid = readFirstLine(CacheManager.cacheFilePath);
		if (TextUtils.isEmpty(uid)) {
			uid = readFirstLine(CacheManager.dataFilePath);
		}
		return uid;
	}

	public static String getAppVersion(Context context) {
		// "1.0" is returned only when the package lookup fails.
		String result = "1.0";
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			result = info.versionName;
		} catch (NameNotFoundException e) {
			Logger.logError("[DCAgent.getAppVersion],error:" + e.getMessage());
		}
		return result;
	}

	private static String md5(String inStr) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(inStr.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		byte[] byteArray = md5.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		// Each byte becomes two hex digits, a single digit getting a leading zero, so the 16-byte
		// digest yields a 32-character string; any failure above returns null instead.
		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		return md5StrBuff.toString();
	}

	/**
	 * Writes the already joined "uid|actTime" string to preferences, the cache file and, once the
	 * directory exists, the data file.
	 */
	private static void saveUidActTime(Context context, String uid) {
		PreferenceUtil.putString(context, "DC_UID_ActTime", uid);
		writeFile(CacheManager.cacheFilePath, uid);
		File dir = new File(CacheManager.dataeyeDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (dir.isDirectory()) {
			writeFile(CacheManager.dataFilePath, uid);
		} else {
			Logger.logInfo("[DCAgent.writeUid] path is not dir:" + CacheManager.dataeyeDir);
		}
	}

	/**
	 * Joins uid and actTime with '|' before storing, so saveUidWithValue(ctx, "abc", "0") stores
	 * "abc|0" in all three places.
	 */
	public static void saveUidWithValue(Context context, String uid, String actTime) {
		uid = uid + "|" + actTime;
		PreferenceUtil.putString(context, "DC_UID_ActTime", uid);
		writeFile(CacheManager.cacheFilePath, uid);
		File dir = new File(CacheManager.dataeyeDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (dir.isDirectory()) {
			writeFile(CacheManager.dataFilePath, uid);
		} else {
			Logger.logInfo("[DCAgent.writeUid] path is not dir:" + CacheManager.dataeyeDir);
		}

	}

	public static String getChannel(Context context) {
		// Preferences are checked before the manifest meta-data, and a RuntimeException is thrown
		// when neither has a channel; the result is always written back to preferences.
		String channel = null;
		if (TextUtils.isEmpty(channel)) {
			channel = PreferenceUtil.getString(context, "DC_CHANNEL", null);
			if (TextUtils.isEmpty(channel)) {
				channel = readMetaData(context, "DC_CHANNEL");
				if (TextUtils.isEmpty(channel)) {
					throw new RuntimeException("channel not inited ");
				}
			}
		}
		PreferenceUtil.putString(context, "DC_CHANNEL", channel);
		return channel;
	}

	/**
	 * Any exception, including a missing meta-data bundle, is swallowed and yields null.
	 */
	private static String readMetaData(Context context, String key) {
		String value = null;
		try {
			value = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
		} catch (Exception e) {
		}
		return value;
	}

	public static String getAppId(Context context) {
		// Uses the same lookup order as getChannel: preferences first, then manifest meta-data,
		// throwing if both are empty and always re-saving the value.
		String appId = null;
		if (TextUtils.isEmpty(appId)) {
			appId = PreferenceUtil.getString(context, "DC_APPID", null);
			if (TextUtils.isEmpty(appId)) {
				appId = readMetaData(context, "DC_APPID");
				if (TextUtils.isEmpty(appId)) {
					throw new RuntimeException("appid not inited ");
				}
			}
		}
		PreferenceUtil.putString(context, "DC_APPID", appId);
		return appId;
	}

	public static String getResolution(Context context) {
		// getStringPref defaults to "", so an absent key counts as empty and triggers a fresh read
		// that is then cached.
		String resolution = getStringPref(context, "DC_RESOLUTION");
		if (TextUtils.isEmpty(resolution)) {
			resolution = DeviceRecord.readResolution(context);
			PreferenceUtil.putString(context, "DC_RESOLUTION", resolution);
		}
		return resolution;
	}

	public static String getOperSystem(Context context) {
		String os = getStringPref(context, "DC_OPERSYSTEM");
		if (TextUtils.isEmpty(os)) {
			os = DeviceRecord.readOperSystem();
			PreferenceUtil.putString(context, "DC_OPERSYSTEM", os);
		}
		return os;
	}

	public static String getBrand(Context context) {
		String brand = getStringPref(context, "DC_BRAND");
		if (TextUtils.isEmpty(brand)) {
			// Stored as brand and model joined by '|', for example "Acme|X1".
			brand = Build.BRAND + "|" + Build.MODEL;
			PreferenceUtil.putString(context, "DC_BRAND", brand);
		}
		return brand;
	}

	public static long getLastUploadTime(Context context) {
		long lastUploadTime = PreferenceUtil.getLong(context, "DC_LAST_UPLOAD_TIME", 0L);
		// The first call finds no stored value and seeds it with the current time, so the first
		// interval check measures from that moment.
		if (lastUploadTime == 0) {
			lastUploadTime = System.currentTimeMillis();
			saveLastUploadTime(context, lastUploadTime);
		}
		return lastUploadTime;
	}

	public static void markUploadTime(Context context) {
		if (context != null) {
			saveLastUploadTime(context, System.currentTimeMillis());
		}
	}

	/**
	 * A null context skips the network check and allows upload, as long as CacheManager reports
	 * data to sync.
	 */
	public static boolean canUpload(Context context) {
		if (CacheManager.isEmptyDcSync())
			return false;
		if (context == null)
			return true;
		return isNetworkConnected(context);
	}

	public static boolean isNetworkConnected(Context context) {
		boolean connected = false;
		ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnMgr == null)
			return connected;
		// Any network reported as CONNECTED is enough; a missing ConnectivityManager or network
		// list gives false.
		NetworkInfo[] mNetworkInfoArr = mConnMgr.getAllNetworkInfo();
		if (mNetworkInfoArr != null) {
			for (int i = 0; i < mNetworkInfoArr.length; i++) {
				if (mNetworkInfoArr[i].getState() == NetworkInfo.State.CONNECTED) {
					connected = true;
					break;
				}
			}
		}
		return connected;
	}

	public static String getExternalStorageDir(Context context) {
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * 由 0+androidId+1+btmac+2+系统型号+3+"btmac" 组成的字符串做两次MD5生成UID
	 */
	private static String buildDeviceUid(Context context) {
		String androidId = DeviceRecord.getAndroidId(context);
		String btmac = DeviceRecord.getBtMac(context);
		String sysCode = Build.BRAND + Build.BOARD + Build.CPU_ABI + Build.CPU_ABI2 + Build.MANUFACTURER;

		StringBuilder fingerprint = new StringBuilder();
		fingerprint.append("0").append(androidId).append("1").append(btmac).append("2").append(sysCode).append("3")
				.append("btmac");

		// Hashes the fingerprint, appends the fingerprint itself to that hex digest, then hashes
		// again, which yields a 32-character hex UID.
		return md5(md5(fingerprint.toString()) + fingerprint.toString());
	}

	/**
	 * A single shared handler used by every client built in postBinary.
	 */
	static HttpRequestRetryHandler retryHandler = new RetryHandler();

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
			'E', 'F' };
}
