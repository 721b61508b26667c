package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK (the sign-in service and Graph server are not rebuilt here).
 * Requests are answered on the main looper from an in-memory graph of JSON nodes by path, which a
 * run or test fills with putNode. A path the graph lacks answers an error; a POST adds a "message"
 * entry to the "data" array of the node at its path.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final Map<String, JSONObject> s_graph = new HashMap<String, JSONObject>();

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final HttpMethod mHttpMethod;
    private Bundle mParameters;
    private Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    /** Puts a node into the graph at its path, without a leading slash. */
    public static void putNode(String graphPath, JSONObject node) {
        s_graph.put(graphPath, node);
    }

    public static JSONObject getNode(String graphPath) {
        return s_graph.get(graphPath);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /**
     * Returns nothing here; the SDK returns the GraphRequestAsyncTask that runs the request.
     */
    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse answer() {
        if (mAccessToken == null) {
            return new GraphResponse(null, new FacebookRequestError("An access token is required"));
        }
        JSONObject node = s_graph.get(mGraphPath);
        if (node == null) {
            return new GraphResponse(null, new FacebookRequestError("Unknown path: " + mGraphPath));
        }
        if (mHttpMethod == HttpMethod.POST) {
            try {
                if (!node.has("data")) {
                    node.put("data", new JSONArray());
                }
                node.getJSONArray("data").put(new JSONObject().put("message", mParameters.getString("message")));
            } catch (JSONException e) {
                return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
            }
        }
        return new GraphResponse(node, null);
    }
}
