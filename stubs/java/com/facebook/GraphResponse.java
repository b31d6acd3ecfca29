/*
 * Stand-in for com.facebook.GraphResponse of the Facebook Android SDK: the JSON answer of one Graph
 * request, its error, and the requests for its neighbouring pages ("paging" links).
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    public enum PagingDirection {
        NEXT, PREVIOUS
    }

    private final GraphRequest request;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(GraphRequest request, JSONObject jsonObject, FacebookRequestError error) {
        this.request = request;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /**
     * The request for the next or previous page, or null when there is none.
     */
    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        JSONObject paging = jsonObject == null ? null : jsonObject.optJSONObject("paging");
        String url = paging == null ? null : paging.optString(direction == PagingDirection.NEXT ? "next" : "previous", null);
        return url == null ? null : GraphRequest.forUrl(request, url);
    }
}
