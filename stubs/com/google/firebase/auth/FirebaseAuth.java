// Stand-in for Firebase Auth: signs in a verification once, with its code.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    // verification ID -> its code and phone number
    private final Map<String, String[]> mVerifications = new HashMap<>();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    void startVerification(String verificationId, String code, String phoneNumber) {
        mVerifications.put(verificationId, new String[] {code, phoneNumber});
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        // Checked only in memory without expiry; Firebase verifies on its servers.
        String[] verification = mVerifications.get(credential.mVerificationId);
        if (verification == null) {
            return Tasks.forException(new FirebaseException("Unknown or used verification ID"));
        }
        if (!verification[0].equals(credential.mCode)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("Wrong verification code"));
        }
        mVerifications.remove(credential.mVerificationId);
        // A name-based UUID of the number, not a server-assigned uid.
        FirebaseUser user = new FirebaseUser(UUID.nameUUIDFromBytes(verification[1].getBytes(StandardCharsets.UTF_8)).toString());
        return Tasks.forResult(() -> user);
    }
}
