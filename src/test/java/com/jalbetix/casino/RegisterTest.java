/*
 * Walks the register, phone or email register, quick play and forgot password flows that start
 * from the ShowLogin screen, all inside the activity nextScreen launches. Helpers open the login
 * screen and fill the shared fields, and assertLoggedInAs checks the final login message sent to
 * Unity together with the SDK screen finishing. OTP codes are read back from the server by phone
 * or email, and wrong codes are built to differ from the issued one. Refusals are checked by toast
 * text and by the form still being on screen.
 */
package com.jalbetix.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import vn.com.mimenix.clipvn.R;

/** Register, quick play, and forgot and reset password, from ShowLogin's screen. */
public class RegisterTest extends AppTestBase {

    private void openLogin() throws Exception {
        UnityPlayerActivity.ShowLogin();
        settle();
        nextScreen();
    }

    private void assertLoggedInAs(String name, String nickname) {
        String message = lastUnityMessage();
        assertNotNull("nothing sent to Unity", message);
        // A finished login is one message: the callback name followed by account JSON carrying
        // both the name and the nickname.
        assertTrue(message, message.startsWith("ZenPlaySDK.OnLoginCallback {"));
        assertTrue(message, message.contains("\"AccountName\":\"" + name + "\""));
        assertTrue(message, message.contains("\"NickName\":\"" + nickname + "\""));
        // The SDK activity must be finishing once the login has been sent to Unity.
        assertTrue("the SDK screen stays open", screen.isFinishing());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void openPhoneRegister(String phoneOrEmail) throws Exception {
        openLogin();
        click(R.id.btn_register);
        click(R.id.btn_register_phone);
        type(R.id.et_register_phone, phoneOrEmail);
        // The same button id opens the phone form and then submits the number typed into it.
        click(R.id.btn_register_phone);
    }

    private void openReset(String user) throws Exception {
        openLogin();
        click(R.id.btn_forgot_password);
        type(R.id.et_username, user);
        click(R.id.btn_forgot_continue);
    }

    private void typeNewPassword(String otp, String password, String again) {
        type(R.id.et_otp, otp);
        type(R.id.et_pass, password);
        type(R.id.et_repass, again);
    }

    @Test
    public void registerWithNameAndPasswordAsksANicknameThenSendsTheAccountToUnity() throws Exception {
        openLogin();
        click(R.id.btn_register);
        type(R.id.et_register_username, "regnormal01");
        type(R.id.et_register_password, "secret123");
        type(R.id.et_register_repassword, "secret123");
        click(R.id.btn_register);
        // Registering alone sends nothing; the account reaches Unity only after the nickname step.
        assertNull(lastUnityMessage());
        type(R.id.et_nickname, "nicknormal01");
        click(R.id.btn_login);
        assertLoggedInAs("regnormal01", "nicknormal01");
    }

    @Test
    public void registerByPhoneConfirmsTheOtpAndSendsTheAccountToUnity() throws Exception {
        openPhoneRegister("0987000401");
        // The number is shown masked, keeping the first two and last two digits: 0987000401 shows
        // as 09******01.
        assertEquals("09******01", text(R.id.tv_email));
        type(R.id.et_otp, server.lastOtp("0987000401"));
        click(R.id.btn_complete);
        // Phone registration uses the number as the account name and leaves the nickname empty.
        assertLoggedInAs("0987000401", "");
    }

    @Test
    public void quickPlayRegistersTheDeviceThenLogsInWithIt() throws Exception {
        openLogin();
        click(R.id.btn_fast_play);
        type(R.id.et_nickname, "quickplay01");
        click(R.id.btn_login);
        // Quick play picks the account name itself, so the test captures the AccountName value
        // from the JSON with a regex.
        String name = lastUnityMessage().replaceAll(".*\"AccountName\":\"([^\"]*)\".*", "$1");
        assertLoggedInAs(name, "quickplay01");

        UnityPlayerActivity.OnLogout();
        settle();
        // Clearing the messages ensures the second check reads the new login, not the first one.
        com.unity3d.player.UnityPlayer.sentMessages.clear();
        openLogin();
        click(R.id.btn_fast_play);
        // A second quick play from the same device logs into the same account with the same
        // nickname, and no nickname is typed.
        assertLoggedInAs(name, "quickplay01");
    }

    @Test
    public void forgotPasswordResetsItWithTheOtpThenLogsInWithTheNewOne() throws Exception {
        server.addAccount("forgot0601", "oldpass1", "forgot0601@mail.example");
        openReset("forgot0601");
        // The email is shown with the first three characters kept and the rest of the local part
        // masked: forgot0601 shows as for followed by seven asterisks.
        assertEquals("for*******@mail.example", text(R.id.tv_forgot_content));
        typeNewPassword(server.lastOtp("forgot0601@mail.example"), "newpass1", "newpass1");
        click(R.id.btn_complete_get_pass);
        assertEquals("Đặt lại mật khẩu thành công, vui lòng đăng nhập lại", lastToast());
        // After the reset the login fragment comes back with the user name filled in.
        assertEquals("forgot0601", text(R.id.et_username));
        type(R.id.et_password, "newpass1");
        click(R.id.btn_login);
        assertTrue(lastUnityMessage(), lastUnityMessage().contains("\"AccountName\":\"forgot0601\""));
    }

    @Test
    public void registerRefusesAMismatchedConfirmAndATakenName() throws Exception {
        server.addAccount("takenname01", "secret123");
        openLogin();
        click(R.id.btn_register);
        type(R.id.et_register_username, "takenname01");
        type(R.id.et_register_password, "secret123");
        type(R.id.et_register_repassword, "secret124");
        click(R.id.btn_register);
        // The mismatched confirmation is refused locally, before the server can report the taken
        // name.
        assertEquals(screen.getString(R.string.password_not_same), lastToast());

        type(R.id.et_register_repassword, "secret123");
        click(R.id.btn_register);
        // With matching passwords the request reaches the server, which refuses the existing name.
        assertEquals("Tên đăng nhập đã tồn tại", lastToast());
        assertNotNull("register screen left", screen.findViewById(R.id.et_register_username));
        assertNull(lastUnityMessage());
    }

    @Test
    public void registerByEmailRefusesAWrongOtpAndResendSendsANewOne() throws Exception {
        openPhoneRegister("otp0402@mail.example");
        String first = server.lastOtp("otp0402@mail.example");
        // Types 222222 if the issued code is 111111, otherwise 111111, so the typed code is always
        // wrong.
        type(R.id.et_otp, first.equals("111111") ? "222222" : "111111");
        click(R.id.btn_complete);
        assertEquals("Mã xác nhận không đúng hoặc đã hết hạn", lastToast());
        assertNull(lastUnityMessage());

        click(R.id.btn_resendotp);
        // A resend issues a new code, which lastOtp then returns.
        assertEquals(screen.getString(R.string.resend_success), lastToast());
        type(R.id.et_otp, server.lastOtp("otp0402@mail.example"));
        click(R.id.btn_complete);
        assertLoggedInAs("otp0402@mail.example", "");
    }

    @Test
    public void resetRefusesAnUnknownAccountAMismatchAndAWrongOtpThenResends() throws Exception {
        openReset("nobody0603");
        // The server refuses an unknown name and the forgot form stays, so the same field is
        // retyped below.
        assertEquals("Tài khoản không tồn tại", lastToast());

        server.addAccount("forgot0603", "oldpass1", "0987000603");
        type(R.id.et_username, "forgot0603");
        click(R.id.btn_forgot_continue);
        String otp = server.lastOtp("0987000603");
        typeNewPassword(otp, "newpass1", "newpass2");
        click(R.id.btn_complete_get_pass);
        // The mismatch is refused locally before the OTP is sent to the server.
        assertEquals(screen.getString(R.string.password_not_same), lastToast());

        typeNewPassword(otp.equals("111111") ? "222222" : "111111", "newpass1", "newpass1");
        click(R.id.btn_complete_get_pass);
        assertEquals("Mã xác nhận không đúng hoặc đã hết hạn", lastToast());
        assertNotNull("reset screen left", screen.findViewById(R.id.et_repass));

        // The reset form's resend uses a different id and string from the register form's resend.
        click(R.id.resend_otp);
        assertEquals(screen.getString(R.string.otp_sent), lastToast());
    }

    @Test
    public void leavingTheForgotPasswordScreenAtOnceKeepsTheAppRunning() throws Exception {
        openLogin();
        click(R.id.btn_forgot_password);
        screen.onBackPressed();
        settle();
        // the screen asked for the keyboard 300 ms after it opened
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotNull(screen.findViewById(R.id.btn_login));
    }
}
