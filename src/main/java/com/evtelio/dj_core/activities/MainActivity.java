/*
 * Hosts the main screen: a navigation drawer whose list positions map by index onto the MenuItems
 * enum, and one content frame holding a single fragment under FRAGMENT_TAG. Drawer clicks go
 * through selectItem, which either starts an email or share intent, logs the Parse user out, or
 * swaps the fragment and title via getFragment. Three flags, set through setPlaying,
 * setRefreshAvailable and setEditAvailable, decide which action-bar items onPrepareOptionsMenu
 * shows. The refresh and edit actions find the current fragment by tag and cast it. When started
 * with IS_RESUMING_PLAYER true, it opens the CMS feed and music fragment instead of drawer
 * position 0.
 */
package com.evtelio.dj_core.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evtelio.dj_core.R;
import com.evtelio.dj_core.adapters.MenuAdapter;
import com.evtelio.dj_core.fragments.AlbumsFragment;
import com.evtelio.dj_core.fragments.DownloadFragment;
import com.evtelio.dj_core.fragments.EventsFragment;
import com.evtelio.dj_core.fragments.MusicFragment;
import com.evtelio.dj_core.fragments.SquareTracksFragment;
import com.evtelio.dj_core.fragments.TracksFragment;
import com.evtelio.dj_core.fragments.WebViewFragment;
import com.evtelio.dj_core.interfaces.RefreshableFragment;
import com.evtelio.dj_core.models.StandardTrack;
import com.evtelio.dj_core.network.Api;
import com.parse.ParseUser;

public class MainActivity extends Activity {
    /**
     * Intent extra read in onCreate; true skips selectItem and opens the CMS tracks feed plus the
     * music fragment.
     */
    public static final String IS_RESUMING_PLAYER = "is_resuming_player";
    /**
     * Every content fragment is added under this one tag, so the refresh and edit actions can look
     * up whatever is currently shown.
     */
    private static final String FRAGMENT_TAG = "FRAGMENT_TAG";
    /**
     * These three flags are read only in onPrepareOptionsMenu; each setter below changes one and
     * invalidates the menu.
     */
    private boolean isPlaying = false;
    private boolean isRefreshAvailable = false;
    private boolean isEditAvailable = false;

    private ListView drawerList;
    private DrawerLayout drawerLayout;
    private DrawerToggleListener drawerToggleListener;
    private MenuAdapter navigationMenuAdapter;

    /**
     * Index of the last drawer entry that swapped in a fragment; action entries such as BOOKING
     * leave it unchanged, so the checked item and the drawer-close title stay on the visible
     * content.
     */
    private int currentPosition;

    public static void newInstance(Context context, boolean isResumingPlayer) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(IS_RESUMING_PLAYER, isResumingPlayer);
        // NEW_TASK plus CLEAR_TASK drops the existing task, so this activity becomes its only one;
        // the context need not be an Activity because of NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void newInstance(Activity activity) {
        newInstance(activity, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Creates drawerToggleListener, which onPostCreate and onConfigurationChanged use later,
        // and must run after drawerList and drawerLayout are found.
        setupDrawer();

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        boolean isFromNotifications = getIntent().getBooleanExtra(IS_RESUMING_PLAYER, false);
        // This branch bypasses selectItem, so currentPosition keeps its default 0, which is
        // CMS_FEED and matches the fragment shown here.
        if (isFromNotifications) {
            TracksFragment tracksFragment = TracksFragment.newInstance(StandardTrack.MediaTypes.CMS_FEED);
            getFragmentManager().beginTransaction().replace(R.id.content_frame, tracksFragment, FRAGMENT_TAG).commit();
            MusicFragment.newInstance(getFragmentManager(), true);
        } else {
            selectItem(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d("MusicStuff", "[MainActivity] onNewIntent called!");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restore so the toggle's home icon matches whether the drawer is open.
        drawerToggleListener.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggleListener.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu call from the setters and the drawer
        // callbacks, so item visibility follows the current flags.
        menu.findItem(R.id.action_play).setVisible(isPlaying);
        menu.findItem(R.id.action_refresh).setVisible(isRefreshAvailable);
        menu.findItem(R.id.action_edit).setVisible(isEditAvailable);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The toggle consumes home-button taps to open or close the drawer; only unconsumed items
        // are matched against the action ids.
        if (!drawerToggleListener.onOptionsItemSelected(item)) {
            int itemId = item.getItemId();
            if (itemId == R.id.action_play) {
                MusicFragment.newInstance(getFragmentManager(), true);
            } else if (itemId == R.id.action_refresh) {
                // The cast assumes the tagged fragment implements RefreshableFragment; if it does
                // not, a ClassCastException follows. The item is visible only while
                // isRefreshAvailable is true.
                RefreshableFragment fragment = (RefreshableFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                fragment.refresh();
            } else if (itemId == R.id.action_edit) {
                // Same tag lookup, but cast to DownloadFragment, so the edit action relies on
                // isEditAvailable being true only while downloads are shown.
                DownloadFragment downloadsFragment = (DownloadFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                downloadsFragment.onEditButtonClicked();
            } else {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
        invalidateOptionsMenu();
    }

    public void setRefreshAvailable(boolean refreshAvailable) {
        isRefreshAvailable = refreshAvailable;
        invalidateOptionsMenu();
    }

    /**
     * Redraws the drawer list from its adapter, e.g. after logout in selectItem.
     */
    public void updateMenu() {
        navigationMenuAdapter.notifyDataSetChanged();
    }

    public void setEditAvailable(boolean editAvailable) {
        isEditAvailable = editAvailable;
        invalidateOptionsMenu();
    }

    private void setupDrawer() {
        navigationMenuAdapter = new MenuAdapter(this);
        drawerList.setAdapter(navigationMenuAdapter);

        drawerToggleListener = new DrawerToggleListener(this, drawerLayout);
        drawerLayout.setDrawerListener(drawerToggleListener);

        // Scrolls the list to the top entry; the checked highlight is set separately in
        // selectItem.
        drawerList.setSelection(0);
        drawerList.setOnItemClickListener(drawerSelectionListener);
    }

    /**
     * Field initializers run before onCreate, so this listener already exists when setupDrawer
     * attaches it.
     */
    private AdapterView.OnItemClickListener drawerSelectionListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    };

    /**
     * position indexes MenuItems.values(), so the drawer adapter's order must match the enum
     * order; e.g. position 3 is DOWNLOADS, and a position of 15 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private void selectItem(int position) {
        switch (MenuItems.values()[position]) {
            case BOOKING:
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", getString(R.string.contact_email), null));
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.booking_email_text));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.booking_email_subject));
                // The chooser gets a null title and lists the apps that handle mailto.
                startActivity(Intent.createChooser(sendIntent, null));
                break;
            case SHARE:
                sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_share_app));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_share_app_subject));
                sendIntent.setType("text/plain");
                // Unlike BOOKING, the share intent starts without a chooser.
                startActivity(sendIntent);
                break;
            case LOGOUT:
                ParseUser.logOut();
                Toast.makeText(this, "Logged out", Toast.LENGTH_SHORT).show();
                updateMenu();
                break;
            default:
                // Covers the twelve content entries. navigation_text is indexed by the same
                // position, so that array must line up with the enum, e.g. index 4 gives the
                // EVENTS title.
                currentPosition = position;
                swapFragment(position);
                String currentTitle = getResources().getStringArray(R.array.navigation_text)[position];
                setTitle(currentTitle);
                break;
        }

        // Rechecks currentPosition, not position, so after BOOKING, SHARE or LOGOUT the highlight
        // returns to the content entry still on screen.
        drawerList.setItemChecked(currentPosition, true);
        drawerLayout.closeDrawer(drawerList);
    }

    private void swapFragment(int position) {
        Fragment fragment = getFragment(position);

        FragmentManager fragmentManager = getFragmentManager();
        // Popping with a null name and INCLUSIVE clears the whole back stack, so Back does not
        // return to fragments pushed under the previous screen.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, FRAGMENT_TAG).commit();
    }

    /**
     * Maps each content entry to a new fragment. BOOKING, SHARE and LOGOUT reach the throw, but
     * selectItem handles them before calling swapFragment, so the throw fires only for a constant
     * that has no case.
     */
    private Fragment getFragment(int position) {
        Fragment fragment;
        switch (MenuItems.values()[position]) {
            case CMS_FEED:
                fragment = TracksFragment.newInstance(StandardTrack.MediaTypes.CMS_FEED);
                break;
            case REMIX_FEED:
                fragment = SquareTracksFragment.newInstance(StandardTrack.MediaTypes.REMIX_FEED);
                break;
            case VIDEO_FEED:
                fragment = TracksFragment.newInstance(StandardTrack.MediaTypes.VIDEO_FEED);
                break;
            case DOWNLOADS:
                fragment = new DownloadFragment();
                break;
            case EVENTS:
                fragment = new EventsFragment();
                break;
            case PHOTOS:
                fragment = new AlbumsFragment();
                break;
            case WEBVIEW1:
                fragment = WebViewFragment.newInstance(Api.endpoints.WEBVIEW1);
                break;
            case WEBVIEW2:
                fragment = WebViewFragment.newInstance(Api.endpoints.WEBVIEW2);
                break;
            case WEBVIEW3:
                fragment = WebViewFragment.newInstance(Api.endpoints.WEBVIEW3);
                break;
            case WEBVIEW4:
                fragment = WebViewFragment.newInstance(Api.endpoints.WEBVIEW4);
                break;
            case WEBVIEW5:
                fragment = WebViewFragment.newInstance(Api.endpoints.WEBVIEW5);
                break;
            case WEBVIEW6:
                fragment = WebViewFragment.newInstance(Api.endpoints.WEBVIEW6);
                break;
            default:
                throw new IllegalStateException("Unknown position: " + position);
        }

        return fragment;
    }

    /**
     * Swaps the action bar title between the navigation title and the current entry's title, and
     * refreshes action items on each open and close.
     */
    private class DrawerToggleListener extends ActionBarDrawerToggle {
        public DrawerToggleListener(Activity activity, DrawerLayout drawerLayout) {
            super(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            // Uses currentPosition, so closing after an action entry restores the title of the
            // content still shown.
            String title = getResources().getStringArray(R.array.navigation_text)[currentPosition];
            getActionBar().setTitle(title);
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            getActionBar().setTitle(R.string.navigation_title);
            invalidateOptionsMenu();
        }
    }

    /**
     * Constant order is a contract with the drawer adapter positions and the navigation_text
     * array; the first twelve show content and the last three start actions.
     */
    private enum MenuItems {
        CMS_FEED,
        REMIX_FEED,
        VIDEO_FEED,
        DOWNLOADS,
        EVENTS,
        PHOTOS,
        WEBVIEW1,
        WEBVIEW2,
        WEBVIEW3,
        WEBVIEW4,
        WEBVIEW5,
        WEBVIEW6,
        BOOKING,
        SHARE,
        LOGOUT
    }
}
