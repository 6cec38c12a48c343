/*
 * Logs in through the ShowLogin screen with AppTestBase.login and checks what Unity receives. A
 * correct password sends the account JSON, while a refused password sends nothing and shows the
 * server's message. Blank fields get a local toast and no request.
 */
package com.jalbetix.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import vn.com.mimenix.clipvn.R;

public class LoginTest extends AppTestBase {

    @Test
    public void showLoginWithNameAndPasswordSendsTheAccountToUnity() throws Exception {
        server.addAccount("player01", "secret123");
        login("player01", "secret123");
        String message = lastUnityMessage();
        // A successful login is one message: the callback name followed by a JSON object that
        // names the account.
        assertTrue(message, message.startsWith("ZenPlaySDK.OnLoginCallback {"));
        assertTrue(message, message.contains("\"AccountName\":\"player01\""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndSendsNothing() throws Exception {
        server.addAccount("player02", "secret123");
        login("player02", "wrong");
        assertEquals(0, com.unity3d.player.UnityPlayer.sentMessages.size());
        assertEquals("Tên đăng nhập hoặc mật khẩu không đúng", lastToast());
    }

    @Test
    public void anEmptyNameOrPasswordShowsTheCodesMessageAndSendsNoRequest() throws Exception {
        // A name made only of spaces gets the empty-name message.
        login("  ", "secret123");
        assertEquals("Vui lòng nhập tên đăng nhập", lastToast());
        type(R.id.et_username, "player03");
        type(R.id.et_password, "");
        click(R.id.btn_login);
        assertEquals("Vui lòng nhập mật khẩu", lastToast());
        // No progress dialog was ever shown, which the test treats as no request having been sent.
        assertNull("a request is in progress", ShadowDialog.getLatestDialog());
        assertEquals(0, com.unity3d.player.UnityPlayer.sentMessages.size());
        assertFalse(screen.isFinishing());
    }
}
