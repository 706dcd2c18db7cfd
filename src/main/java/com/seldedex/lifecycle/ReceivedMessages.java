/*
 * Forwards pending messages from PendingMessagesUtil to JavaScript as a fetch_pending_messages
 * device event. The module registers itself as a lifecycle listener, so a check runs on every host
 * resume. JavaScript can also start a check with checkForPending or clear the store with
 * resetPending. Each path needs a current activity to get the application context and does nothing
 * without one.
 */
package com.seldedex.lifecycle;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.seldedex.utils.PendingMessagesUtil;

public class ReceivedMessages extends ReactContextBaseJavaModule implements LifecycleEventListener {

    private static final String TAG = "ReceivedMessages";

    private ReactApplicationContext mReactContext;

    public ReceivedMessages(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext=reactContext;
        // Registering here means onHostResume runs for the life of this React context without any
        // setup from JavaScript.
        mReactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return "ReceivedMessages";
    }

    @ReactMethod
    public void checkForPending() {
        getPendingMessages();
    }

    @ReactMethod
    public void resetPending() {
        // The application context from the current activity is what PendingMessagesUtil receives;
        // with no activity attached, the reset is skipped.
        Activity currentActivity = this.getCurrentActivity();
        if (currentActivity != null) {
            PendingMessagesUtil.reset(currentActivity.getApplicationContext());
        }
    }

    @Override
    public void onHostResume() {
        getPendingMessages();
    }

    @Override
    public void onHostPause(){}

    @Override
    public void onHostDestroy(){}

    private void getPendingMessages() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            String pendingMessages = PendingMessagesUtil.getMessages(currentActivity.getApplicationContext());
            Log.d(TAG, "Pending messages: " + pendingMessages);
            // A null result means nothing is emitted; the string is passed to JavaScript unchanged
            // under the key pending_messages.
            if (pendingMessages != null) {
                WritableMap params = Arguments.createMap();
                params.putString("pending_messages", pendingMessages);
                mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("fetch_pending_messages", params);
            }
        }
    }
}
