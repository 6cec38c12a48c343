/*
 * Runs the NHAC service's login, register, phone register and forgot password fragments inside the
 * home activity that ShowLogin starts. The service is chosen by setting mServiceOTT on the shared
 * NativeVegaID singleton before each test and putting CLIP back afterwards, because the singleton
 * outlives the test. shownScreen reads the class of the fragment in the container to tell which
 * screen is up. Chains of server answers are waited for with await on a visible effect rather than
 * with one settle.
 */
package com.jalbetix.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.ServiceOTT;

/** The music (NHAC) service's login, register and forgot password screens. */
public class NhacTest extends AppTestBase {

    /** What the service_ott setting 2 would give. */
    @Before
    public void useTheNhacService() {
        // JUnit runs this after the base class's launchGame, so the Unity activity already exists
        // but ShowLogin has not yet picked which login fragment to show.
        NativeVegaID.getInstance().mServiceOTT = ServiceOTT.NHAC;
    }

    @After
    public void useTheAppsService() {
        // Puts back CLIP so later tests that share the singleton get the app's usual screens.
        NativeVegaID.getInstance().mServiceOTT = ServiceOTT.CLIP;
    }

    private String shownScreen() {
        // The home activity swaps fragments in R.id.container; the fragment's simple class name
        // identifies the screen, and an empty container fails with an exception.
        return ((VegaIDActivityHome) screen).getSupportFragmentManager().findFragmentById(R.id.container)
                .getClass().getSimpleName();
    }

    private void openNhacLogin() throws Exception {
        UnityPlayerActivity.ShowLogin();
        settle();
        nextScreen();
        assertEquals("VegaIDFragmentLoginNhac", shownScreen());
    }

    private void assertUnityGot(String user) throws InterruptedException {
        // The login callback may come after several answers, so await settles up to 20 times until
        // a message exists.
        await(() -> lastUnityMessage() != null);
        assertTrue(lastUnityMessage(), lastUnityMessage().startsWith("ZenPlaySDK.OnLoginCallback {")
                && lastUnityMessage().contains("\"AccountName\":\"" + user + "\""));
    }

    @Test
    public void nhacLoginSendsTheAccountToUnity() throws Exception {
        server.addAccount("nhac01", "secret123");
        openNhacLogin();
        type(R.id.et_username, "nhac01");
        type(R.id.et_password, "secret123");
        click(R.id.btn_login);
        assertUnityGot("nhac01");
    }

    @Test
    public void nhacRegisterThenNicknameSendsTheAccountToUnity() throws Exception {
        openNhacLogin();
        click(R.id.btn_register);
        assertEquals("VegaIDRegisterNormalNhacFragment", shownScreen());
        type(R.id.et_register_username, "nhac02new");
        type(R.id.et_register_password, "secret123");
        type(R.id.et_register_repassword, "secret123");
        click(R.id.btn_register);
        // Registering leads to a nickname step; waiting for its field covers a register answer
        // that arrives late.
        await(() -> screen.findViewById(R.id.et_nickname) != null);
        type(R.id.et_nickname, "NhacHai");
        click(R.id.btn_login);
        assertUnityGot("nhac02new");
    }

    @Test
    public void nhacRegisterByPhoneConfirmsTheOtp() throws Exception {
        openNhacLogin();
        click(R.id.btn_register);
        click(R.id.btn_register_phone);
        assertEquals("VegaIDRegisterByPhoneOrEmailNhac", shownScreen());
        type(R.id.et_register_phone, "0911222333");
        click(R.id.btn_register_phone);
        // Typing needs both the OTP field on screen and the code issued on the server, so the wait
        // covers both.
        await(() -> server.lastOtp("0911222333") != null && screen.findViewById(R.id.et_otp) != null);
        type(R.id.et_otp, server.lastOtp("0911222333"));
        click(R.id.btn_complete);
        assertUnityGot("0911222333");
    }

    @Test
    public void nhacForgotPasswordResetsItWithTheOtp() throws Exception {
        server.addAccount("nhac03", "secret123", "0987654321");
        openNhacLogin();
        click(R.id.btn_forgot_password);
        assertEquals("VegaIDFragmentForgotPasswordNhac", shownScreen());
        type(R.id.et_username, "nhac03");
        click(R.id.btn_forgot_continue);
        // The reset form appears once the server has sent the OTP to the phone given in
        // addAccount.
        await(() -> screen.findViewById(R.id.et_repass) != null);
        type(R.id.et_otp, server.lastOtp("0987654321"));
        type(R.id.et_pass, "newpass456");
        type(R.id.et_repass, "newpass456");
        click(R.id.btn_complete_get_pass);
        await(() -> lastToast() != null);
        assertEquals("Đặt lại mật khẩu thành công, vui lòng đăng nhập lại", lastToast());
        // The login fragment comes back with the user name still filled in, since only the
        // password is typed before the login succeeds.
        assertEquals("VegaIDFragmentLoginNhac", shownScreen());
        type(R.id.et_password, "newpass456");
        click(R.id.btn_login);
        assertUnityGot("nhac03");
    }

    @Test
    public void nhacScreensCheckTheFieldsBeforeSending() throws Exception {
        openNhacLogin();
        click(R.id.btn_register);
        type(R.id.et_register_username, "samename");
        type(R.id.et_register_password, "samename");
        type(R.id.et_register_repassword, "samename");
        click(R.id.btn_register);
        // A password equal to the user name is refused locally with the string resource's text,
        // and the register fragment stays.
        assertEquals(screen.getString(R.string.username_same_pass), lastToast());
        assertEquals("VegaIDRegisterNormalNhacFragment", shownScreen());

        click(R.id.btn_back_login);
        assertEquals("VegaIDFragmentLoginNhac", shownScreen());
        click(R.id.btn_forgot_password);
        click(R.id.btn_forgot_continue);
        assertEquals(screen.getString(R.string.username_empty), lastToast());
        assertEquals("VegaIDFragmentForgotPasswordNhac", shownScreen());
        // None of the refused attempts sent anything to Unity.
        assertNull(lastUnityMessage());
    }
}
