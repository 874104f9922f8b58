package com.alvilix.odoconuser;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * The phone's part: Robolectric's SMS manager has no SMS service behind it on this SDK, so the
 * phone splits a long message into 160-character parts itself; what is sent is recorded as before.
 */
@Implements(SmsManager.class)
public class ShadowSms extends ShadowSmsManager {

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<String>();
        for (int i = 0; i < text.length(); i += 160)
            parts.add(text.substring(i, Math.min(text.length(), i + 160)));
        return parts;
    }
}
