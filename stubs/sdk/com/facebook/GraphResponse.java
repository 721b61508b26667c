package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK (the sign-in service and Graph server are not rebuilt here).
 * A Graph answer: the node, or the error.
 */
public class GraphResponse {
    private final JSONObject mJsonObject;
    private final FacebookRequestError mError;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        mJsonObject = jsonObject;
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mJsonObject;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
