/*
 * Loads a payment page in a WebView, using a URL taken from the fragment arguments, and checks
 * each navigation for a result link. When a URL contains the inapp result action, the decoded
 * value of its third query pair is shown as a toast. On status 0 the balance is fetched, the
 * account and any registered NativeVegaID listeners are updated, and the activity finishes; on any
 * other status the fragment is popped. Every other URL is loaded in the same WebView. The progress
 * dialog shown before loading is hidden when a page finishes.
 */
package vn.com.mimenix.clipvn.screen;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api_billing.getBalance;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.VegaUtil;

public class VegaIDFragmentPaymentWebview extends NativeFragmentBaseCheckNetwork {
    private WebView mWvPayment;
    private SDKHelper.VegaIDPaymentWay type;
    private String mType;
    private String mUrl;
    private String mAmount;

    @Override
    protected int getLayoutId() {
        return R.layout.native_layout_webview;
    }

    @Override
    protected void initViewObject() {
        if (isAdded()) {
            // Shows the custom back button and turns off the action bar's up arrow while this
            // screen is open.
            mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
            mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // Without arguments nothing is loaded and the WebView stays empty.
            if (getArguments() != null) {
                mAct.showProgressDialog(getString(R.string.loading_please), null);

                mType = getArguments().getString("phương thức thanh toán qua webview");
                mUrl = getArguments().getString("url payment");
                // Later code parses mAmount as both an int and a double, so this argument must be
                // plain integer digits.
                mAmount = getArguments().getString("amount");
                mWvPayment = (WebView) mRoot.findViewById(R.id.wvContent);
                mWvPayment.getSettings().setJavaScriptEnabled(true);
                mWvPayment.getSettings().setLoadWithOverviewMode(true);
                mWvPayment.getSettings().setUseWideViewPort(true);
                mWvPayment.getSettings().setSupportZoom(true);
                mWvPayment.getSettings().setDisplayZoomControls(true);

                mWvPayment.getSettings().getUserAgentString();
                mWvPayment.setWebChromeClient(new WebChromeClient());
                mWvPayment.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        super.onReceivedSslError(view, handler, error);
                        // On an SSL error the load is cancelled rather than continued.
                        handler.cancel();
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Runs on every finished page, including redirects, and hides the dialog
                        // opened before loading.
                        mAct.hideProgressDialog();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.contains("inapp:///?action=result_addpackage")) {
                            String[] message = url.split("&")[2].split("=");
                            mAct.showToast(URLDecoder.decode(message[1]));
                            // Success is decided by the substring "status=0" appearing anywhere in
                            // the URL.
                            if (url.contains("status=" + 0))  {
                                SDKHelper.logEventFacebookPayment("Payment by bank", VegaUtil.getCurrentTime(), mAmount);// Reports app events.

                                // The balance is fetched asynchronously, and all account updates
                                // and the finish call happen inside onResult.
                                getBalance.getBalance(mAct, new getBalance.OnGetBalanceListener() {
                                    @Override
                                    public void onResult(int amount) {
                                        if(NativeVegaID.getInstance().mShowAccountListener != null) {
                                            // mTotal_Coin is updated only when a show-account
                                            // listener is registered.
                                            NativeVegaID.getInstance().mAccount.mTotal_Coin = amount;
                                            NativeVegaID.getInstance().mShowAccountListener.onChanged(URLDecoder.decode(message[1]), NativeVegaID.getInstance().mAccount, SDKHelper.VegaIDUpdateAccountType.RECHARGE_VXU);
                                        }
                                        if(NativeVegaID.getInstance().mPaymentListener != null) {
                                            // Integer.parseInt throws if mAmount is not integer
                                            // text.
                                            NativeVegaID.getInstance().mPaymentListener.onPayment(0, URLDecoder.decode(message[1]), SDKHelper.VegaIDPaymentWay.ATM, Integer.parseInt(mAmount));
                                        }

                                        if(NativeVegaID.getInstance().mOnRechargeVxuListener != null) {
                                            // mTotal_Pay is overwritten with the fetched balance,
                                            // but only when a recharge listener is registered.
                                            NativeVegaID.getInstance().mAccount.mTotal_Pay = amount;
                                            NativeVegaID.getInstance().mOnRechargeVxuListener.onResult(0, URLDecoder.decode(message[1]), SDKHelper.VegaIDPaymentWay.ATM, NativeVegaID.getInstance().mAccount.mTotal_Pay);
                                        }

                                        // Add the purchased Zen to the total Zen amount
                                        if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
                                            String mZenId = NativeVegaID.getInstance().mZenAmount;
                                            // Converts the paid amount into Zen using
                                            // mRateRecharge. For example, amount "50000" at rate
                                            // 1000 adds 50 to mZenAmount "10", giving the string
                                            // "60.0".
                                            double mAmountPaySuccess = Double.parseDouble(mAmount)/NativeVegaID.getInstance().mRateRecharge;
                                            double mAfter = Double.parseDouble(mZenId) + mAmountPaySuccess;
                                            NativeVegaID.getInstance().mZenAmount = mAfter+"";
                                        }

                                        // Closes the whole activity only after the listeners have
                                        // been notified.
                                        mAct.finish();
                                    }
                                });

                            } else {
                                // A non-success status returns to the previous screen.
                                mAct.getSupportFragmentManager().popBackStack();
                            }
                        } else {
                            // Loads other URLs in this WebView. Returning true stops the WebView
                            // from handing the URL to another app.
                            view.loadUrl(url);
                        }
                        return true;
                    }
                });
                mWvPayment.loadUrl(mUrl);
            }

        }
    }

    @Override
    protected String titleActionBar() {
        return getString(R.string.pay_webview_title);
    }
}
