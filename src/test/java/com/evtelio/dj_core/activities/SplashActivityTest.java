/*
 * Robolectric tests that drive the splash screen through its sign-in hand-off and check what each
 * sign-in result leads to. splash() builds and starts the splash, login() runs the looper past its
 * delay and collects the sign-in intent it started for a result, and signIn() runs that sign-in
 * screen with typed fields and a tapped button. Each test then returns one result code to the
 * splash with receiveResult. main() builds the screen the splash starts next, and the test checks
 * its drawer, a logout, a saved Parse profile or a toast.
 */
package com.evtelio.dj_core.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evtelio.dj_core.AppTest;
import com.evtelio.dj_core.R;
import com.facebook.AccessToken;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    private ShadowActivity splash() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return shadowOf(activity);
    }

    /**
     * Passes the splash and returns the sign-in it starts.
     */
    private Intent login(ShadowActivity splash) {
        // Advances the main looper clock by two seconds so the splash's delayed work runs; the
        // first test shows that nothing has started at 1.9 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent login = splash.getNextStartedActivityForResult().intent;
        // The same start is also taken off the plain started-activity queue, so later
        // getNextStartedActivity calls see only what the splash starts after the result.
        assertEquals(login, splash.getNextStartedActivity());
        return login;
    }

    /**
     * Fills the sign-in screen's fields in order and taps one of its buttons.
     */
    private Intent signIn(Intent loginIntent, int button, String... fields) {
        // Builds the sign-in screen from the splash's own intent and walks the direct children of
        // its first content view.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        LinearLayout form = (LinearLayout) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        int field = 0;
        int buttons = 0;
        for (int i = 0; i < form.getChildCount(); i++) {
            // EditTexts get the given strings in order; when the strings run out, the remaining
            // fields are left as they are.
            if (form.getChildAt(i) instanceof EditText && field < fields.length) {
                ((EditText) form.getChildAt(i)).setText(fields[field++]);
            } else if (form.getChildAt(i) instanceof Button && buttons++ == button) {
                form.getChildAt(i).performClick();
            }
        }
        // Tapping a sign-in button must close the sign-in screen.
        assertTrue(login.isFinishing());
        // Returns the intent it was given, so receiveResult can match it with the splash's pending
        // request.
        return loginIntent;
    }

    private MainActivity main(ShadowActivity splash) {
        Intent intent = splash.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private int drawerRows(MainActivity activity) {
        return ((ListView) activity.findViewById(R.id.drawer_list)).getAdapter().getCount();
    }

    @Test
    public void splashOffersSignInAfterTwoSecondsAndBackingOutOpensTheMainScreen() {
        ShadowActivity splash = splash();
        // 1900 ms is just short of the two seconds login() waits, so nothing may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(splash.getNextStartedActivity());

        Intent login = login(splash);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Cancelling sign-in still moves on to the main screen, whose drawer then has 14 rows.
        splash.receiveResult(login, Activity.RESULT_CANCELED, null);
        MainActivity activity = main(splash);
        assertEquals("CMS Feed", activity.getTitle().toString());
        assertEquals(14, drawerRows(activity));
    }

    @Test
    public void signingInOpensTheMainScreenWithLogoutWhichLogsOut() {
        ShadowActivity splash = splash();
        Intent login = login(splash);
        // Taps the first button after filling two fields, and reports success to the splash.
        splash.receiveResult(signIn(login, 0, "dj", "secret"), Activity.RESULT_OK, null);

        MainActivity activity = main(splash);
        // A signed-in user gets one more drawer row than the 14 seen after a cancelled sign-in.
        assertEquals(15, drawerRows(activity));

        ListView drawer = activity.findViewById(R.id.drawer_list);
        // Position 14 is the last of the 15 zero-based rows, the logout entry; after it the drawer
        // shrinks back to 14.
        drawer.performItemClick(null, 14, 14);
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
        assertNull(ParseUser.getCurrentUser());
        assertEquals(14, drawerRows(activity));
    }

    @Test
    public void facebookSignInSavesTheProfileOnAParseUser() throws Exception {
        ShadowActivity splash = splash();
        Intent login = login(splash);
        // Taps the second button with three field values, the middle one left blank.
        splash.receiveResult(signIn(login, 1, "Jo Deejay", "", "jo@example.com"), Activity.RESULT_OK, null);
        assertNotNull(splash.getNextStartedActivity());

        // The count is taken first because the profile is saved asynchronously; the object at that
        // index is the one this sign-in saved.
        int saved = ParseObject.getSavedObjects().size();
        waitUntil(() -> ParseObject.getSavedObjects().size() > saved);
        ParseObject user = ParseObject.getSavedObjects().get(saved);
        assertTrue(user instanceof ParseUser);
        assertEquals("Jo Deejay", user.get("name"));
        // The stored profile id must match the current Facebook access token's user id.
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), user.get("fbProfileID"));
        assertEquals("jo@example.com", user.get("email"));
    }

    @Test
    public void anotherSignInResultToastsAndStays() {
        ShadowActivity splash = splash();
        Intent login = login(splash);
        // RESULT_FIRST_USER is neither OK nor cancelled; the splash toasts and starts nothing.
        splash.receiveResult(login, Activity.RESULT_FIRST_USER, null);

        assertEquals("Sign-in failed.", ShadowToast.getTextOfLatestToast());
        assertNull(splash.getNextStartedActivity());
    }
}
