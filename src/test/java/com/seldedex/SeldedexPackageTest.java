/*
 * Drives PhoneAuth and ReceivedMessages through Host against the Firebase stubs and Robolectric
 * shadows, checking the exact strings JS receives. JUnit builds a new Host for each test, so js
 * starts empty every time. Verification results and refusals are recorded at once, while sign-in
 * results appear only after host.idle().
 */
package com.seldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SeldedexPackageTest {

    private static final String PHONE = "+15555550100";
    /**
     * The stub derives the uid as a name-based UUID of the number, so the token is known ahead;
     * the number is ASCII, so default-charset and UTF-8 bytes match.
     */
    private static final String TOKEN = "resolved {token=" + UUID.nameUUIDFromBytes(PHONE.getBytes()) + "}";
    private static final String INVALID = "rejected InvalidCredentials ";
    /**
     * Expected for an empty number and for codes submitted without an SMS verification under way.
     */
    private static final String REFUSED = INVALID + "Could not validate phone number";
    private final Host host = new Host();

    @Test
    public void signsInWithTheCodeFromTheSms() {
        host.phoneAuth.verifyPhoneNumber(PHONE, 60, host);
        // Already resolved before idle, because the stub sends the SMS and calls onCodeSent inside
        // verifyPhoneNumber.
        assertTrue(host.js.get(0).matches("resolved \\{verificationId=.+}"));
        host.phoneAuth.signInWithCode(host.smsCode(), host);
        host.idle();
        assertEquals(TOKEN, host.js.get(1));
    }

    @Test
    public void theDevicesOwnNumberSignsInAtOnceWithoutSms() {
        // With the number matching the device's own line, the stub completes verification without
        // sending an SMS, so no verificationId resolve appears, only the token after idle.
        shadowOf(host.activity.getSystemService(TelephonyManager.class)).setLine1Number(PHONE);
        host.phoneAuth.verifyPhoneNumber(PHONE, 60, host);
        host.idle();
        // After the instant sign-in, an empty number and then a code are both refused without
        // waiting for idle.
        host.phoneAuth.verifyPhoneNumber("", 60, host);
        host.phoneAuth.signInWithCode("123456", host);
        assertEquals(List.of(TOKEN, REFUSED, REFUSED), host.js);
        assertNull(host.smsCode());
    }

    @Test
    public void anEmptyNumberIsRejectedAndLogged() {
        host.phoneAuth.verifyPhoneNumber("", 60, host);
        assertEquals(List.of(REFUSED), host.js);
        // The analytics stub logs "name params" under this tag, so the event name leads the
        // message.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("sms_login_failure"));
    }

    @Test
    public void signInRefusals() {
        host.phoneAuth.signInWithCode("123456", host);
        host.phoneAuth.verifyPhoneNumber(PHONE, 60, host);
        // Seven characters never equal the six-digit code, giving "Invalid code submitted".
        host.phoneAuth.signInWithCode("000000x", host);
        host.idle();
        // The second round reuses the same code, but the stub removed the verification after the
        // first success, so it fails as SignInFailed; js then holds refusal, verificationId,
        // invalid, token, SignInFailed.
        for (int i = 0; i < 2; i++) {
            host.phoneAuth.signInWithCode(host.smsCode(), host);
            host.idle();
        }
        assertEquals(REFUSED, host.js.get(0));
        assertEquals(List.of(INVALID + "Invalid code submitted", TOKEN, "rejected SignInFailed Could not validate credentials"),
                host.js.subList(2, 5));
    }

    @Test
    public void pendingMessagesReachJsOnResumeAndRequestUntilReset() {
        String event = "event fetch_pending_messages {pending_messages=[\"hi\"]}";
        // Writes the text straight into the file PendingMessagesUtil reads; mode 0 is
        // MODE_PRIVATE.
        host.activity.getSharedPreferences("pending_messages", 0).edit().putString("messages", "[\"hi\"]").commit();
        host.receivedMessages.checkForPending();
        // Before any resume the check emits nothing.
        assertEquals(List.of(), host.js);
        host.resume();
        host.receivedMessages.checkForPending();
        host.receivedMessages.resetPending();
        host.resume();
        host.receivedMessages.checkForPending();
        // The first resume and the request each emit the message, and after resetPending neither
        // the second resume nor the request does, leaving two equal events.
        assertEquals(List.of(event, event), host.js);
    }
}
