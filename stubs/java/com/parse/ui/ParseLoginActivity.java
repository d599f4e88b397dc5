/*
 * Stand-in for ParseUI's sign-in screen: the app logo, a username and a password with a sign-in
 * button, and, when the config enables it, a Facebook sign-in with the account's name (the
 * username field) and e-mail. A sign-in ends with RESULT_OK; Back ends with RESULT_CANCELED.
 */
package com.parse.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import org.json.JSONException;

public class ParseLoginActivity extends Activity {

    private EditText usernameField;
    private EditText passwordField;
    private EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ParseLoginConfig config = ParseLoginConfig.fromBundle(getIntent().getExtras());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView logo = new ImageView(this);
        logo.setImageResource(config.getAppLogo());
        layout.addView(logo);

        usernameField = addField(layout, "Username", InputType.TYPE_CLASS_TEXT);
        passwordField = addField(layout, "Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addButton(layout, "Log in", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failed sign-in leaves the screen as it is with no message, where ParseUI shows
                // an error.
                if (ParseUser.logIn(usernameField.getText().toString(), passwordField.getText().toString()) != null) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        if (config.isFacebookLoginEnabled()) {
            emailField = addField(layout, "E-mail (Facebook)", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            addButton(layout, "Log in with Facebook", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ParseFacebookUtils.logIn(usernameField.getText().toString(), emailField.getText().toString());
                        setResult(RESULT_OK);
                    } catch (JSONException e) {
                        // The Facebook sign-in fails here only when the profile JSON cannot be
                        // built, and then the screen ends with RESULT_FIRST_USER.
                        setResult(RESULT_FIRST_USER);
                    }
                    finish();
                }
            });
        }
        setContentView(layout);
    }

    private EditText addField(LinearLayout layout, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        layout.addView(field);
        return field;
    }

    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }
}
