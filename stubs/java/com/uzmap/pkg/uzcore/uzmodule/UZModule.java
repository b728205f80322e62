package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the APICloud engine's module base class (a host program, not rebuilt here). The
 * host calls the module's jsmethod_ methods and hands it the result of a screen it started or of a
 * permission request.
 */
public class UZModule {
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    /**
     * The Activity that holds the web view.
     */
    protected Activity context() {
        return webView.getActivity();
    }

    /**
     * Starts the screen from the web view's Activity; the host hands its result to
     * onActivityResult.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        context().startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The host hands on the result of a permission request made from its Activity.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
