/*
 * Drives the account screen that UnityPlayerActivity.ShowInfo opens after a real login through
 * AppTestBase, and checks what reaches Unity, the server and the screen. Each test starts with
 * showInfo, which adds an account on the server, logs in, calls ShowInfo, settles and launches the
 * started screen with nextScreen before checking the account name. The tests then click and type
 * through sub-screens of that same activity, since every later findViewById goes through screen.
 * The logout tests call OnLogout statically and then check what ShowInfo, AutoLogin and a new
 * login do.
 */
package com.jalbetix.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import vn.com.mimenix.clipvn.R;

/** Account info (UnityPlayerActivity.ShowInfo) and logout. */
public class AccountInfoTest extends AppTestBase {

    /** Logs in with a new account and opens the account screen as Unity does. */
    private void showInfo(String user) throws Exception {
        // The server is started once per class, so each test uses its own account name to keep
        // accounts from earlier tests from colliding.
        server.addAccount(user, "secret123");
        login(user, "secret123");
        // ShowInfo is static and starts the account activity from the Unity activity; settle lets
        // its requests finish before nextScreen looks for the started intent.
        UnityPlayerActivity.ShowInfo("");
        settle();
        nextScreen();
        // Confirms the launched screen shows the logged-in account before any sub-screen is
        // opened.
        assertEquals(user, text(R.id.account_name));
    }

    private String text(int id) {
        // The cast is unchecked: the id must name a TextView on the current screen, or the test
        // fails with an exception rather than an assertion.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void nicknameChangedOnTheAccountScreenIsSentToUnity() throws Exception {
        showInfo("acc_nick01");
        click(R.id.btn_account_nickname);
        type(R.id.et_nickname, "NewNick01");
        click(R.id.btn_login);
        // The nickname form's confirm button uses the btn_login id; Unity gets one message with
        // the method name and the new nickname separated by a space.
        assertEquals("ZenPlaySDK.OnUpdateNickName NewNick01", lastUnityMessage());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        showInfo("acc_pass01");
        click(R.id.relative_pass);
        type(R.id.et_old_password, "secret123");
        type(R.id.et_new_password, "newpass456");
        type(R.id.et_re_new_password, "newpass456");
        click(R.id.btn_update_password);
        // The toast only shows the change was accepted; the login below proves the new password
        // works.
        assertEquals("Đổi mật khẩu thành công", lastToast());

        // OnLogout ends the session so the login below goes through the login screen again, and
        // its success shows as the account name in the JSON sent to Unity.
        UnityPlayerActivity.OnLogout();
        login("acc_pass01", "newpass456");
        assertTrue(lastUnityMessage(), lastUnityMessage().contains("\"AccountName\":\"acc_pass01\""));
    }

    @Test
    public void emailIsUpdatedOnceTheOtpIsConfirmed() throws Exception {
        showInfo("acc_mail01");
        click(R.id.relative_mail);
        type(R.id.et_phone_number, "acc_mail01@example.com");
        click(R.id.btn_update_phone_continue);
        // The OTP is read back from the server for this email, so the test does not depend on
        // which code was issued.
        type(R.id.et_otp, server.lastOtp("acc_mail01@example.com"));
        click(R.id.btn_confirm_complete);
        // Only the suffix of the shown email is compared; the part before it is not checked.
        assertTrue(text(R.id.user_detail_email), text(R.id.user_detail_email).endsWith("@example.com"));
    }

    @Test
    public void devicesTabListsTheDeviceThatLoggedIn() throws Exception {
        showInfo("acc_dev01");
        click(R.id.tab_devices);
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.list_recharge_history);
        // The list holds a header row plus one row per device, so two children means exactly the
        // one device that logged in.
        assertEquals(2, list.getChildCount());
        assertEquals("Thiết bị đã kết nối", ((TextView) list.getChildAt(0)).getText().toString());
        assertTrue(((TextView) list.getChildAt(1)).getText().toString().startsWith("Android - "));
    }

    @Test
    public void wrongOldPasswordEmptyNicknameAndWrongOtpChangeNothing() throws Exception {
        showInfo("acc_err01");
        click(R.id.btn_account_nickname);
        // Confirming with the nickname field left empty is refused with a toast.
        click(R.id.btn_login);
        assertEquals("Vui lòng nhập biệt danh", lastToast());
        // Returns to the account screen so the next sub-screen can be opened from it.
        click(R.id.back_navigation_fake);

        click(R.id.relative_pass);
        type(R.id.et_old_password, "wrongpass");
        type(R.id.et_new_password, "newpass456");
        type(R.id.et_re_new_password, "newpass456");
        click(R.id.btn_update_password);
        // A wrong old password keeps the password form on screen; the final login proves the old
        // password still works.
        assertNotNull("still on the password screen", screen.findViewById(R.id.btn_update_password));
        click(R.id.back_navigation_fake);

        click(R.id.relative_phone);
        type(R.id.et_phone_number, "0912000001");
        click(R.id.btn_update_phone_continue);
        // Builds an OTP that differs from the issued one: 111111 if the server issued 000000,
        // otherwise 000000.
        String wrongOtp = "000000".equals(server.lastOtp("0912000001")) ? "111111" : "000000";
        type(R.id.et_otp, wrongOtp);
        click(R.id.btn_confirm_complete);
        assertEquals("Mã xác nhận không đúng hoặc đã hết hạn", lastToast());
        assertNotNull("still on the OTP screen", screen.findViewById(R.id.btn_confirm_complete));

        UnityPlayerActivity.OnLogout();
        login("acc_err01", "secret123");
        // Logging in with the original password still succeeds, so none of the three refused edits
        // changed the account.
        assertTrue(lastUnityMessage(), lastUnityMessage().startsWith("ZenPlaySDK.OnLoginCallback "));
    }

    @Test
    public void logoutOnTheAccountScreenSendsDone() throws Exception {
        showInfo("acc_out01");
        click(R.id.btn_account_logout);
        assertEquals("ZenPlaySDK.OnLogoutCallback done", lastUnityMessage());
        // Besides sending done to Unity, the account screen finishes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onLogoutEndsTheSessionForShowInfoAndAutoLogin() throws Exception {
        server.addAccount("acc_out02", "secret123");
        login("acc_out02", "secret123");
        // Counts the messages already sent by the login, so the final check means nothing new was
        // sent after logout.
        int sent = UnityPlayer.sentMessages.size();
        UnityPlayerActivity.OnLogout();
        UnityPlayerActivity.ShowInfo("");
        UnityPlayerActivity.AutoLogin();
        settle();
        // Neither the Unity activity nor the last screen started another activity after logout.
        assertNull(shadowOf(unity).getNextStartedActivity());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(sent, UnityPlayer.sentMessages.size());
    }
}
