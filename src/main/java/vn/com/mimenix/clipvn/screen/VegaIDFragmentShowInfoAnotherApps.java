/*
 * Shows a web page in a WebView, taking its address from the fragment's "url payment" argument,
 * with JavaScript enabled. Links opened inside the page load in the same WebView, and a progress
 * dialog covers each load until onPageFinished hides it.
 */
package vn.com.mimenix.clipvn.screen;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;

public class VegaIDFragmentShowInfoAnotherApps extends NativeFragmentBaseCheckNetwork {
	private WebView mWvInfoAnotherApps;
	private String mUrl;

	@Override
	protected int getLayoutId() {
		return R.layout.native_layout_webview;
	}

	@Override
	protected void initViewObject() {
		if (isAdded()) {
			mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			mAct.showProgressDialog(getString(R.string.loading_please), null);
			if (getArguments() != null) {
				mUrl = getArguments().getString("url payment");
				mWvInfoAnotherApps = (WebView) mRoot.findViewById(R.id.wvContent);
				mWvInfoAnotherApps.getSettings().setJavaScriptEnabled(true);
				mWvInfoAnotherApps.setWebChromeClient(new WebChromeClient());
				mWvInfoAnotherApps.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						mAct.showProgressDialog(getString(R.string.loading_please), null);
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						mAct.hideProgressDialog();
					}
				});
				mWvInfoAnotherApps.loadUrl(mUrl);
			}
		}
	}

	@Override
	protected String titleActionBar() {
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}
}
