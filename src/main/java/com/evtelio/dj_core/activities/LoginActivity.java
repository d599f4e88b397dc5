package com.evtelio.dj_core.activities;

import com.parse.ui.ParseLoginActivity;

/**
 * The sign-in screen. SplashActivity starts it with a ParseLoginConfig bundle and reads its
 * result.
 */
public class LoginActivity extends ParseLoginActivity {
}
