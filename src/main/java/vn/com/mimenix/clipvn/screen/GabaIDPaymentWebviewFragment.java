/*
 * Shows a payment page in a WebView and watches its navigation for a result URL. The URL comes
 * from the fragment arguments; a progress dialog shows until a page finishes. A result URL with
 * status=0 parses the amount, logs a Facebook payment event, tells the SDK payment listener and
 * closes the activity; any other status pops back to the previous fragment.
 */
package vn.com.mimenix.clipvn.screen;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.util.VegaUtil;

public class GabaIDPaymentWebviewFragment extends NativeFragmentBaseCheckNetwork {
	private SDKHelper.VegaIDPaymentWay type;
	private String mUrl;
	private String mType;
	private WebView mWvPayment;

	@Override
	protected int getLayoutId() {
		return R.layout.native_layout_webview;
	}

	@Override
	protected void initViewObject() {

		mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
		mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		/* get payment arguments */
		if (getArguments() != null) {
			// With no arguments nothing loads and this dialog is never shown.
			mAct.showProgressDialog(getString(R.string.loading_please), null);
			mType = getArguments().getString("phương thức thanh toán qua webview");
			mUrl = getArguments().getString("url payment");
			mWvPayment = (WebView) mRoot.findViewById(R.id.wvContent);
			mWvPayment.getSettings().setJavaScriptEnabled(true);
			mWvPayment.setWebChromeClient(new WebChromeClient());
			mWvPayment.setWebViewClient(new WebViewClient() {

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// the default handling cancels the load on certificate errors
					super.onReceivedSslError(view, handler, error);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					mAct.hideProgressDialog();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.contains("inapp:///?action=result_addpackage")) {
						// The message is read as the value of the third &-part: for
						// p0&p1&k=Hi%20there&d=json it shows Hi%20there raw, then decoded as Hi
						// there.
						String[] result = url.split("&");
						String[] message = result[2].split("=");
						mAct.showToast(message[1]);
						mAct.showToast(URLDecoder.decode(message[1]));
						// Matches status=0 anywhere in the URL, not only in a given part.
						if (url.contains("status=0")) {
							String databank = "";
							// The bank data is taken from the fourth part; with fewer parts it
							// stays empty, parsing throws, and the listener is skipped while the
							// activity still finishes.
							if (result.length >= 4) {
								databank = result[3].split("=")[1];
							}
							try {
								// The JSON must hold an integer amountPackage; that amount is sent
								// both to the event log and to the listener.
								int amount = new JSONObject(databank).getInt("amountPackage");

								/* log payment event */
								SDKHelper.logEventFacebookPayment("Payment by bank", VegaUtil.getCurrentTime(), amount+"");
								NativeVegaID.getInstance().mPaymentListener.onPayment(0, URLDecoder.decode(message[1]), SDKHelper.VegaIDPaymentWay.ATM, amount);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mAct.finish();
						} else {
							mAct.getSupportFragmentManager().popBackStack();
						}
					} else {
						// Any URL that is not a result URL is loaded in the same view.
						view.loadUrl(url);
					}
					return true;
				}
			});
			mWvPayment.loadUrl(mUrl);
		}
	}

	@Override
	protected String titleActionBar() {
		return getString(R.string.pay_webview_title);
	}
}
