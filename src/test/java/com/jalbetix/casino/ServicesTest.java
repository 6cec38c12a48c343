/*
 * Drives the SDK's verify screen, floating button, server notice and review status under
 * Robolectric against the test server held by the base class. Verify tests log in, open the screen
 * through SDKHelper.showVerifyScreen, type a phone number or e-mail and the OTP the server issued,
 * and collect the listener's answers as strings in results. Floating-button tests start the
 * FloatingButton service with the intent the SDK issued and click the button it shows. The @After
 * step puts the SDK's hide flag and the server's review status back, because both outlive a test,
 * while results and the service controller belong to the test instance.
 */
package com.jalbetix.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.floating.FloatingButton;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnVegaIdVerifyListener;

import wei.mark.standout.StandOutWindow;

/** Verify screen, floating button, server message and review status. */
public class ServicesTest extends AppTestBase {

    /**
     * One string per listener callback; tests compare its toString, so a single login answer reads
     * "[0 float01]".
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Formats each verify answer as message|mobile|type, so a confirmed 0912345678 ends in
     * "|0912345678|EMAIL_OR_PHONE".
     */
    private final OnVegaIdVerifyListener verified = (message, account, type) -> results.add(message + "|" + account.mMobile + "|" + type);
    /**
     * Built by the first startFloatingService call and reused, so later start intents reach the
     * same service instance.
     */
    private ServiceController<FloatingButton> floating;

    @After
    public void hideFloatingButtonAndReviewStatus() {
        // Both values are static or server-side, so without this reset the next test would inherit
        // them.
        SDKHelper.isHideFloatingButton(false);
        server.setReviewStatus(0);
    }

    /**
     * Registers the account with a fixed password and waits until Unity has had a message, so the
     * test goes on only once the login has answered.
     */
    private void loginAs(String user) throws Exception {
        server.addAccount(user, "secret123");
        login(user, "secret123");
        await(() -> lastUnityMessage() != null);
    }

    /** Hands the service the app last started to it, as Android would; returns the floating button. */
    private View startFloatingService() {
        // The latest service start the application asked for; a null fails here when the SDK
        // started no service.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service was started", start);
        // The first call creates the service; later calls only swap in the new intent, as repeated
        // starts reach one running service.
        floating = floating == null ? Robolectric.buildService(FloatingButton.class, start).create() : floating.withIntent(start);
        // Delivers the intent as onStartCommand with flags 0 and start id 1, then looks up the
        // window under the default id.
        View window = floating.startCommand(0, 1).get().getWindow(StandOutWindow.DEFAULT_ID);
        // Null when there is no window or it is not attached, which callers read as a hidden
        // button.
        return window == null || !window.isAttachedToWindow() ? null : window.findViewById(R.id.btn);
    }

    @Test
    public void verifyScreenConfirmsThePhoneWithTheOtp() throws Exception {
        loginAs("verify01");
        SDKHelper.showVerifyScreen(verified);
        nextScreen();
        type(R.id.et_phone_number, "0912345678");
        click(R.id.btn_complete);
        // The OTP field appears only after the server has accepted the number, so the test waits
        // before typing.
        await(() -> screen.findViewById(R.id.et_otp) != null);
        // The code the test server issued for this number, read as a user would read the message.
        type(R.id.et_otp, server.lastOtp("0912345678"));
        click(R.id.btn_confirm_complete);
        await(() -> !results.isEmpty());
        assertEquals("[Cập nhật số điện thoại thành công|0912345678|EMAIL_OR_PHONE]", results.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void verifyStaysInVerifyModeWhenTheConfirmRefreshesTheToken() throws Exception {
        loginAs("verify03");
        // The same flow runs for an e-mail and for a phone number; both must report the type
        // EMAIL_OR_PHONE.
        for (String target : new String[] {"verify03@example.com", "0912345603"}) {
            // Cleared each pass so the size check counts only this pass's callback.
            results.clear();
            SDKHelper.showVerifyScreen(verified);
            nextScreen();
            type(R.id.et_phone_number, target);
            click(R.id.btn_complete);
            await(() -> screen.findViewById(R.id.et_otp) != null);
            type(R.id.et_otp, server.lastOtp(target));
            // Expiring the token between sending and confirming makes the confirm go through a
            // refresh; exactly one answer and a finishing screen show it neither dropped nor
            // repeated the callback.
            server.expireAccessToken(NativeVegaID.getInstance().mAccount.mAccess_Token);
            click(R.id.btn_confirm_complete);
            await(() -> !results.isEmpty());
            assertEquals(target, 1, results.size());
            assertTrue(results.get(0), results.get(0).endsWith("|EMAIL_OR_PHONE"));
            assertTrue(target, screen.isFinishing());
        }
    }

    @Test
    public void verifyNeedsALoginAndTheRightCode() throws Exception {
        // Before any login: only the not_login toast, and no activity started.
        SDKHelper.showVerifyScreen(verified);
        assertEquals(unity.getString(R.string.not_login), lastToast());
        assertNull(shadowOf(unity).getNextStartedActivity());

        loginAs("verify02");
        SDKHelper.showVerifyScreen(verified);
        nextScreen();
        type(R.id.et_phone_number, "0912345679");
        click(R.id.btn_complete);
        await(() -> screen.findViewById(R.id.et_otp) != null);
        // Chooses a code that cannot match: 111111 when the server issued 000000, otherwise
        // 000000.
        type(R.id.et_otp, "000000".equals(server.lastOtp("0912345679")) ? "111111" : "000000");
        click(R.id.btn_confirm_complete);
        // The last toast is still not_login from the first half; waiting for a change means the
        // confirm has answered, and String.valueOf copes with a null toast.
        await(() -> !String.valueOf(lastToast()).equals(unity.getString(R.string.not_login)));
        assertEquals("Mã xác nhận không đúng hoặc đã hết hạn", lastToast());
        assertTrue(results.isEmpty());
        // A wrong code fires no callback and leaves the screen open for another try.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void floatingButtonOpensTheLoginThenTheAccountInfo() throws Exception {
        server.addAccount("float01", "secret123");
        // With the permission granted setFloatingPoint starts the service instead of asking,
        // unlike floatingButtonWithoutOverlayPermissionAsksForIt.
        ShadowSettings.setCanDrawOverlays(true);
        SDKHelper.setFloatingPoint((info, account, type) -> results.add(info),
                (code, message, account, type) -> results.add(code + " " + account.mName));
        // With no one logged in the click opens the login screen.
        startFloatingService().performClick();
        settle();
        nextScreen();
        type(R.id.et_username, "float01");
        type(R.id.et_password, "secret123");
        click(R.id.btn_login);
        await(() -> !results.isEmpty());
        assertEquals("[0 float01]", results.toString());

        SDKHelper.isHideFloatingButton(false);
        // With the flag false the newly started service shows no button.
        assertNull(startFloatingService());
        SDKHelper.isHideFloatingButton(true);
        // With the flag true the button is back, and with the account now logged in the click
        // opens the account info screen.
        startFloatingService().performClick();
        settle();
        nextScreen();
        assertEquals("float01", ((TextView) screen.findViewById(R.id.account_name)).getText().toString());
    }

    @Test
    public void floatingPointSetTwiceOpensOneLoginScreen() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Registering twice must not lead to two login screens on one click.
        for (int i = 0; i < 2; i++) {
            SDKHelper.setFloatingPoint((info, account, type) -> results.add(info), (code, message, account, type) -> results.add(message));
        }
        startFloatingService().performClick();
        settle();
        assertNotNull(shadowOf(unity).getNextStartedActivity());
        // getNextStartedActivity takes intents in order, so a second non-null one would be a
        // duplicate login screen.
        assertNull("a second login screen", shadowOf(unity).getNextStartedActivity());
    }

    @Test
    public void floatingButtonWithoutOverlayPermissionAsksForIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        SDKHelper.setFloatingPoint((info, account, type) -> results.add(info), (code, message, account, type) -> results.add(message));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(unity.getString(R.string.control_show_floating_button_screen), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void serverMessageIsShownOnlyInsideItsWindow() throws Exception {
        // Notice windows are in seconds: the first ended an hour ago, the second began a minute
        // ago and ends in an hour.
        long now = System.currentTimeMillis() / 1000;
        server.setNotice("Đã bảo trì xong", now - 7200, now - 3600);
        SDKHelper.setServerMessageId();
        settle();
        // settle rather than await, since the expected outcome here is that no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        server.setNotice("Bảo trì lúc 22h", now - 60, now + 3600);
        SDKHelper.setServerMessageId();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Bảo trì lúc 22h", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void checkStatusAnswersTheReviewStatusThatGetStatusKeeps() throws Exception {
        server.setReviewStatus(1);
        // The callback reports code 0 and the status 1 that the server gave; getStatus afterwards
        // returns that same value.
        SDKHelper.checkStatus((code, message, status) -> results.add(code + "|" + message + "|" + status));
        await(() -> !results.isEmpty());
        assertEquals("[0|Thành công|1]", results.toString());
        assertEquals(1, SDKHelper.getStatus());
    }
}
