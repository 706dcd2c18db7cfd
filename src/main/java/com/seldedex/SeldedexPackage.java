/*
 * Hands React Native this app's two native modules: PhoneAuth, which also gets the host activity
 * given at construction, and ReceivedMessages, which gets only the bridge context.
 */
package com.seldedex;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.seldedex.firebase.PhoneAuth;
import com.seldedex.lifecycle.ReceivedMessages;

import java.util.Arrays;
import java.util.List;

public class SeldedexPackage implements ReactPackage {

    private final Activity mActivity;

    public SeldedexPackage(Activity activity) {
        mActivity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Host casts these by position, so PhoneAuth must stay first and ReceivedMessages second.
        return Arrays.asList(new PhoneAuth(reactContext, mActivity), new ReceivedMessages(reactContext));
    }
}
