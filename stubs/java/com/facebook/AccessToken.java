/*
 * Stand-in for the Facebook SDK's AccessToken: the signed-in Facebook account, its user id and
 * the profile that the Graph stand-in answers from.
 */
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String userId;
    final JSONObject profile;

    public AccessToken(String userId, JSONObject profile) {
        this.userId = userId;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Only stores the token, where the SDK's version also saves it and broadcasts the change.
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
