package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * Stand-in for the APICloud engine's call context (a host program, not rebuilt here): one JS
 * call, with the JS callback that its answer goes to.
 */
public class UZModuleContext {
    private final Consumer<JSONObject> jsCallback;

    public UZModuleContext(Consumer<JSONObject> jsCallback) {
        this.jsCallback = jsCallback;
    }

    public void success(JSONObject ret) {
        jsCallback.accept(ret);
    }
}
