/*
 * Adds an OAuth 1.0 HMAC-SHA1 Authorization header to Apache HTTP requests. signRequest merges the
 * caller's parameters with the URL's query pairs and adds oauth_* parameters carrying a fresh
 * nonce and timestamp. It then percent-encodes and sorts the pairs, builds a base string from
 * method, base URL and joined pairs, and signs it through hmacSha1 with a key made of the consumer
 * and token secrets. setToken and setTokenSecret change the instance state that later signatures
 * use. The inner PhotoViewHolder binds DropboxPhoto items to grid cells and does not touch the
 * signer's fields.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.message.BasicNameValuePair;

import print.io.R;
import print.io.imageloader.MyImageView;
import print.io.photosource.PhotoSource;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceAdapter;
import print.io.photosource.defaultgenericimpl.items.Item;

/**
 * Provides methods for signing HTTP request with OAuth 1.0 authentication.
 */
public class OAuthSigner {
	private String consumerKey;
	private String consumerSecret;
	private String token;
	private String tokenSecret;
	/**
	 * Guards every debug log below; when true, the base string, signature and header are logged,
	 * while the signing key is masked.
	 */
	private static boolean debugEnabled = false;

	public OAuthSigner(String consumerKey, String consumerSecret,
					   String token, String tokenSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	/**
	 * Create signature
	 *
	 * @param data Signature base string
	 * @param key  Signature key composed of consumer secret and token secret
	 * @return signed data
	 */
	private static String hmacSha1(String data, String key) {
		// On any failure this logs and returns null instead of throwing. key.getBytes and
		// data.getBytes use the platform default charset.
		byte[] signature = null;
		if (debugEnabled) {
			Logger.debug("Signing key: <hidden>");
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
			mac.init(signingKey);
			signature = mac.doFinal(data.getBytes());
		} catch (Exception e) {
			Logger.error("PictureApp", e.getMessage());
			return null;
		}

		// OAuth 1.0 (RFC 5849) sends the HMAC-SHA1 digest Base64-encoded.
		return new String(Base64Codec.encode(signature));
	}

	/**
	 * @return Current timestamp
	 */
	private static String currentTimestamp() {
		// Whole seconds, truncated: 12345678 ms gives "12345".
		return Long.toString(System.currentTimeMillis() / 1000);
	}

	/**
	 * @return Secure random number
	 */
	private static String generateNonce() {
		String nonce;
		try {
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			// Decimal nonce from 0 to 9999999; if SHA1PRNG is unavailable, the fallback is the
			// 40-char hex SHA-1 of a random UUID.
			nonce = Integer.toString(random.nextInt(10000000));
		} catch (NoSuchAlgorithmException e) {
			nonce = percentEncode(sha1(UUID.randomUUID().toString()));
		}
		return nonce;
	}

	public static String percentEncode(String s) {
		if (s == null) {
			return null;
		}
		String encoded = null;
		try {
			// URLEncoder produces form encoding, and the replacements turn it into RFC 3986 style.
			// For example, "a b*~" becomes "a+b*%7E" and then "a%20b%2A~". The result is null for
			// null input or if UTF-8 is unsupported.
			encoded = URLEncoder.encode(s, "UTF-8")
					.replace("*", "%2A")
					.replace("+", "%20")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encoded;
	}

	/**
	 * Creates SHA-1 hash
	 *
	 * @param text Text to hash
	 * @return Hex-encoded hash
	 */
	public static String sha1(String text) {
		byte[] digest = null;
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			// Null text hashes empty input. If MessageDigest fails, digest stays null and is still
			// handed to encodeHex.
			if (text != null) {
				sha1.update(text.getBytes());
			}
			digest = sha1.digest();
		} catch (Exception e) {
			Logger.error("PictureApp", e.getMessage());
		}
		return ProductTypes.encodeHex(digest);
	}

	/**
	 * @param token User authentication token
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Sign HTTP request
	 *
	 * @param request GET, POST or PUT request
	 */
	public void signRequest(HttpRequest request,
							List<NameValuePair> parameters) {
		Comparator<NameValuePair> comparator =
				new Comparator<NameValuePair>() {
					@Override
					public int compare(NameValuePair a, NameValuePair b) {
						// Compares names only; Collections.sort is stable, so pairs with equal
						// names keep their insertion order.
						return a.getName().compareTo(b.getName());
					}
				};

		if (parameters != null) {
			// Sorts the caller's list in place, and the query pairs below are appended to that
			// same list.
			Collections.sort(parameters, comparator);
		} else {
			parameters = new ArrayList<NameValuePair>();
		}

		Uri url = Uri.parse(request.getRequestLine().getUri());
		String uriquery = url.getQuery();
		if (uriquery != null) {
			// CR and LF are stripped so they cannot end up inside parameter values.
			uriquery = uriquery.replaceAll("(\\r|\\n)", "");
			// getQuery gives the decoded query, split here on '&' and '=', so query values are
			// encoded once below; a pair with no '=' is dropped from the signature base.
			for (String param : uriquery.split("&")) {
				String[] pair = param.split("=", 2);
				if (pair.length == 2) {
					parameters.add(new BasicNameValuePair(pair[0], pair[1]));
				}
			}
		}

		List<NameValuePair> oauthParameters = new ArrayList<>();
		oauthParameters.add(
				new BasicNameValuePair("oauth_consumer_key", consumerKey));
		oauthParameters.add(
				new BasicNameValuePair("oauth_nonce", generateNonce()));
		oauthParameters.add(
				new BasicNameValuePair("oauth_signature_method", "HMAC-SHA1"));
		oauthParameters.add(
				new BasicNameValuePair("oauth_timestamp", currentTimestamp()));
		// oauth_token is sent only once a token is set.
		if (token != null) {
			oauthParameters.add(new BasicNameValuePair("oauth_token", token));
		}
		oauthParameters.add(new BasicNameValuePair("oauth_version", "1.0"));

		Collections.sort(oauthParameters, comparator);

		// parameters must be sorted by percent-encoded name
		List<NameValuePair> encodedParameters = new ArrayList<>();
		if (parameters != null) {
			for (NameValuePair param : parameters) {
				encodedParameters.add(
						new BasicNameValuePair(percentEncode(param.getName()),
								percentEncode(param.getValue())));
			}
		}

		// sort only after encoding
		for (NameValuePair param : oauthParameters) {
			encodedParameters.add(
					new BasicNameValuePair(percentEncode(param.getName()),
							percentEncode(param.getValue())));
		}

		// Final order is by encoded name. Duplicate names keep the order caller pairs, query
		// pairs, then oauth pairs.
		Collections.sort(encodedParameters, comparator);

		StringBuilder pair = new StringBuilder();
		for (NameValuePair param : encodedParameters) {
			pair.append("&");
			pair.append(param.getName());
			pair.append("=");
			pair.append(param.getValue());
		}
		// At least five oauth pairs are always present, so there is always a leading '&' to
		// remove.
		pair.deleteCharAt(0);

		String result = pair.toString();

		// calculate signature
		HttpRequester.HttpMethod method = HttpRequester.HttpMethod.GET;
		// Any request that is neither HttpPost nor HttpPut is signed as GET.
		if (request instanceof HttpPost) {
			method = HttpRequester.HttpMethod.POST;
		} else if (request instanceof HttpPut) {
			method = HttpRequester.HttpMethod.PUT;
		}

		StringBuilder toSign = new StringBuilder();
		switch (method) {
			case GET:
				toSign.append("GET&");
				break;
			case POST:
				toSign.append("POST&");
				break;
			case PUT:
				toSign.append("PUT&");
				break;
		}
		// Base URL is everything before '?'; its query pairs are already inside result.
		toSign.append(percentEncode(url.toString().split("\\?", 2)[0]));
		toSign.append("&");
		// The already encoded pairs are encoded again, so '&' becomes %26, '=' %3D and '%' %25,
		// keeping the joined string one field of the base string.
		toSign.append(Uri.encode(result));

		String signingKey;
		String signingString;
		signingString = toSign.toString();

		if (debugEnabled) {
			Logger.debug("***Signature base string***\n" + signingString);
		}

		// Key is "consumerSecret&tokenSecret", or just "consumerSecret&" when there is no token
		// secret.
		signingKey = Uri.encode(consumerSecret) + '&';
		if (tokenSecret != null) {
			signingKey += Uri.encode(tokenSecret);
		}

		// The Base64 digest's '+', '/' and '=' are percent-encoded for the header.
		String signature = percentEncode(hmacSha1(signingString.toString(),
				signingKey));
		if (debugEnabled) {
			Logger.debug("***Signature:" + signature);
		}

		Collections.sort(oauthParameters, comparator);
		// Appended after sorting, so oauth_signature is always the last header entry.
		oauthParameters.add(
				new BasicNameValuePair("oauth_signature", signature));

		StringBuilder header = new StringBuilder();

		header.append("OAuth ");
		for (NameValuePair param : oauthParameters) {
			header.append(param.getName());
			header.append("=\"");
			header.append(param.getValue());
			header.append("\", ");
		}
		// Two deletions remove the trailing ", " left by the loop.
		header.deleteCharAt(header.length() - 1);
		header.deleteCharAt(header.length() - 1);

		if (debugEnabled) {
			Logger.debug("***Authorization header***\n" + header.toString());
		}

		request.addHeader("Authorization", header.toString());

		if (debugEnabled) {
			Logger.debug("***OAuth signing done***");
		}
	}

	/**
	 * @param tokenSecret User authentication token secret
	 */
	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

	/**
	 * Inner non-static class, so each holder keeps a reference to its enclosing signer. The
	 * constructor looks up the four child views once so update can reuse them.
	 */
	class PhotoViewHolder implements DefaultPhotoSourceAdapter.ItemViewHolder {
		private PhotoSource photoSource;
		private Context context;
		private int minBitmapDim;
		private MyImageView imageView;
		private TextView folderNameView;
		private View overlayView;
		private TextView indexView;

		public PhotoViewHolder(View convertView, DefaultPhotoSourceAdapter<?> adapter) {
			this.photoSource = adapter.getPhotoSource();
			this.context = adapter.getContext();
			this.minBitmapDim = adapter.getMinBitmapDim();

			this.imageView = (MyImageView)convertView.findViewById(R.id.imageview_image);
			this.folderNameView = (TextView)convertView.findViewById(R.id.textview_dropbox_folder_name);
			this.overlayView = convertView.findViewById(R.id.overlay_translucent);
			this.indexView = (TextView)convertView.findViewById(R.id.textview_image_index);
		}

		@Override
		public boolean canUpdate(Item item) {
			// Only DropboxPhoto items are accepted; update casts without
			// checking again.
			return DropboxPhoto.class.isInstance(item);
		}

		@Override
		public void update(Item item) {
			DropboxPhoto photo = DropboxPhoto.class.cast(item);
			ImageLoader.loadImage(
					photoSource, context, photo.getImageUrl(),imageView,
					null, R.drawable.placeholder_featured, null,
					minBitmapDim, null);
			folderNameView.setText(photo.getFolderName());
			// Selected photos show the overlay and a 1-based index, so index 0 displays "1".
			// INVISIBLE hides the views but keeps their layout space.
			if(photo.isSelected()) {
				overlayView.setVisibility(View.VISIBLE);
				indexView.setVisibility(View.VISIBLE);
				indexView.setText(String.valueOf(photo.getIndexOfPhoto() + 1));
			} else {
				overlayView.setVisibility(View.INVISIBLE);
				indexView.setVisibility(View.INVISIBLE);
			}
		}
	}

}
