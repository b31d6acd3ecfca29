/*
 * Sends OAuth-signed HTTP requests in the background and reports the outcome through a
 * ResponseCallback. execute builds a GET, POST, PUT or DELETE request inside a new AsyncTask and
 * signs it with the shared OAuthSigner. It then runs the request on the single shared
 * DefaultHttpClient in doInBackground and passes the success flag and body to the callback in
 * onPostExecute. setToken and setTokenSecret change that signer, so they affect only requests
 * signed after the call.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequester {
	
	OAuthSigner signer;
	DefaultHttpClient httpClient = new DefaultHttpClient();
	
	public interface Configurer {
		void configure(HttpRequester requester);
	}

	public HttpRequester(String consumerKey, String consumerSecret, String token, String tokenSecret) {
		this.signer = new OAuthSigner(consumerKey, consumerSecret, token, tokenSecret);
	}

	public void execute(HttpMethod method1, String url1, List<NameValuePair> postParams, ResponseCallback callback) {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			private HttpUriRequest request;
			private String body;

			protected Boolean runRequest(Void... params) {
				boolean success = false;
				//prepare the request according to method
				String url = url1;

				switch(method1) {
					case GET:
						String extraParams = "";
						if(postParams!=null) {
							// GET and DELETE append the parameters to the URL after a '&', so the
							// URL is expected to already hold a query. For example, "...?a=1" with
							// [b=2] becomes "...?a=1&b=2".
							extraParams = '&' + URLEncodedUtils.format(postParams, "utf-8");
						}
						request = new HttpGet(url+extraParams);
						break;
					case POST:
						request = new HttpPost(url);
						// POST and PUT send the parameters as a form-encoded body instead; an
						// encoding failure is only logged, and the request then goes out without a
						// body.
						if(postParams!=null) {
							try {
								((HttpPost)request).setEntity(new UrlEncodedFormEntity(postParams));
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
						}
						break;
					case PUT:
						request = new HttpPut(url);
						if(postParams!=null) {
							try {
								((HttpPut)request).setEntity(new UrlEncodedFormEntity(postParams));
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
						}
						break;
					case DELETE:
						String extraParams2 = "";
						if(postParams!=null) {
							extraParams2 = '&' + URLEncodedUtils.format(postParams, "utf-8");
						}
						request = new HttpDelete(url+extraParams2);
						break;
				}
				
				//authorize
				signer.signRequest(request, postParams);
				
				// The request was signed with the same parameter list just before this point. Any
				// protocol, I/O or null-pointer error is logged and leaves success false, so the
				// callback still runs, with a null body.
				try {
					HttpResponse response = httpClient.execute(request);
					if(response != null) {
						StatusLine status = response.getStatusLine();
						if(status!=null) {
							// statusCode stays 0 when there is no status line, and 0 counts as
							// success below as long as a body is read.
							statusCode = status.getStatusCode();
						}
						try {
							HttpEntity entity = response.getEntity();
							if(entity!=null) {
								body = EntityUtils.toString(entity);
								// An error status (400 and up) fails even with a body.
								success = statusCode < 400;
							}
						} catch(IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				
				return success;
			}
			
			int statusCode; 
			
			@Override
			protected Boolean doInBackground(Void... params) {
				return runRequest(params);
			}
			
			// onPostExecute runs on the UI thread, so the callback receives the result there
			// rather than on the worker thread.
			protected void onPostExecute(Boolean result) {
				deliver(result);
			}

			protected void deliver(Boolean result) {
				if(callback != null) {
					callback.onResponse(result, body);
				}
			}
		};
		// Each call starts its own task, while the signer and httpClient are shared by all tasks.
		task.execute(new Void[]{null});
	}

	/**
	 * Only requests signed after this call use the new token.
	 */
	public void setToken(String token) {
		signer.setToken(token);
	}

	public void setTokenSecret(String tokenSecret) {
		signer.setTokenSecret(tokenSecret);
	}
	
	public enum HttpMethod { GET, POST, PUT, DELETE }
}
