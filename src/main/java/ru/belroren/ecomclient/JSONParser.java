/*
 * Sends a signed, form-encoded POST and parses the reply as JSON. getJSONFromUrl passes each
 * field, fixed ones first and then the bundle entries, through addParam. addParam appends to two
 * builders in step: the encoded form body and the raw value string. The raw string plus the
 * password is hashed into the last form field, sign. Any failure on the way yields null rather
 * than an exception.
 */
package ru.belroren.ecomclient;

import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Signed JSON request to the server, as TableDownloader signs its table requests.
 */
public class JSONParser {
	private static final String TAG = "JSONParser";

	public JSONParser() {
	}

	/**
	 * POSTs imei, login, name=agent, version and every entry of params (in the bundle's order),
	 * then sign = md5 of those values in the order posted followed by the password. Returns the
	 * reply, or null when the request or the parsing fails.
	 */
	public JSONObject getJSONFromUrl(String url, Bundle params) {
		HttpURLConnection connection = null;
		try {
			// form gets URL-encoded name=value pairs; values gets the raw values joined with no
			// separator, in the same order, as the md5 input.
			StringBuilder form = new StringBuilder();
			StringBuilder values = new StringBuilder();
			addParam(form, values, "imei", EcommApplication.getInstance().getUniqueId());
			addParam(form, values, "login", EcommApplication.LOGIN);
			addParam(form, values, "name", "agent");
			addParam(form, values, "version", EcommApplication.getInstance().getVersion());
			if (params != null) {
				// Both builders see the keys in the same iteration, so the signature matches the
				// body whatever order keySet returns.
				for (String key : params.keySet()) {
					// String.valueOf turns non-string extras into their text and a null value into
					// "null", which is both posted and signed.
					addParam(form, values, key, String.valueOf(params.get(key)));
				}
			}
			// The password goes only into the signed string; it is never posted.
			values.append(EcommApplication.PASSWORD);
			form.append("&sign=").append(TableDownloader.md5(values.toString()));
			// The body is encoded before connecting so its exact byte length is known for
			// setFixedLengthStreamingMode.
			byte[] body = form.toString().getBytes("UTF-8");

			Log.i(TAG, "url = " + url);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setRequestProperty("Accept-Encoding", "gzip");
			// Fixed-length mode streams the body without buffering; the count must equal the bytes
			// written below.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream os = connection.getOutputStream();
			os.write(body);
			os.close();

			InputStream is = connection.getInputStream();
			// The gzip request header is set by hand here, so the reply is unwrapped in this
			// method when the server reports gzip.
			String encoding = connection.getContentEncoding();
			if (encoding != null && encoding.contains("gzip")) {
				is = new GZIPInputStream(is);
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			is.close();
			// A reply that is not a JSON object throws JSONException, which the catch below turns
			// into null.
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			// Timeouts, HTTP errors raised by getInputStream, I/O and parse errors all end here
			// and return null.
			Log.e(TAG, "request failed: " + e);
			return null;
		} finally {
			// Runs on both the success and failure paths, so the connection is always released.
			if (connection != null) connection.disconnect();
		}
	}

	private static void addParam(StringBuilder form, StringBuilder values, String name, String value)
			throws Exception {
		// '&' goes only between pairs, so the first pair, imei, has none.
		if (form.length() > 0) form.append('&');
		form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		values.append(value);
	}
}
