/*
 * Keeps the array that subclasses read through getItem and draw in getView. updateData swaps the
 * whole array and notifies observers, and each row's id is its position.
 */
package com.evtelio.dj_core.adapters;

import android.widget.BaseAdapter;

/**
 * A BaseAdapter over an array. A null array shows no rows.
 */
public abstract class BasicArrayAdapter<T> extends BaseAdapter {

    private T[] data;

    public BasicArrayAdapter() {
    }

    public BasicArrayAdapter(T[] data) {
        this.data = data;
    }

    public void updateData(T[] data) {
        this.data = data;
        // Without this call the attached list keeps the old row count and stale rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.length;
    }

    @Override
    public T getItem(int position) {
        // Only called for positions below getCount, and getCount is zero while data is null.
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
