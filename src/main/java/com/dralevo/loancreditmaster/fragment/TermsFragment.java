/*
 * Shows terms text by loading a bundled HTML asset into a WebView, and loads a native library
 * named keys when the class initializes.
 */
package com.dralevo.loancreditmaster.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralevo.loancreditmaster.R;

public class TermsFragment extends Fragment {
    View rootView;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_terms,container,false);
        webView = (WebView)rootView.findViewById(R.id.webView1);
        webView.loadUrl("file:///android_asset/terms.html");

        return rootView;
    }

    static {
        // Runs once per class load, before any instance exists; a missing library throws
        // UnsatisfiedLinkError.
        System.loadLibrary("keys");
    }
}
