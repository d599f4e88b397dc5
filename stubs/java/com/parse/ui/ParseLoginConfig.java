/*
 * Stand-in for ParseUI's ParseLoginConfig: the sign-in screen's options, carried in the intent's
 * extras.
 */
package com.parse.ui;

import android.os.Bundle;

public class ParseLoginConfig {
    private static final String FACEBOOK_LOGIN_ENABLED = "com.parse.ui.ParseLoginActivity.FACEBOOK_LOGIN_ENABLED";
    private static final String APP_LOGO = "com.parse.ui.ParseLoginActivity.APP_LOGO";

    private boolean facebookLoginEnabled;
    private int appLogo;

    public void setFacebookLoginEnabled(boolean facebookLoginEnabled) {
        this.facebookLoginEnabled = facebookLoginEnabled;
    }

    public void setAppLogo(int appLogo) {
        this.appLogo = appLogo;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(FACEBOOK_LOGIN_ENABLED, facebookLoginEnabled);
        bundle.putInt(APP_LOGO, appLogo);
        return bundle;
    }

    /**
     * Reads only these two keys, where ParseUI's version also takes a Context and reads many more
     * options.
     */
    static ParseLoginConfig fromBundle(Bundle bundle) {
        ParseLoginConfig config = new ParseLoginConfig();
        config.facebookLoginEnabled = bundle.getBoolean(FACEBOOK_LOGIN_ENABLED);
        config.appLogo = bundle.getInt(APP_LOGO);
        return config;
    }

    boolean isFacebookLoginEnabled() {
        return facebookLoginEnabled;
    }

    int getAppLogo() {
        return appLogo;
    }
}
