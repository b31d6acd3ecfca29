/*
 * Stand-in for com.facebook.GraphRequest of the Facebook Android SDK: a GET of a Graph path with
 * the access token, answered by the Graph host set with setGraphUrl (by default the service's
 * own). The answer's JSON, or its "error" object, becomes the GraphResponse.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /**
     * No Graph API version goes into the path here; the Facebook SDK puts one in front of the
     * Graph path.
     */
    private static String graphUrl = "https://graph.facebook.com";

    private final AccessToken accessToken;
    private final String url;
    private Bundle parameters = new Bundle();
    private Callback callback;

    private GraphRequest(AccessToken accessToken, String url, Callback callback) {
        this.accessToken = accessToken;
        this.url = url;
        this.callback = callback;
    }

    public static synchronized void setGraphUrl(String url) {
        graphUrl = url;
    }

    private static synchronized String getGraphUrl() {
        return graphUrl;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, getGraphUrl() + "/" + graphPath, callback);
    }

    /**
     * A request of a full URL (a paging link), which already holds its parameters.
     */
    static GraphRequest forUrl(GraphRequest request, String url) {
        return new GraphRequest(request.accessToken, url, request.callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public GraphResponse executeAndWait() {
        GraphResponse response = execute();
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    public void executeAsync() {
        // The callback runs on this new thread, unlike the Facebook SDK, whose executeAsync
        // delivers it on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                executeAndWait();
            }
        }).start();
    }

    private GraphResponse execute() {
        Uri.Builder uri = Uri.parse(url).buildUpon();
        for (String key : parameters.keySet()) {
            uri.appendQueryParameter(key, String.valueOf(parameters.get(key)));
        }
        if (accessToken != null && Uri.parse(url).getQueryParameter("access_token") == null) {
            uri.appendQueryParameter("access_token", accessToken.getToken());
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            try {
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int length;
                while (in != null && (length = in.read(buffer)) != -1) {
                    body.write(buffer, 0, length);
                }
                JSONObject json = new JSONObject(body.toString("UTF-8"));
                if (json.has("error")) {
                    return new GraphResponse(this, null, FacebookRequestError.fromJson(json.getJSONObject("error")));
                }
                return new GraphResponse(this, json, null);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return new GraphResponse(this, null, new FacebookRequestError(-1, e.getMessage(), null));
        } catch (JSONException e) {
            return new GraphResponse(this, null, new FacebookRequestError(-1, e.getMessage(), null));
        }
    }
}
