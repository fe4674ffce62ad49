/*
 * Unlike the Facebook SDK's GraphResponse, this stub holds no request or connection and has no
 * getRequest.
 */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphResponse: the body of a Graph answer (an object or an
 * array) or the error that ended the request.
 */
public class GraphResponse {
    private final String rawResponse;
    private final FacebookRequestError error;
    private JSONObject jsonObject;
    private JSONArray jsonArray;

    GraphResponse(String rawResponse, FacebookRequestError error) {
        this.rawResponse = rawResponse;
        FacebookRequestError parseError = null;
        if (rawResponse != null) {
            try {
                if (rawResponse.trim().startsWith("[")) {
                    jsonArray = new JSONArray(rawResponse);
                } else {
                    jsonObject = new JSONObject(rawResponse);
                }
            } catch (JSONException e) {
                parseError = new FacebookRequestError(-1, "parse", e.getMessage());
            }
        }
        this.error = error != null ? error : parseError;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public JSONArray getJSONArray() {
        return jsonArray;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
