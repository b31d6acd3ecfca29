/*
 * Sends one hit to the Google Analytics collect endpoint on its own thread, carrying the owner's
 * user agent. The body comes from the owner's buildHitPayload for the stored ids, payload and
 * event. The response body is read and discarded, I/O errors are only printed, and the connection
 * is disconnected in every case.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class AnalyticsTask extends Thread {
	
	private final String trackingId;
	private final String clientId;
	private final String payload;
	private final AnalyticsEvent hit;
	final Analytics owner;
	
	AnalyticsTask(Analytics lhs, String trackingId, String clientId, String payload, AnalyticsEvent hit) {
		this.owner = lhs;
		this.trackingId = trackingId;
		this.clientId = clientId;
		this.payload = payload;
		this.hit = hit;
	}

	@Override
	public void run() {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL("http://www.google-analytics.com/collect");
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty("User-Agent", owner.userAgent);
			urlConnection.setDoOutput(true);
			urlConnection.connect();
			DataOutputStream printout = new DataOutputStream(
					urlConnection.getOutputStream());
			// writeBytes keeps only the low byte of each char, so the built payload must already
			// be ASCII, for example percent-encoded.
			printout.writeBytes(owner.buildHitPayload(trackingId, clientId, payload, hit));
			printout.flush();
			printout.close();
			urlConnection.getResponseCode();
			InputStream is = urlConnection.getInputStream();
			if (StringUtils.isEmpty(StreamUtil.readString(is))) {
			}
			if (is != null) {
				is.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

}
