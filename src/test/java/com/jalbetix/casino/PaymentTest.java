/*
 * Checks the payment screens opened from a logged-in session, where the server never completes a
 * payment: card recharge, bank-card web payment, Google in-app purchase, balance, account info and
 * history. Helpers log in through AppTestBase, open the recharge screen with OnChargeCard and
 * nextScreen, and find rows by searching the view tree for text. Results are read from toasts, the
 * shown balance, listener callbacks collected into lists, and history rows. SDKHelper's purchase
 * setting is global, so the Google test restores it in a finally block.
 */
package com.jalbetix.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.SDKProductObject;

/** Recharge Zen, other payments, and history and balance: nothing is paid. */
public class PaymentTest extends AppTestBase {
    /**
     * The toast expected after a refused card payment, compared exactly in several tests.
     */
    private static final String CARD_NOT_PAID =
            "Giao dịch Thẻ cào chưa được thanh toán. Tài khoản không bị trừ tiền và số dư không thay đổi.";

    @Test
    public void rechargeZenListsTheRechargeTypesAndACardEndsUnpaid() throws Exception {
        openRechargeZen("zen01");
        // Each payment way must appear somewhere on the screen; findText matches on a substring.
        for (String type : new String[] {"Thẻ cào điện thoại", "Thẻ ATM nội địa", "Thẻ Visa/Master", "Ví MoMo"}) {
            assertNotNull(type, findText(type));
        }
        payByCard("12345678901", "98765432109");
        // The refusal comes after one or more server answers, so await keeps settling until this
        // exact toast is the latest.
        await(() -> CARD_NOT_PAID.equals(lastToast()));
        assertEquals(CARD_NOT_PAID, lastToast());
        // The balance shown on the recharge screen stays at zero.
        assertEquals("0 Zen", ((TextView) screen.findViewById(R.id.tv_soduhientai)).getText().toString());
    }

    @Test
    public void rechargeZenListsTheRechargeTypesAfterAnExpiredTokenIsRefreshed() throws Exception {
        loginAs("zen02");
        // Expires the session's token on the server, so the recharge screen's first request is
        // refused and the app must refresh the token before listing the ways.
        server.expireAccessToken(NativeVegaID.getInstance().mAccount.mAccess_Token);
        UnityPlayerActivity.OnChargeCard("");
        nextScreen();
        await(() -> findText("Thẻ cào điện thoại") != null);
        assertNotNull(findText("Ví MoMo"));
        // After the refresh the session still belongs to the same account.
        assertEquals("zen02", NativeVegaID.getInstance().mAccount.mName);
    }

    @Test
    public void purchaseByAtmOpensThePaymentWebViewAndEndsUnpaid() throws Exception {
        loginAs("item01");
        // With a null listener, the result is checked through the toast only.
        SDKHelper.showPurchaseItem(product(), null);
        nextScreen();
        clickRow("Thẻ ATM nội địa");
        await(() -> screen.findViewById(R.id.wvContent) != null);
        WebView web = (WebView) screen.findViewById(R.id.wvContent);
        // the bank page answers where it sends the web view back: the app's result url
        String bankPage = shadowOf(web).getLastLoadedUrl();
        // Proxy.NO_PROXY makes this request bypass any system proxy.
        HttpURLConnection page = (HttpURLConnection) new URL(bankPage).openConnection(Proxy.NO_PROXY);
        page.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
        settle();
        assertEquals("Giao dịch Thẻ ATM chưa được thanh toán. Tài khoản không bị trừ tiền và số dư không thay đổi.",
                lastToast());
        // After the unpaid result the list of payment ways is shown again.
        assertNotNull("back on the payment ways", findText("Thẻ Visa/Master"));
    }

    @Test
    public void googleInAppPurchaseEndsUnpaidForTheListener() throws Exception {
        loginAs("google01");
        List<String> answers = new ArrayList<>();
        // The setting is global, so the finally block puts back 0 even when the wait throws.
        SDKHelper.setEnableShowPurchase(2);
        try {
            SDKHelper.showPurchaseItem(product(), (status, message, way, money) -> answers.add(status + " " + way + " " + money));
            nextScreen();
            await(() -> !answers.isEmpty());
        } finally {
            SDKHelper.setEnableShowPurchase(0);
        }
        // The listener gets exactly one call: status -1, way GOOGLE, money 0.
        assertEquals("[-1 GOOGLE 0]", answers.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void historyListsTheRefusedAttemptAndTheBalanceIsZero() throws Exception {
        openRechargeZen("history01");
        payByCard("11112222333", "44445555666");
        await(() -> CARD_NOT_PAID.equals(lastToast()));
        List<String> balance = new ArrayList<>();
        // Both callbacks add to one list, so await waits for two entries in either order: code 0
        // with total 0, and code 0 with the account name.
        SDKHelper.getBalance((code, message, total) -> balance.add(code + " " + total));
        SDKHelper.getAccountInfo((code, message, account) -> balance.add(code + " " + account.mName));
        await(() -> balance.size() == 2);
        assertTrue(balance.toString(), balance.contains("0 0") && balance.contains("0 history01"));

        SDKHelper.showHistory(null);
        nextScreen();
        await(() -> findText("Chưa thanh toán") != null);
        View row = findText("Chưa thanh toán");
        // The history row joins the payment way, the amount 0 and the unpaid status with dashes.
        assertTrue(((TextView) row).getText().toString().contains("Thẻ cào - 0 - Chưa thanh toán"));
    }

    @Test
    public void emptyCardFieldsShowTheCodesMessageAndSendNothing() throws Exception {
        openRechargeZen("empty01");
        payByCard("", "");
        // The empty serial is checked first, with its own string resource.
        assertEquals(screen.getString(R.string.card_serial_empty), lastToast());
        payByCard("12345678901", "");
        // An extra settle gives any late server answer time to replace the local toast, which
        // would mean a request was sent.
        settle();
        assertEquals("no answer replaced it", screen.getString(R.string.card_code_empty), lastToast());
    }

    // ------------------------------------------------------------------ helpers

    private void loginAs(String user) throws Exception {
        server.addAccount(user, "secret123");
        login(user, "secret123");
        // login returns after settling once; waiting for mAccount ensures the session is stored
        // before the payment calls use it.
        await(() -> NativeVegaID.getInstance().mAccount != null);
    }

    private void openRechargeZen(String user) throws Exception {
        loginAs(user);
        UnityPlayerActivity.OnChargeCard("");
        nextScreen();
        await(() -> findText("Thẻ cào điện thoại") != null);
    }

    private void payByCard(String serial, String code) throws Exception {
        // The first call opens the card form by clicking its row; later calls reuse the form
        // already on screen.
        if (screen.findViewById(R.id.et_number_serial) == null) {
            clickRow("Thẻ cào điện thoại");
        }
        type(R.id.et_number_serial, serial);
        type(R.id.et_number_card, code);
        click(R.id.btn_pay_by_card_continue);
    }

    private static SDKProductObject product() {
        SDKProductObject product = new SDKProductObject();
        product.setProductId("vn.casino.zen.50");
        product.setProductName("50 Zen");
        product.setProductType("inapp");
        product.setProductRequestPrice(22000);
        return product;
    }

    private void clickRow(String text) throws InterruptedException {
        View view = findText(text);
        assertNotNull(text, view);
        // Climbs from the matched TextView to the direct child of the RecyclerView, the row item
        // view, and clicks that.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private View findText(String text) {
        return findText(screen.getWindow().getDecorView(), text);
    }

    private static View findText(View view, String text) {
        // Depth-first search in child order, returning the first TextView whose text contains the
        // substring, or null if none does.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
