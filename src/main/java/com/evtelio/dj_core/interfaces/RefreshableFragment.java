/*
 * Each implementation chooses what it reloads when refresh is called.
 */
package com.evtelio.dj_core.interfaces;

/**
 * A fragment whose content the action bar's refresh item reloads.
 */
public interface RefreshableFragment {
    void refresh();
}
