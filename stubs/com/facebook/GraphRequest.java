// Stand-in for the Facebook SDK (com.facebook.*), written for this project; see FacebookSdk.
// A request answers from the account of its access token: "/me" gives the requested fields (id and
// name unless "fields" says otherwise), "/me/friends" gives {"data":[...]}; without a token it
// answers an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing here; the Facebook SDK's executeAsync returns the GraphRequestAsyncTask it
     * starts.
     */
    public void executeAsync() {
        FacebookSdk.record("graph " + graphPath + " " + parameters.getString("fields", ""));
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer()));
    }

    private GraphResponse answer() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError(190, "An active access token must be used"));
        }
        try {
            JSONObject json = new JSONObject();
            if (graphPath.equals("/me/friends")) {
                json.put("data", new JSONArray(accessToken.account.getString("friends", "[]")));
            } else {
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    json.putOpt(field, field.equals("id") ? accessToken.getUserId() : accessToken.account.getString(field));
                }
            }
            return new GraphResponse(json, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(100, e.getMessage()));
        }
    }
}
