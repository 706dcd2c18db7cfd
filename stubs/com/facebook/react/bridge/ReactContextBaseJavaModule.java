// Stand-in for React Native's ReactContextBaseJavaModule.
package com.facebook.react.bridge;

import android.app.Activity;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    /**
     * Unlike React Native, no getReactApplicationContext accessor exposes this.
     */
    private final ReactApplicationContext mReactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
    }

    protected Activity getCurrentActivity() {
        return mReactContext.getCurrentActivity();
    }
}
