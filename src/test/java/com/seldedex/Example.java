/*
 * Runs one whole sign-in on a Robolectric device against the Firebase stubs.
 */
package com.seldedex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: signs in with -Dphone and -Dcode (else the SMS's), then prints what JS got. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Host host = new Host();
        // Resume comes first so the later pending-messages check can emit.
        host.resume();
        host.phoneAuth.verifyPhoneNumber(System.getProperty("phone", ""), 60, host);
        // host.smsCode() is evaluated even when -Dcode is given, and is null if no SMS went out.
        host.phoneAuth.signInWithCode(System.getProperty("code", host.smsCode()), host);
        // Drains the sign-in listeners so their result is recorded ahead of any pending-messages
        // event.
        host.idle();
        host.receivedMessages.checkForPending();
        host.js.forEach(System.out::println);
    }
}
