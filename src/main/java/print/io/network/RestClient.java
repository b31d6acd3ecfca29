/*
 * Talks to the print API over HttpURLConnection. The public methods build a path plus query pairs
 * or a JSON body. request wraps them in a Runnable, url joins the configured base URL, recipe id
 * and parameters, and send performs the exchange and returns status and body as a two-element
 * array. uploadImage, the autocomplete lookup and getString block and return their result directly
 * instead of reporting to a task. A pooled Apache HttpClient is built lazily for other callers,
 * with its https sockets layered by the platform's default SSL factory and host name verifier.
 */
package print.io.network;

import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

import print.io.PIO;
import print.io.beans.AutocompletePlace;
import print.io.beans.Product;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.ShippingPricesRequest;
import print.io.beans.response.ConvertedCurrencyResponse;
import print.io.beans.response.CountriesResponse;
import print.io.beans.response.CurrenciesResponse;
import print.io.beans.response.PaymentValidationResponse;
import print.io.beans.response.PlaceOrderResponse;
import print.io.beans.response.PriceEstimateResponse;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ShipPriceEstimateResponse;
import print.io.beans.response.ShippingPricesResponse;
import print.io.beans.response.UserInfoResponse;
import print.io.beans.response.ValidateAddressResponse;
import print.io.beans.restresult.FileUploadResult;
import print.io.beans.restresult.FileUploadResult.FileUploadStatusCode;
import unnamed.PrefixedLogger;
import unnamed.ProductFetchTask;
import unnamed.ResponseParsers;
import unnamed.StreamUtil;
import unnamed.StringResolver;

/**
 * Client of the print API at {@link print.io.PIOConfig#getApiUrl()}. Each request method returns a
 * Runnable that makes the call on the thread that runs it and reports to its task exactly once:
 * whether an answer came, whether it parsed, the status code, the parsed bean and the raw body
 * (which the response cache keeps). No answer (or no API URL set) reports status -1.
 */
public class RestClient {

	private static final PrefixedLogger logger = new PrefixedLogger(RestClient.class);

	/**
	 * Applied to every connection in send. A call may wait this long to connect, and then up to
	 * the read timeout on each read, before it ends as no answer.
	 */
	private static final int CONNECT_TIMEOUT_MILLIS = 15000;
	private static final int READ_TIMEOUT_MILLIS = 30000;
	private static final String JSON = "application/json; charset=utf-8";

	/**
	 * Created once, under the class lock in getThreadSafeClient, and kept from then on.
	 */
	private static HttpClient threadSafeClient;

	public static Runnable getAllProducts(String countryCode, String currencyCode, String languageCode,
			ProductFetchTask<ProductsResponse> task) {
		return get("products", ResponseParsers.productsParser, task,
				"countryCode", countryCode, "currencyCode", currencyCode, "languageCode", languageCode);
	}

	public static Runnable getProductVariants(int productId, String countryCode, String currencyCode,
			String languageCode, ProductFetchTask<ProductVariantsResponse> task) {
		// The int id goes into the path without encoding; the parser is given the id as well.
		return get("products/" + productId + "/variants", new ResponseParsers.ProductVariantsParser(productId), task,
				"countryCode", countryCode, "currencyCode", currencyCode, "languageCode", languageCode);
	}

	public static Runnable getShipPriceEstimate(int productId, String countryCode, String currencyCode,
			String languageCode, ProductFetchTask<ShipPriceEstimateResponse> task) {
		return get("products/" + productId + "/shipping-estimate", ResponseParsers.shipPriceEstimateParser, task,
				"countryCode", countryCode, "currencyCode", currencyCode, "languageCode", languageCode);
	}

	/**
	 * The layout templates of one variant (its SKU).
	 */
	public static Runnable getProductBuildInfo(String sku, String languageCode,
			ProductFetchTask<ProductBuildInfoResponse> task) {
		// The SKU is a path segment, so it is URL-encoded; a slash in it becomes %2F instead of
		// splitting the path.
		return get("variants/" + encode(sku) + "/build-info", ResponseParsers.productBuildInfoParser, task,
				"languageCode", languageCode);
	}

	public static Runnable convertCurrency(String fromCurrency, String toCurrency, String amount,
			ProductFetchTask<ConvertedCurrencyResponse> task) {
		// The amount travels as a string, so it reaches the server exactly as the caller formatted
		// it.
		return get("currencies/convert", ResponseParsers.convertedCurrencyParser, task,
				"from", fromCurrency, "to", toCurrency, "amount", amount);
	}

	public static Runnable getPaymentValidation(String eventId, String returnUrl,
			ProductFetchTask<PaymentValidationResponse> task) {
		return get("payments/" + encode(eventId) + "/validation", ResponseParsers.paymentValidationParser, task,
				"returnUrl", returnUrl);
	}

	public static Runnable validateAddress(Address address, ProductFetchTask<ValidateAddressResponse> task) {
		// POST bodies carry no query pairs of their own; only the recipe id that url adds ends up
		// in the query string.
		return post("addresses/validate", address.toJson().toString(), ResponseParsers.validateAddressParser, task);
	}

	public static Runnable priceEstimate(Order order, ProductFetchTask<PriceEstimateResponse> task) {
		// Estimate and placement post the same Order JSON, only to different paths.
		return post("orders/estimate", order.toJson().toString(), ResponseParsers.priceEstimateParser, task);
	}

	public static Runnable getShippingPrices(ShippingPricesRequest request,
			ProductFetchTask<ShippingPricesResponse> task) {
		return post("shipping-prices", request.toJson().toString(), ResponseParsers.shippingPricesParser, task);
	}

	public static Runnable placeOrder(Order order, ProductFetchTask<PlaceOrderResponse> task) {
		return post("orders", order.toJson().toString(), ResponseParsers.placeOrderParser, task);
	}

	public static Runnable getAllCurrencies(String languageCode, ProductFetchTask<CurrenciesResponse> task) {
		return get("currencies", ResponseParsers.currenciesParser, task, "languageCode", languageCode);
	}

	public static Runnable getAllCountries(String languageCode, ProductFetchTask<CountriesResponse> task) {
		return get("countries", ResponseParsers.countriesParser, task, "languageCode", languageCode);
	}

	public static Runnable getUserInfo(String languageCode, ProductFetchTask<UserInfoResponse> task) {
		return get("user-info", ResponseParsers.userInfoParser, task, "languageCode", languageCode);
	}

	public static Runnable getGooglePlacesDetails(String reference, ProductFetchTask<print.io.beans.Address> task) {
		return get("places/details", ResponseParsers.addressParser, task, "reference", reference);
	}

	/**
	 * Uploads one image file and answers with the URL the server keeps it under. Blocks; never
	 * null.
	 */
	public static FileUploadResult uploadImage(String filePath) {
		// A null path, a missing file and a directory all give the file-does-not-exist result
		// without any network call.
		File file = filePath == null ? null : new File(filePath);
		if (file == null || !file.isFile()) {
			return new FileUploadResult(FileUploadStatusCode.UPLOAD_FAILED_FILE_DOES_NOT_EXIST, null);
		}
		try {
			// The whole file is read into memory and sent raw as application/octet-stream, not as
			// a multipart form.
			byte[] bytes = StreamUtil.readBytes(new FileInputStream(file));
			String[] response = send("POST", url("uploads"), "application/octet-stream", bytes);
			// Success needs a 2xx status and a "url" key in the JSON body. A 2xx answer without
			// that key, an unreadable body, or any exception while reading or parsing all fall
			// through to UPLOAD_FAILED.
			if (response != null && isSuccess(response)) {
				String url = new JSONObject(response[1]).optString("url", null);
				if (url != null) {
					return new FileUploadResult(FileUploadStatusCode.SUCCESS, url);
				}
			}
		} catch (Exception e) {
			logger.warnWithTrace("Upload failed: " + filePath, e);
		}
		return new FileUploadResult(FileUploadStatusCode.UPLOAD_FAILED, null);
	}

	/**
	 * Places matching the typed text. Blocks; an empty list when nothing matches or the call
	 * fails.
	 */
	public static List<AutocompletePlace> getGooglePlacesAutocomplete(String input, String languageCode) {
		List<AutocompletePlace> places = new ArrayList<AutocompletePlace>();
		// send returns null when no API URL is set or the exchange fails; the empty list is
		// returned then.
		String[] response = send("GET", url("places/autocomplete", "input", input, "languageCode", languageCode), null, null);
		if (response != null && isSuccess(response)) {
			try {
				// getJSONArray throws when "predictions" is missing. Places parsed before a
				// failing entry stay in the list, so a partial list can come back.
				JSONArray predictions = new JSONObject(response[1]).getJSONArray("predictions");
				for (int i = 0; i < predictions.length(); i++) {
					places.add(new AutocompletePlace(predictions.getJSONObject(i)));
				}
			} catch (Exception e) {
				logger.warnWithTrace("Unreadable places answer.", e);
			}
		}
		return places;
	}

	/**
	 * Asks to be told by e-mail when a coming-soon product can be ordered.
	 */
	public static Runnable productReadyMail(final String email, final Product product) {
		// Unlike the task-based methods, this Runnable reports nothing: the answer and status are
		// ignored, and failures are only logged.
		return new Runnable() {

			@Override
			public void run() {
				try {
					String body = new JSONObject().put("email", email).toString();
					send("POST", url("products/" + product.getId() + "/notify"), JSON, body.getBytes("UTF-8"));
				} catch (Exception e) {
					logger.warnWithTrace("Notify request failed.", e);
				}
			}
		};
	}

	/**
	 * The body at the URL (an API resource fetched outside ApiRequests), or null when no usable
	 * answer came. Blocks.
	 */
	public static String getString(String url) {
		String[] response = send("GET", url, null, null);
		// Non-2xx answers also give null, so callers cannot tell an error body from no answer.
		return response != null && isSuccess(response) ? response[1] : null;
	}

	/**
	 * One client shared by the photo sources; it may be used from several threads at once. Its
	 * https sockets come from the platform (HttpClient's own SSL factory cannot load beside the
	 * org.apache.http classes the framework carries).
	 */
	public static synchronized HttpClient getThreadSafeClient() {
		// The method is synchronized on the class, so concurrent first calls from several photo
		// sources still build only one client.
		if (threadSafeClient == null) {
			threadSafeClient = HttpClientBuilder.create()
					.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory())
							.register("https", new PlatformSslSocketFactory()).build()))
					.build();
		}
		return threadSafeClient;
	}

	/**
	 * Layers TLS over an already connected plain socket with the platform's default
	 * SSLSocketFactory. It then checks the host name with the platform's default verifier, since
	 * an SSLSocket alone does not compare the certificate with the host name.
	 */
	private static class PlatformSslSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			// When HttpClient passes no socket, a fresh unconnected one is made. Binding to the
			// local address, if one is given, has to happen before connect.
			Socket plain = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				plain.bind(localAddress);
			}
			plain.connect(remoteAddress, connectTimeout);
			// The host name, not the resolved address, is passed on, so verification checks the
			// name that was requested.
			return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// autoClose is true, so closing the SSL socket also closes the plain socket beneath
			// it.
			SSLSocket ssl = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, target, port, true);
			// The handshake runs now so that the session and peer certificates exist when the
			// verifier looks at them.
			ssl.startHandshake();
			// On a mismatch the socket is closed before the exception, so no unverified connection
			// is handed back.
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
				ssl.close();
				throw new SSLPeerUnverifiedException("Host name not verified: " + target);
			}
			return ssl;
		}
	}

	/**
	 * The base URL followed by the bundle's values as an encoded query string.
	 */
	public static String createGetUrl(String baseUrl, Bundle params) {
		StringBuilder url = new StringBuilder(baseUrl);
		// If the base already holds a query string, pairs are joined with '&'. Example: base
		// "a?x=1" and bundle {y: 2} give "a?x=1&y=2"; a null value is skipped and takes no
		// separator.
		char separator = baseUrl.indexOf('?') < 0 ? '?' : '&';
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value != null) {
				// Keys and values are both encoded, and a non-string value goes through
				// String.valueOf, so the int 5 becomes "5".
				url.append(separator).append(encode(key)).append('=').append(encode(String.valueOf(value)));
				separator = '&';
			}
		}
		return url.toString();
	}

	private static <R> Runnable get(String path, StringResolver<R> parser, ProductFetchTask<R> task, String... params) {
		return request("GET", path, params, null, parser, task);
	}

	private static <R> Runnable post(String path, String json, StringResolver<R> parser, ProductFetchTask<R> task) {
		// The empty array makes url's pair loop run zero times.
		return request("POST", path, new String[0], json, parser, task);
	}

	private static <R> Runnable request(final String method, final String path, final String[] params,
			final String json, final StringResolver<R> parser, final ProductFetchTask<R> task) {
		return new Runnable() {

			@Override
			public void run() {
				// url returns null when no API URL is set; send turns that into a null response,
				// which is reported below as status -1.
				String[] response = send(method, url(path, params), JSON, json == null ? null : json.getBytes(StandardCharsets.UTF_8));
				if (response == null) {
					// No answer: the first flag is false, the status is -1, and there is neither
					// bean nor body.
					task.onValueLoaded(false, false, false, -1, null, null);
					return;
				}
				// Non-2xx bodies are never parsed. A 2xx body that the parser turns into null is
				// logged with its raw text, like an error status.
				R result = isSuccess(response) ? parser.resolve(response[1]) : null;
				if (result == null) {
					logger.warn(method + " " + path + " answered " + response[0] + ": " + response[1]);
				}
				// The second flag is always false here, and the third is true only when a 2xx body
				// parsed to a non-null bean. response[0] came from String.valueOf(int) in send, so
				// parseInt gets back the same number.
				task.onValueLoaded(true, false, result != null, Integer.parseInt(response[0]), result, response[1]);
			}
		};
	}

	/**
	 * The API URL of the path with the name/value pairs as query string (recipeId added), or null
	 * when no API URL is set.
	 */
	private static String url(String path, String... params) {
		String base = PIO.getConfig().getApiUrl();
		// A blank base counts as unset; the configured value is trimmed before use.
		if (base == null || base.trim().length() == 0) {
			return null;
		}
		StringBuilder url = new StringBuilder(base.trim());
		// A slash is added only when missing, so bases "b/api" and "b/api/" both give
		// "b/api/products".
		if (url.charAt(url.length() - 1) != '/') {
			url.append('/');
		}
		url.append(path);
		char separator = '?';
		String recipeId = PIO.getConfig().getRecipeID();
		if (recipeId != null && recipeId.length() > 0) {
			// The recipe id, when set, always comes first in the query. The first pair appended
			// takes '?' and every later one takes '&'.
			url.append(separator).append("recipeId=").append(encode(recipeId));
			separator = '&';
		}
		// params holds name/value pairs. Names are appended without encoding, values are encoded,
		// and a pair with a null value is dropped. A trailing odd name is ignored: for
		// {"a","1","b"}, i=0 adds a=1, then 2+1<3 fails and the loop stops.
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] != null) {
				url.append(separator).append(params[i]).append('=').append(encode(params[i + 1]));
				separator = '&';
			}
		}
		return url.toString();
	}

	private static boolean isSuccess(String[] response) {
		// Only the first character of the status is checked, so any code from 200 to 299 counts as
		// success.
		return response[0].startsWith("2");
	}

	/**
	 * Makes one HTTP exchange. Answers {status, body} (the error body for a status of 400 and
	 * up), or null when no answer came.
	 */
	private static String[] send(String method, String url, String contentType, byte[] body) {
		// A null URL means no API URL is configured; this is where the status -1 in request comes
		// from.
		if (url == null) {
			logger.warn("No API URL set: PIO.getConfig().setApiUrl(...)");
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
			connection.setReadTimeout(READ_TIMEOUT_MILLIS);
			connection.setRequestMethod(method);
			connection.setRequestProperty("Accept", "application/json");
			if (body != null) {
				// Output and content type are set only when there is a body, so GETs send none.
				// The body must be written before getResponseCode, and the stream is closed even
				// if the write throws.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int status = connection.getResponseCode();
			// For statuses of 400 and up, getInputStream throws, so the error stream is read
			// instead. That stream can be null, which gives an empty body.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String text = in == null ? "" : StreamUtil.readString(in);
			// Status string at index 0 and body at index 1; request and the blocking helpers all
			// read this layout.
			return new String[] {String.valueOf(status), text};
		} catch (IOException e) {
			logger.warn(method + " " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				// disconnect runs on every path, failures included.
				connection.disconnect();
			}
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw new IllegalStateException(e);
		}
	}
}
