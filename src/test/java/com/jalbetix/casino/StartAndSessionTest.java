/*
 * Checks the app's start, auto login from the stored token, and the refresh of expired tokens. The
 * server answers review status 1 for this whole class and 0 afterwards. After each test the
 * token-expired listener is removed and the SDK's cache and context are cleared, so the next test
 * starts as a new process would. Session tests log in and give a nickname, empty the SDK's memory
 * and Unity's message list while the stored token stays, then read the account Unity received by
 * pulling fields out of its JSON message with a regex.
 */
package com.jalbetix.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTokenExpiredListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;

/** The start, auto login with the stored token, and token refresh. */
public class StartAndSessionTest extends AppTestBase {

    /** The application asks the review status when it starts: the server answers 1 for this class. */
    @BeforeClass
    public static void inReview() {
        server.setReviewStatus(1);
        // Clears whatever SDK state an earlier test class left behind.
        freshProcess();
    }

    @AfterClass
    public static void reviewOver() {
        server.setReviewStatus(0);
    }

    /** The next test's start finds the SDK as a new process would: no activity, no listeners. */
    @After
    public void endProcess() {
        // Drops the listener aRefusedRefreshIsToldThroughOnTokenExpired sets, so it cannot hear a
        // later test.
        SDKHelper.setOnTokenExpired(null);
        freshProcess();
    }

    private static void freshProcess() {
        SDKHelper.clearCache();
        SDKHelper.cleanContext();
    }

    @Test
    public void startShowsUnityAndAsksTheReviewStatus() {
        ViewGroup content = unity.findViewById(android.R.id.content);
        // Unity's view must be the first child of the content frame.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // The 1 comes from inReview, asked for while the application started.
        assertEquals(1, SDKHelper.getStatus());
    }

    @Test
    public void autoLoginWithTheStoredTokenSendsTheAccountToUnity() throws Exception {
        loginWithNickname("auto01", "auto01nick");
        // After the restart the SDK's memory is empty, so AutoLogin can only go by the stored
        // token.
        restartGame();
        UnityPlayerActivity.AutoLogin();
        settle();
        assertLoggedIn("auto01", "auto01nick");
    }

    @Test
    public void showLoginWithAStoredTokenLogsInWithoutTheLoginScreen() throws Exception {
        loginWithNickname("auto02", "auto02nick");
        restartGame();
        UnityPlayerActivity.ShowLogin();
        settle();
        // No started activity means no login screen was opened.
        assertNull(shadowOf(unity).getNextStartedActivity());
        assertLoggedIn("auto02", "auto02nick");
    }

    @Test
    public void anExpiredStoredTokenIsRefreshedOnShowLoginsSilentTry() throws Exception {
        // The access token from Unity's message is expired on the server, so ShowLogin's silent
        // try must refresh it; a different token in the new message shows the refresh happened.
        String old = field(loginWithNickname("auto03", "auto03nick"), "AccessToken");
        server.expireAccessToken(old);
        restartGame();
        UnityPlayerActivity.ShowLogin();
        settle();
        assertLoggedIn("auto03", "auto03nick");
        assertNotEquals(old, field(lastUnityMessage(), "AccessToken"));
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedAndTheNicknameUpdateGoesThrough() throws Exception {
        server.addAccount("refresh01", "secret123");
        login("refresh01", "secret123");
        String old = field(lastUnityMessage(), "AccessToken");
        // Expired between login and the nickname step, so the nickname update meets the expired
        // token and must refresh first.
        server.expireAccessToken(old);
        type(R.id.et_nickname, "refresh01nick");
        click(R.id.btn_login);
        assertLoggedIn("refresh01", "refresh01nick");
        assertNotEquals(old, field(lastUnityMessage(), "AccessToken"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusedRefreshIsToldThroughOnTokenExpired() throws Exception {
        final List<String> heard = new ArrayList<>();
        SDKHelper.setOnTokenExpired(new OnTokenExpiredListener() {
            @Override
            public void onToken(int code, String message, TypeRefreshToken type) {
                heard.add(code + " " + message);
            }
        });
        server.addAccount("refresh02", "secret123");
        login("refresh02", "secret123");
        String message = lastUnityMessage();
        server.expireAccessToken(field(message, "AccessToken"));
        // With both tokens expired the refresh is refused; the listener must hear code -214 and
        // its message.
        server.expireRefreshToken(field(message, "RefreshToken"));
        type(R.id.et_nickname, "refresh02nick");
        click(R.id.btn_login);
        assertEquals("[-214 Phiên làm việc đã hết hạn, vui lòng đăng nhập lại]", heard.toString());
        // Unity's last message is still the login one, so no new login callback was sent.
        assertEquals(message, lastUnityMessage());
        assertTrue(screen.isFinishing());
    }

    /** Logs in on ShowLogin's screen and gives the nickname it then asks for; returns Unity's message. */
    private String loginWithNickname(String user, String nickname) throws Exception {
        server.addAccount(user, "secret123");
        login(user, "secret123");
        type(R.id.et_nickname, nickname);
        click(R.id.btn_login);
        return lastUnityMessage();
    }

    /** As a new start of the game: the SDK's memory is empty, the stored token stays on the device. */
    private static void restartGame() {
        SDKHelper.clearCache();
        // Emptied so that messages from before the restart cannot satisfy the later checks.
        UnityPlayer.sentMessages.clear();
    }

    private static void assertLoggedIn(String user, String nickname) {
        String message = lastUnityMessage();
        assertTrue(message, message.startsWith("ZenPlaySDK.OnLoginCallback {"));
        assertEquals(user, field(message, "AccountName"));
        assertEquals(nickname, field(message, "NickName"));
    }

    private static String field(String message, String name) {
        // Takes the first "name":"value" pair, the value running to the next quote;
        // "AccountName":"auto01" gives auto01, and a missing field gives null.
        Matcher matcher = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(message);
        return matcher.find() ? matcher.group(1) : null;
    }
}
