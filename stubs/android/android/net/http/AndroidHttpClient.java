package android.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Stand-in: android.net.http.AndroidHttpClient is gone from android-all 15 (removed in API 23).
 * This replaces the one member the project calls, getUngzippedContent.
 */
public final class AndroidHttpClient {

	private AndroidHttpClient() {
	}

	/** The entity's content, gunzipped when its Content-Encoding says gzip. */
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		InputStream stream = entity.getContent();
		if (stream == null) return null;
		Header header = entity.getContentEncoding();
		if (header != null && header.getValue() != null && header.getValue().contains("gzip")) {
			stream = new GZIPInputStream(stream);
		}
		return stream;
	}
}
