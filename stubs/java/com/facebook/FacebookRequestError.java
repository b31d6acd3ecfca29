/*
 * Stand-in for com.facebook.FacebookRequestError of the Facebook Android SDK: the "error" object of
 * a Graph answer (or a failed connection, code -1).
 */
package com.facebook;

import org.json.JSONObject;

/**
 * Unlike the SDK's class, this keeps no exception or category; a connection failure shows only as
 * code -1.
 */
public final class FacebookRequestError {

    private final int errorCode;
    private final String errorMessage;
    private final String errorUserMessage;

    FacebookRequestError(int errorCode, String errorMessage, String errorUserMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorUserMessage = errorUserMessage;
    }

    static FacebookRequestError fromJson(JSONObject error) {
        return new FacebookRequestError(error.optInt("code", -1), error.optString("message", null),
                error.optString("error_user_msg", null));
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorUserMessage() {
        return errorUserMessage;
    }
}
