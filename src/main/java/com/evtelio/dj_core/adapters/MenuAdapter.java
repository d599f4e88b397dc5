/*
 * Supplies the navigation drawer rows from two parallel resource arrays, one of labels and one of
 * icon drawables, read once when the adapter is created. The row count depends on a login flag and
 * on the current Parse user: the final menu entry is counted only when login is enabled and a user
 * is authenticated. Each row is a single TextView with its icon drawn to the left of the label.
 */
package com.evtelio.dj_core.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtelio.dj_core.R;
import com.parse.ParseUser;

/**
 * An adapter for populating a list with menu items
 */
public class MenuAdapter extends BaseAdapter {

    private final TypedArray drawableIds;
    private final String[] menuItems;
    private final boolean login_enabled;

    public MenuAdapter(Context context){
        Resources res = context.getResources();
        menuItems = res.getStringArray(R.array.navigation_text);
        drawableIds = res.obtainTypedArray(R.array.navigation_resource_id);
        login_enabled = res.getBoolean(R.bool.login_enabled);
    }

    @Override
    public int getCount() {
        // Stays null when login is disabled, so the count then always leaves out the last entry.
        ParseUser user = null;
        if (login_enabled) {
            user = ParseUser.getCurrentUser();
        }
        // For example, with 6 labels, an authenticated user sees 6 rows and everyone else sees 5.
        return user != null && user.isAuthenticated() ? menuItems.length : menuItems.length - 1;
    }

    @Override
    public String getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.list_item_drawer, parent, false);
        }
        TextView navigationOptionView = (TextView) convertView;
        // An entry that is missing or is not a resource yields 0, which means no icon.
        int id = drawableIds.getResourceId(position, 0);
        // Drawables are set in both branches because a recycled row may still hold the icon of
        // another item.
        if(id != 0)
            navigationOptionView.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
        else
            navigationOptionView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

        navigationOptionView.setText(menuItems[position]);

        convertView.setVisibility(menuItems[position] != null ? View.VISIBLE : View.GONE);
        // A null label collapses its row to a hidden height of 1. The layout params exist because
        // the row was inflated against the parent.
        convertView.getLayoutParams().height = menuItems[position] != null ? ViewGroup.LayoutParams.WRAP_CONTENT : 1;
        return convertView;
    }
}
