/*
 * Stand-in for Parse's Facebook sign-in: the Facebook account is the profile given here, held by
 * the Facebook stand-in's AccessToken, and the Parse user is linked to it.
 */
package com.parse;

import android.content.Context;

import com.facebook.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseFacebookUtils {

    public static void initialize(Context context) {
        // Nothing to set up: the stand-in has no Facebook app to reach.
    }

    public static boolean isLinked(ParseUser user) {
        return user != null && user.linkedToFacebook;
    }

    /**
     * Signs in with the Facebook account of this name and e-mail and makes its user current.
     */
    public static ParseUser logIn(String name, String email) throws JSONException {
        // The id comes from the name and e-mail, so the same pair always gives the same account,
        // where Facebook assigns its own ids.
        String userId = Integer.toString(Math.abs((name + email).hashCode()));
        JSONObject profile = new JSONObject().put("name", name).put("email", email);
        AccessToken.setCurrentAccessToken(new AccessToken(userId, profile));

        ParseUser user = ParseUser.logIn(name, userId);
        user.linkedToFacebook = true;
        return user;
    }
}
