// Stand-in for Firebase Auth's PhoneAuthProvider: sends codes with the device's SmsManager.
package com.google.firebase.auth;

import android.app.Activity;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.google.firebase.FirebaseException;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /**
     * Timeout and unit are ignored and callbacks run before returning; Firebase calls back later,
     * including onCodeAutoRetrievalTimeOut.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{7,14}")) {
            callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("Malformed phone number"));
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        FirebaseAuth.getInstance().startVerification(verificationId, code, phoneNumber);
        // Instant completion only on a match with the device's line; Firebase uses instant
        // verification or SMS auto-retrieval.
        if (phoneNumber.equals(activity.getSystemService(TelephonyManager.class).getLine1Number())) {
            callbacks.onVerificationCompleted(getCredential(verificationId, code));
        } else {
            activity.getSystemService(SmsManager.class)
                    .sendTextMessage(phoneNumber, null, code + " is your verification code.", null, null);
            callbacks.onCodeSent(verificationId, new ForceResendingToken());
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    public static class ForceResendingToken {
    }
}
