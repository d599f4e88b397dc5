/*
 * Builds a WebView in code, with no layout, and loads the address that newInstance stored in the
 * fragment's arguments. The arguments are kept when the fragment is recreated, so the same page
 * loads again.
 */
package com.evtelio.dj_core.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page whose address is stored under URL.
 */
public class WebViewFragment extends Fragment {
    /**
     * The key of the address in the arguments bundle.
     */
    private static final String URL = "url";

    /**
     * Use this factory: onCreateView reads the address from the arguments, so they must be set
     * before the view is built.
     */
    public static WebViewFragment newInstance(String url) {
        final WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new WebView is made on each call, so every recreated view loads the page from the
        // start.
        WebView webView = new WebView(getActivity());
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(URL));
        return webView;
    }
}
