/*
 * Sets up third-party services once per process start, before any activity runs. Facebook is
 * configured unless its app id resource is exactly "@0". Parse (crash reporting, server, app id,
 * local datastore, installation save, Facebook linking) is set up only when the parse_enabled flag
 * is true. Api.init runs in every case.
 */
package com.evtelio.dj_core;

import android.app.Application;

import com.evtelio.dj_core.network.Api;
import com.facebook.FacebookSdk;
import com.parse.Parse;
import com.parse.ParseCrashReporting;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;

public class DJCoreApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        //Init Facebook app id
        String facebookAppId = getString(R.string.facebook_app_id);
        // matches() is a full regex match, so only the exact string "@0" skips Facebook setup; any
        // other value, including one containing "@0", passes.
        if (!facebookAppId.matches("@0")) {
            FacebookSdk.setApplicationId(facebookAppId);
            FacebookSdk.sdkInitialize(this);
        }

        if (getResources().getBoolean(R.bool.parse_enabled)) {
            ParseCrashReporting.enable(this);
            Parse.Configuration.Builder configBuilder = new Parse.Configuration.Builder(this);
            configBuilder.server(getString(R.string.parse_server));
            configBuilder.applicationId(getString(R.string.parse_app_id));
            configBuilder.enableLocalDataStore();
            Parse.initialize(configBuilder.build());

            // Must follow Parse.initialize; the installation is saved asynchronously, so startup
            // does not wait on the network.
            ParseInstallation.getCurrentInstallation().saveInBackground();
            ParseFacebookUtils.initialize(this);
        }

        Api.init(this);
    }
}
