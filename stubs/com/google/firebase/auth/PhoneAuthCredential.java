// Stand-in for Firebase Auth's PhoneAuthCredential.
package com.google.firebase.auth;

/**
 * Unlike Firebase's, this doesn't extend AuthCredential.
 */
public class PhoneAuthCredential {

    final String mVerificationId;
    final String mCode;

    PhoneAuthCredential(String verificationId, String code) {
        mVerificationId = verificationId;
        mCode = code;
    }
}
