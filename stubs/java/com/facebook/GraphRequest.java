/*
 * Stand-in for the Facebook SDK's GraphRequest, for the "me" request only: it answers on the main
 * thread from the access token's account, with the id and the fields asked for in "fields", or
 * with null when there is no token.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, where the SDK returns the GraphRequestAsyncTask that runs the request; here
     * the answer is built on the main thread and no server is asked.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = accessToken == null ? null : answer();
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    private JSONObject answer() {
        try {
            JSONObject me = new JSONObject().put("id", accessToken.getUserId());
            // With no "fields" parameter only the id comes back, where Graph also gives the name
            // by default.
            for (String field : parameters.getString("fields", "").split(",")) {
                if (accessToken.profile.has(field)) {
                    me.put(field, accessToken.profile.get(field));
                }
            }
            return me;
        } catch (JSONException e) {
            return null;
        }
    }
}
