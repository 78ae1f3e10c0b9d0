package jp.co.CAReward_Media;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the reward-ad SDK's common calls (the real SDK and its server are not available
 * here). A uuid entry is { id, dec, uuid, date }: dec is "appKey,uuid", id is dec in base64.
 * A new uuid is random; the HTTP uuid, which the SDK's server would hand out, is derived from the
 * user's ids; the stored one is read from the preferences where the SDK keeps it.
 */
public class CARMCommon {
	private static final String PREFS = "CARMCommon";

	public String getHttpDate(int timeout) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date());
	}

	/** Fetches the url within the timeout: the body, or the failure's text. */
	public String getHttpResult(String url, int timeout) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				return body.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return e.toString();
		}
	}

	public String[] getUuid(String appKey, int timeout) {
		return entry(appKey, UUID.randomUUID().toString(), getHttpDate(timeout));
	}

	public String[] getUuidHttp(String ownerId, String userId, String platformId, String appKey, int timeout) {
		String name = ownerId + "/" + userId + "/" + platformId + "/" + appKey;
		return entry(appKey, UUID.nameUUIDFromBytes(name.getBytes()).toString(), getHttpDate(timeout));
	}

	/** The uuid stored on the device for the app key, or null when there is none. */
	public String[] getUuidSpf(Context context, String appKey) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uuid = prefs.getString(appKey + ".uuid", null);
		return uuid == null ? null : entry(appKey, uuid, prefs.getString(appKey + ".date", null));
	}

	private String[] entry(String appKey, String uuid, String date) {
		String dec = appKey + "," + uuid;
		return new String[] { Base64.encodeToString(dec.getBytes(), Base64.NO_WRAP), dec, uuid, date };
	}
}
