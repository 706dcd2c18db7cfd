// Stand-in for React Native's ReactApplicationContext: keeps JS modules and lifecycle listeners.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactApplicationContext extends ContextWrapper {

    private final List<LifecycleEventListener> mListeners = new ArrayList<>();
    private final Map<Class<?>, Object> mJSModules = new HashMap<>();
    private Activity mCurrentActivity;

    public ReactApplicationContext(Context context) {
        super(context);
    }

    /**
     * Only stores the listener; React Native also calls its onHostResume at once when the host is
     * already resumed.
     */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mListeners.add(listener);
    }

    public <T> T getJSModule(Class<T> type) {
        return type.cast(mJSModules.get(type));
    }

    public <T> void setJSModule(Class<T> type, T module) {
        mJSModules.put(type, module);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        for (LifecycleEventListener listener : mListeners) {
            listener.onHostResume();
        }
    }
}
