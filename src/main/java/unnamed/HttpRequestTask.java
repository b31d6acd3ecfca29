/*
 * Runs one HTTP call off the main thread. doInBackground builds a GET, POST, PUT or DELETE request
 * from url and params, lets the requester's signer sign it, executes it on the requester's client
 * and keeps the status code and body. onPostExecute then hands the success flag and body to the
 * listener on the main thread.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.util.EntityUtils;

class HttpRequestTask extends AsyncTask<Void, Void, Boolean> {
	final HttpRequester source;
	private final HttpRequester.HttpMethod method;
	/**
	 * Raw name-value list used both for the query or form body and for signing.
	 */
	private final List params;
	private final String url;
	private final ResponseCallback listener;

	HttpRequestTask(HttpRequester source, HttpRequester.HttpMethod method, List params, String url, ResponseCallback listener) {
		super();
		this.source = source;
		this.method = method;
		this.params = params;
		this.url = url;
		this.listener = listener;
	}

	private HttpUriRequest request;
	private int statusCode;
	private String responseBody;

	@Override
	protected Boolean doInBackground(Void... params) {
		switch (method) {
			case GET:
				// Params follow a '&', so they extend a query already in url: ...?a=1 with b=2
				// gives ...?a=1&b=2.
				String query = this.params != null ? '&' + URLEncodedUtils.format(this.params, "utf-8") : "";
				request = new HttpGet(url + query);
				break;
			case POST:
				request = new HttpPost(url);
				// Params go in a form-encoded body; an encoding error is printed and the request
				// is sent without one.
				if (this.params != null) {
					try {
						((HttpPost) request).setEntity(new UrlEncodedFormEntity(this.params));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			case PUT:
				request = new HttpPut(url);
				if (this.params != null) {
					try {
						((HttpPut) request).setEntity(new UrlEncodedFormEntity(this.params));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			case DELETE:
				query = this.params != null ? '&' + URLEncodedUtils.format(this.params, "utf-8") : "";
				request = new HttpDelete(url + query);
				break;
		}

		// The request is signed for every method before it runs.
		source.signer.signRequest(request, this.params);
		try {
			HttpResponse response = source.httpClient.execute(request);
			if (response == null)
				return false;
			StatusLine statusLine = response.getStatusLine();
			// Without a status line the code stays 0, which later counts as success.
			if (statusLine != null) {
				statusCode = statusLine.getStatusCode();
			}
			try {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					responseBody = EntityUtils.toString(entity);
					// An error status (400 and up) fails even with a body.
					return statusCode < 400;
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Reached when there is no body or a caught exception occurs; responseBody then stays null
		// unless it was already read.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (listener != null) {
			// Runs on the main thread; a null listener drops the result.
			listener.onResponse(result, responseBody);
		}
	}
}
