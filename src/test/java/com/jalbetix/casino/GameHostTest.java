/*
 * Calls the Unity player's soft-keyboard report directly on the launched UnityPlayerActivity and
 * reads back the text and closed flag it sets. It also sends an install-referrer broadcast to the
 * app's own package and checks the single analytics event logged for it.
 */
package com.jalbetix.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Unity soft-keyboard input and the install event. */
public class GameHostTest extends AppTestBase {

    @Test
    public void softKeyboardTextReachesTheGameAndStateOneClosesTheKeyboard() {
        // State 1 both stores the text and marks the keyboard closed.
        unity.mUnityPlayer.reportSoftInputStr("nick 99", 1, false);
        assertEquals("nick 99", unity.mUnityPlayer.mInputString);
        assertTrue(unity.mUnityPlayer.mSoftInputClosed);
    }

    @Test
    public void clearWinsOverTextAndOtherStatesLeaveTheKeyboardOpen() {
        unity.mUnityPlayer.reportSoftInputStr("typed", 0, false);
        // With the last argument true, the stored text becomes empty even though text was passed,
        // and state 2 leaves the keyboard open.
        unity.mUnityPlayer.reportSoftInputStr("ignored", 2, true);
        assertEquals("", unity.mUnityPlayer.mInputString);
        assertFalse(unity.mUnityPlayer.mSoftInputClosed);
    }

    @Test
    public void installReferrerBroadcastLogsTheInstallEvent() throws Exception {
        unity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(unity.getPackageName()).putExtra("referrer", "utm_source=store"));
        settle();
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // Exactly one log line under this tag means the broadcast is handled once.
        assertEquals(1, events.size());
        assertTrue(events.get(0).msg, events.get(0).msg.startsWith("logEvent select_content "));
        assertTrue(events.get(0).msg, events.get(0).msg.contains("item_name=Install App"));
    }
}
