/*
 * Shows a splash layout for two seconds, then either opens LoginActivity or goes to MainActivity.
 * The delay is posted in onResume and removed in onPause, so leaving the screen cancels it and
 * returning restarts the full wait. After login returns OK for a Facebook-linked user, a Graph
 * "me" request runs in the background. Its onCompleted callback saves a new ParseUser with name,
 * profile id and, when present, email.
 */
package com.evtelio.dj_core.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.evtelio.dj_core.R;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.ui.ParseLoginConfig;

import org.json.JSONObject;

public class SplashActivity extends Activity implements GraphRequest.GraphJSONObjectCallback {
    private static final long SPLASH_DELAY_MILLIS = 2000;

    private AccessToken accessToken;

    private Handler handler;

    /**
     * Login is shown only when both the login and Parse flags are true and no Parse user is signed
     * in. Its result comes back to onActivityResult with request code 0, and the early return
     * keeps MainActivity from also starting.
     */
    private Runnable displayTask = new Runnable() {
        @Override
        public void run() {
            Resources resources = getResources();
            if (resources.getBoolean(R.bool.login_enabled) && resources.getBoolean(R.bool.parse_enabled)) {
                if (ParseUser.getCurrentUser() == null) {
                    //If user is not logged in
                    ParseLoginConfig config = new ParseLoginConfig();
                    config.setFacebookLoginEnabled(true);
                    config.setAppLogo(R.drawable.app_launch_logo);
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    intent.putExtras(config.toBundle());
                    startActivityForResult(intent, 0);
                    return;
                }
            }

            launchMainActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();

        handler.postDelayed(displayTask, SPLASH_DELAY_MILLIS);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removing the pending task stops a backgrounded splash from launching login or the main
        // screen later.
        handler.removeCallbacks(displayTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancel still proceeds without a user. Any code other than cancel or OK only shows a
        // toast, and the onResume that follows re-posts displayTask, so the login check runs
        // again.
        if (resultCode == RESULT_CANCELED) {
            launchMainActivity();
        } else if (resultCode == RESULT_OK) {
            // getFacebookUser is asynchronous, so MainActivity starts without waiting for it;
            // onCompleted arrives later.
            if (ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())) {
                getFacebookUser();
            }
            launchMainActivity();
        } else {
            Toast.makeText(this, getString(R.string.error_login), Toast.LENGTH_SHORT).show();
        }
    }

    private void getFacebookUser() {
        accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(accessToken, this);

        Bundle requestParams = request.getParameters();
        // Requests the email and name fields on top of the request's existing parameters.
        requestParams.putString("fields", "email,name");
        request.setParameters(requestParams);
        request.executeAsync();
    }

    private void launchMainActivity() {
        MainActivity.newInstance(this);
        finish();
    }

    @Override
    public void onCompleted(JSONObject user, GraphResponse response) {
        if (user == null) {
            return;
        }

        // Without both name and id, nothing is saved.
        if (!user.has("name") || !user.has("id")) {
            return;
        }

        // Builds a new ParseUser rather than updating getCurrentUser(), then saves it
        // asynchronously.
        ParseUser parseUser = new ParseUser();
        parseUser.put("name", user.optString("name"));
        parseUser.put("fbProfileID", user.optString("id"));
        // optString returns an empty string for a missing key, so email is stored only when the
        // response has a non-empty value.
        String email = user.optString("email");
        if (!email.isEmpty()) {
            parseUser.put("email", email);
        }

        parseUser.saveInBackground();
    }
}
