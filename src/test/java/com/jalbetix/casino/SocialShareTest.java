/*
 * Exercises social login, sharing, Facebook invites, deep links and the signing key hash through
 * UnityPlayerActivity and SDKHelper. Outcomes are read from Unity's last message, from the
 * activities the game started, from the fields NativeVegaID keeps, and from Robolectric's
 * ShadowLog, whose messages for one tag the log helper joins. Facebook sharing and login are
 * checked through what is logged under the ShareDialog and LoginManager tags.
 */
package com.jalbetix.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.SDKHelper;

/** Social login, and share, invite, deep link and hash key. */
public class SocialShareTest extends AppTestBase {

    /**
     * Joins every message logged under the tag, one per line; the result is empty when nothing was
     * logged, which emptyLinksShareNothing relies on.
     */
    private static String log(String tag) {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }

    @Test
    public void facebookLoginFromTheLoginScreenSendsTheAccountToUnityAndAsksForANickname() throws Exception {
        // ShowLogin only asks for the login screen; settle lets the start happen and nextScreen
        // opens it.
        UnityPlayerActivity.ShowLogin();
        settle();
        nextScreen();
        click(R.id.btn_loginFacebook);
        await(() -> lastUnityMessage() != null);
        String message = lastUnityMessage();
        assertTrue(message, message.startsWith("ZenPlaySDK.OnLoginCallback {"));
        // An account name beginning "fb" marks the Facebook account, as "gg" does the Google one
        // below.
        assertTrue(message, message.contains("\"AccountName\":\"fb"));
        // After a Facebook login the same screen goes on to ask for a nickname.
        assertNotNull("nickname screen", screen.findViewById(R.id.et_nickname));
    }

    @Test
    public void googleLoginFromTheLoginScreenSendsTheAccountToUnity() throws Exception {
        UnityPlayerActivity.ShowLogin();
        settle();
        nextScreen();
        click(R.id.tv_loginGooglePlus);
        await(() -> lastUnityMessage() != null);
        String message = lastUnityMessage();
        assertTrue(message, message.startsWith("ZenPlaySDK.OnLoginCallback {"));
        assertTrue(message, message.contains("\"AccountName\":\"gg"));
    }

    @Test
    public void shareFacebookPostsTheLinkAfterTheFacebookLogin() throws Exception {
        SDKHelper.shareFacebook("http://casino.example/room/7");
        settle();
        // The whole log is the failure message, so a miss shows what was shared instead.
        assertTrue(log("ShareDialog"), log("ShareDialog").contains("Facebook share http://casino.example/room/7"));
    }

    @Test
    public void shareWithSelectAppOpensTheChooserWithTheLink() throws Exception {
        SDKHelper.shareWithSelectApp("http://casino.example/room/8");
        Intent chooser = shadowOf(unity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://casino.example/room/8", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyLinksShareNothing() throws Exception {
        SDKHelper.shareWithSelectApp("");
        SDKHelper.shareFacebook("");
        settle();
        // An empty link starts no chooser, and with no ShareDialog or LoginManager lines not even
        // the Facebook login is tried.
        assertNull(shadowOf(unity).getNextStartedActivity());
        assertEquals("", log("ShareDialog") + log("LoginManager"));
    }

    @Test
    public void inviteReportsTheSentInvite() throws Exception {
        final List<String> results = new ArrayList<>();
        SDKHelper.FBInviteApp((code, message) -> results.add(code + " " + message));
        settle();
        // Code 0 with the sent-invite message is the only callback.
        assertEquals("[0 Đã gửi lời mời qua Facebook]", results.toString());
    }

    @Test
    public void deepLinkTakesCampaignChannelAndPartnerFromTheLaunchLink() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("casino://open//campaign_id=summer//ads_channelid=fbads//partnerid=77?x=1"));
        // The link becomes the game activity's launch intent, which setDeepLink reads; the finally
        // block tears the activity down so it does not outlive the test.
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class, link).setup();
        try {
            SDKHelper.setDeepLink();
            settle();
            assertEquals("summer", NativeVegaID.getInstance().mCampaignId);
            assertEquals("fbads", NativeVegaID.getInstance().mChannelId);
            assertEquals("77", NativeVegaID.getInstance().mPartnerId);
        } finally {
            game.pause().stop().destroy();
        }
    }

    @Test
    public void deepLinkWithAKeyButNoValueKeepsTheGameRunning() throws Exception {
        // The last pair has no '=' or value; the channel before it must still be taken and the
        // game keep running.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("casino://open//ads_channelid=zalo//campaign_id"));
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class, link).setup();
        try {
            SDKHelper.setDeepLink();
            settle();
            assertEquals("zalo", NativeVegaID.getInstance().mChannelId);
        } finally {
            game.pause().stop().destroy();
        }
    }

    @Test
    public void hashKeyLogsTheSigningKeyHash() throws Exception {
        // the installed app's signing certificate (bytes CA FE BA BE here)
        shadowOf(unity.getPackageManager()).getInternalMutablePackageInfo(unity.getPackageName()).signatures =
                new Signature[] {new Signature("cafebabe")};
        SDKHelper.getHashKey(unity);
        // log ends each line with a newline, so trim leaves the single logged hash.
        assertEquals("FGXa0SbTK/eqXTuVpcfDMc3/NN8=", log("Facebook hash:").trim());
    }
}
