/*
 * Runs Firebase phone-number verification for JavaScript callers and signs the user in with the
 * result. verifyPhoneNumber clears any earlier state and starts verification. Its callbacks either
 * store a verification ID and resolve the promise with it, or store an automatically obtained
 * credential and pass the same promise to signInWithCode. signInWithCode builds a credential from
 * the stored ID and a user-entered code, or reuses the stored credential when the code is null,
 * then resolves with the user's uid. Both methods share mVerificationId and mCredential, so
 * verification must be started before signing in.
 */
package com.seldedex.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

public class PhoneAuth extends ReactContextBaseJavaModule {

    /**
     * Analytics event name logged on each failure path in both methods; the attached params differ
     * per path.
     */
    private static final String SMS_LOGIN_FAILURE = "sms_login_failure";
    /**
     * Set either by automatic verification in onVerificationCompleted or built from a code in
     * signInWithCode.
     */
    private PhoneAuthCredential mCredential;
    /**
     * Set by onCodeSent or onCodeAutoRetrievalTimeOut; signInWithCode needs it to turn a typed
     * code into a credential.
     */
    private String mVerificationId;

    private Activity mActivity;
    private FirebaseAnalytics mAnalytics;

    public PhoneAuth (ReactApplicationContext reactContext, Activity activity) {
        super(reactContext);
        mActivity = activity;
        // Analytics is taken from the activity passed in, not from the React context.
        mAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public String getName() {
        return "PhoneAuth";
    }

    /**
     * The timeout is in seconds and is handed to Firebase along with the activity; the promise is
     * settled by whichever callback fires first.
     */
    @ReactMethod
    public void verifyPhoneNumber(final String phoneNumber, int timeout, final Promise promise) {
        final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            // A promise may be settled only once, but one attempt can fire several callbacks, such
            // as a code being sent and then the auto-retrieval timeout; the first callback sets
            // this flag and later ones do nothing.
            private boolean promiseFulfilled = false;

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                if (!promiseFulfilled) {
                    // The credential is stored before calling signInWithCode with a null code, so
                    // that method uses it as-is and the promise resolves with a uid instead of a
                    // verification ID.
                    mCredential = phoneAuthCredential;
                    promiseFulfilled = true;
                    signInWithCode(null, promise);
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                if (promiseFulfilled) return;
                Bundle params = new Bundle();
                params.putString("phone_number", phoneNumber);
                params.putString("sms_auth_error", e.getMessage());
                mAnalytics.logEvent(SMS_LOGIN_FAILURE, params);
                this.promiseFulfilled = true;
                // Firebase exception types are mapped to reject codes that JavaScript can branch
                // on; anything else becomes UnknownError.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    promise.reject("InvalidCredentials", "Could not validate phone number", e);
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    promise.reject("TooManyRequests", "Too many requests. Please wait a few minutes and try again", e);
                } else {
                    promise.reject("UnknownError", "Could not validate", e);
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                if (!promiseFulfilled) {
                    promiseFulfilled = true;
                    // Kept so a later signInWithCode call with the user's SMS code can build the
                    // credential.
                    mVerificationId = verificationId;
                    WritableMap response = Arguments.createMap();
                    response.putString("verificationId", verificationId);
                    promise.resolve(response);
                }
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(String verificationId) {
                // Logged as a failure, but it resolves with the same shape as onCodeSent, so
                // JavaScript can still ask the user to type the code.
                if (!promiseFulfilled) {
                    Bundle params = new Bundle();
                    params.putString("phone_number", phoneNumber);
                    params.putString("sms_auth_error", "Auto Retrieval Timeout");
                    mAnalytics.logEvent(SMS_LOGIN_FAILURE, params);
                    promiseFulfilled = true;
                    mVerificationId = verificationId;
                    WritableMap response = Arguments.createMap();
                    response.putString("verificationId", verificationId);
                    promise.resolve(response);
                }
            }
        };

        // clear any verification ID or credential left over from an earlier attempt
        mVerificationId = null;
        // Resetting both fields keeps signInWithCode from reusing an ID or credential left over
        // from a previous number.
        mCredential = null;
        PhoneAuthProvider.getInstance()
                .verifyPhoneNumber(
                        phoneNumber,
                        timeout,
                        TimeUnit.SECONDS,
                        this.mActivity,
                        callbacks
                );
    }

    @ReactMethod
    public void signInWithCode(final String code, final Promise promise) {
        // Neither value is set when verification was never started or no callback has fired yet;
        // the call rejects without contacting Firebase.
        if (this.mVerificationId == null && this.mCredential == null) {
            Bundle params = new Bundle();
            params.putString("error", "No verification ID found");
            mAnalytics.logEvent(SMS_LOGIN_FAILURE, params);
            promise.reject("InvalidCredentials", "Could not validate phone number", new Error("No verificationId found for code"));
        } else {
            // A non-null code replaces any stored credential, so a typed code takes priority over
            // one obtained automatically.
            if (code != null) {
                mCredential = PhoneAuthProvider.getCredential(mVerificationId, code);
            }
            FirebaseAuth.getInstance()
                    .signInWithCredential(mCredential)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                FirebaseUser user = task.getResult().getUser();
                                WritableMap response = Arguments.createMap();
                                // The resolved key is named token, but it carries the Firebase
                                // user's uid.
                                response.putString("token", user.getUid());
                                promise.resolve(response);
                            } else {
                                Exception e = task.getException();
                                Bundle params = new Bundle();
                                params.putString("sms_auth_error", e.getMessage());
                                mAnalytics.logEvent(SMS_LOGIN_FAILURE, params);
                                // Invalid-credential errors here mean a wrong code, so they get a
                                // different message from the one in verifyPhoneNumber.
                                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                                    promise.reject("InvalidCredentials", "Invalid code submitted", e);
                                } else {
                                    promise.reject("SignInFailed", "Could not validate credentials", e);
                                }
                            }
                        }
                    });
        }
    }
}
