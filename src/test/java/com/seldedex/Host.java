/*
 * One object serves as both the device event emitter and the promise passed to every module call,
 * so every emit, resolve and reject lands in js as one string, in call order. The modules come
 * from SeldedexPackage over a bridge context wrapping a Robolectric activity, and tests drive the
 * lifecycle and main looper by hand through resume and idle.
 */
package com.seldedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.seldedex.firebase.PhoneAuth;
import com.seldedex.lifecycle.ReceivedMessages;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import java.util.ArrayList;
import java.util.List;

/** React Native's part: the host activity, the bridge, and JS, which keeps what it gets in order. */
public class Host implements RCTDeviceEventEmitter, Promise {

    public final List<String> js = new ArrayList<>();
    /**
     * setup() takes the activity through create, start and resume.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ReactApplicationContext context = new ReactApplicationContext(activity.getApplicationContext());
    public final PhoneAuth phoneAuth;
    public final ReceivedMessages receivedMessages;

    public Host() {
        // Without this, getJSModule on this context returns null.
        context.setJSModule(RCTDeviceEventEmitter.class, this);
        List<NativeModule> modules = new SeldedexPackage(activity).createNativeModules(context);
        phoneAuth = (PhoneAuth) modules.get(0);
        receivedMessages = (ReceivedMessages) modules.get(1);
    }

    public void resume() {
        context.onHostResume(activity);
    }

    // the sign-in's listeners wait on the main looper
    public void idle() {
        // Runs every queued main-looper task, including ones those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public String smsCode() {
        TextSmsParams sms = shadowOf(activity.getSystemService(SmsManager.class)).getLastSentTextMessageParams();
        // The SMS text starts with the code, so "042817 is your verification code." gives
        // "042817"; null when nothing was sent.
        return sms == null ? null : sms.getText().split(" ")[0];
    }

    @Override
    public void emit(String eventName, Object data) {
        js.add("event " + eventName + " " + data);
    }

    @Override
    public void resolve(Object value) {
        js.add("resolved " + value);
    }

    @Override
    public void reject(String code, String message, Throwable e) {
        // The throwable is dropped, so tests compare only code and message.
        js.add("rejected " + code + " " + message);
    }
}
