/*
 * performRequest, run off the main thread by doInBackground, builds a GET, POST, PUT or DELETE
 * request from the stored method, params and URL. It signs the request with the owner's signer,
 * executes it with the owner's client, and stores the status code and the body. Exceptions raised
 * while sending or reading are printed and leave the result false.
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

/**
 * Runs one signed HTTP request of an HttpRequester off the UI thread and hands success and the
 * body to the callback on the UI thread (the same task as the one inside HttpRequester.execute).
 */
class SignedRequestTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Supplies the signer and httpClient used by performRequest.
	 */
	final HttpRequester owner;
	
	SignedRequestTask(HttpRequester owner, HttpRequester.HttpMethod method, List params,
			String url, ResponseCallback callback) {
		super();
		this.owner = owner;
		this.method = method;
		this.params = params;
		this.url = url;
		this.callback = callback;
	}
	
	private final HttpRequester.HttpMethod method;
	private final List params;
	private final String url;
	private final ResponseCallback callback;
	private HttpUriRequest request;
	private String responseBody;
	private int statusCode;
	
	/**
	 * Returns true only when a response body was read and the status is not an error (400 and
	 * up).
	 */
	protected Boolean performRequest(Void... params) {
		//Result of task execution
		boolean result = false;
		
		String paramsSep = "";
		String params4Get = "";
		
		//Build request
		switch(method) {
			case GET:
				if(this.params != null) {
					// The encoded params are joined with a leading &, so the URL is expected to
					// carry a query part already; e.g. "/x?a=1" with b=2 yields "/x?a=1&b=2".
					paramsSep = "&";
					params4Get = URLEncodedUtils.format(this.params, "utf-8");
				}
				request = new HttpGet(url + paramsSep + params4Get);
				break;
			case POST:
				request = new HttpPost(url);
				if(this.params != null) {
					// POST and PUT send params as a URL-encoded form body; if encoding fails, the
					// request is still sent, with no body.
					try {
						((HttpPost)request).setEntity(new UrlEncodedFormEntity(this.params));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			case PUT:
				request = new HttpPut(url);
				if(this.params != null) {
					try {
						((HttpPut)request).setEntity(new UrlEncodedFormEntity(this.params));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			case DELETE: 
				// DELETE builds its URL the same way as GET, with params after a leading &.
				if(this.params != null) {
					paramsSep = "&";
					params4Get = URLEncodedUtils.format(this.params, "utf-8");
				}
				request = new HttpDelete(url + paramsSep + params4Get);
				break;
		}
		
		//Sign outgoing request with the signer
		owner.signer.signRequest(request, this.params);
		
		try {
			//Finally, execute the query
			HttpResponse response = owner.httpClient.execute(request);
				
			if(response != null) {
				// The status is stored before the body is read, so it is set even if reading the
				// body fails.
				StatusLine sl = response.getStatusLine(); if(sl != null) statusCode = sl.getStatusCode();
				try {
					HttpEntity entityGET = response.getEntity();
					if(entityGET != null) {
						responseBody = EntityUtils.toString(entityGET);
						// Success needs a body and a status below 400; e.g. a 404 with a body
						// gives false yet keeps responseBody for the callback.
						result = statusCode < 400;
					}
				} 
				catch (IllegalStateException ex) { ex.printStackTrace(); } 
				catch (IOException ex) { ex.printStackTrace(); }
			}
		}
		catch (ClientProtocolException e)	{ e.printStackTrace(); }
		catch (IOException e)				{ e.printStackTrace(); } 
		catch (NullPointerException e)		{ e.printStackTrace(); }
		return result;			
	}
	
	protected void handleResult(boolean result) {
		// Runs on the UI thread through onPostExecute; with no callback, the result is dropped.
		if(callback != null)
			callback.onResponse(result, responseBody);
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return performRequest(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		handleResult(result);
	}
}
