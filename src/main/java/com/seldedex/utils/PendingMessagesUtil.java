/*
 * Reads and clears one string kept under key messages in the app-private preferences file
 * pending_messages.
 */
package com.seldedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the messages that arrive while JS can't take them, until ReceivedMessages hands them on.
 */
public class PendingMessagesUtil {

    public static String getMessages(Context context) {
        // Null when nothing is stored or after reset.
        return prefs(context).getString("messages", null);
    }

    public static void reset(Context context) {
        // apply() writes to disk later, but the in-memory preferences change at once, so a
        // following getMessages already returns null.
        prefs(context).edit().remove("messages").apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("pending_messages", Context.MODE_PRIVATE);
    }
}
