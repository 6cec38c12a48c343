/*
 * Builds the header of a payment list from a PaywayObject, choosing which title rows and values to
 * show by the service type held in the NativeVegaID singleton. For ZENID it shows only the title
 * and the mTotal_Pay value of the singleton's account. For GABAID and other types it works through
 * a series of checks on the object's fields, and each check can reset views set by an earlier one,
 * so the last check for a view decides its final state. For types other than ZENID and GABAID it
 * also fetches the balance asynchronously. listenerGetBalance then writes the returned total into
 * mTvMyCoin and into the shared account.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetBalance;
import vn.com.mimenix.clipvn.api_billing.VegaIDRefreshTokenBalance;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDPaymentHeaderViewHolder extends VegaIDViewHolerBase<PaywayObject> {
	private TextView mTvTypePayment;
	private TextView mTvPriceCoin;
	private TextView mTvMyCoin;
	private TextView mTvSoduhientai;
	private LinearLayout mTaiKhoanCoTitle;
	private LinearLayout mThanhToanChoTitle;
	private LinearLayout mGiaTienTitle;
	private LinearLayout mSoDuHienTaiTitle;
	private TextView mTvTitle;

	public VegaIDPaymentHeaderViewHolder(View itemView) {
		super(itemView);
		mTvTypePayment = (TextView) itemView.findViewById(R.id.tv_type_pay);
		mTvPriceCoin = (TextView) itemView.findViewById(R.id.tv_price_coin);
		mTvMyCoin = (TextView) itemView.findViewById(R.id.tv_my_coin);
		mTvSoduhientai = (TextView) itemView.findViewById(R.id.tv_soduhientai);
		mTaiKhoanCoTitle = (LinearLayout) itemView.findViewById(R.id.tai_khoan_co_title);
		mThanhToanChoTitle = (LinearLayout) itemView.findViewById(R.id.thanh_toan_cho_title);
		mGiaTienTitle = (LinearLayout) itemView.findViewById(R.id.gia_tien_title);
		mSoDuHienTaiTitle = (LinearLayout) itemView.findViewById(R.id.so_du_hien_tai_title);
		mTvTitle = (TextView) itemView.findViewById(R.id.header_of_item_header);
	}

	@Override
	public void bindView(PaywayObject object) {
		// Reads mAccount from the singleton, so a logged-in account is required here; the other
		// three title rows are hidden so only the total is shown.
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			mTvTitle.setVisibility(View.VISIBLE);
			mSoDuHienTaiTitle.setVisibility(View.VISIBLE);
			mTvSoduhientai.setText(NativeVegaID.getInstance().mAccount.mTotal_Pay + " "
					+ getContext().getResources().getString(R.string.currency));
			mTaiKhoanCoTitle.setVisibility(View.GONE);
			mThanhToanChoTitle.setVisibility(View.GONE);
			mGiaTienTitle.setVisibility(View.GONE);
		} else {

			// Starts from every row visible and the title hidden; the checks below then narrow
			// this down.
			mTvTitle.setVisibility(View.GONE);
			mSoDuHienTaiTitle.setVisibility(View.GONE);
			mTaiKhoanCoTitle.setVisibility(View.VISIBLE);
			mThanhToanChoTitle.setVisibility(View.VISIBLE);
			mGiaTienTitle.setVisibility(View.VISIBLE);
			if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.GABAID) {
				mTaiKhoanCoTitle.setVisibility(View.GONE);
				mGiaTienTitle.setVisibility(View.VISIBLE);
				mThanhToanChoTitle.setVisibility(View.VISIBLE);
			} else {
				// The balance request runs only after setOnTime supplies a time string. Its result
				// reaches listenerGetBalance, which may run after the mTvMyCoin text set below and
				// overwrite it.
				SDKUtils.setOnTime(getContext(), new OnTimeListener() {

					@Override
					public void onResult(String time) {
						VegaIDGetBalance getBalance = new VegaIDGetBalance((NativeActivityBase) getContext(), null);
						getBalance.setListener(listenerGetBalance);
						getBalance.setTime(time);
						getBalance.doGetBalance();
					}
				});
			}
			// Exact match on the literal string; this hides the payment and price rows, but the
			// field checks that follow set the same views again.
			if (NativeVegaID.getInstance().mTypeRecharge.equals("type recharge vxu")) {
				mThanhToanChoTitle.setVisibility(View.GONE);
				mGiaTienTitle.setVisibility(View.GONE);
				mTvTypePayment.setVisibility(View.GONE);
				mTvPriceCoin.setVisibility(View.GONE);
			} else {
				mThanhToanChoTitle.setVisibility(View.VISIBLE);
				mGiaTienTitle.setVisibility(View.VISIBLE);
				mTvTypePayment.setVisibility(View.VISIBLE);
				mTvPriceCoin.setVisibility(View.VISIBLE);

			}
			if (object.getmTypePayment().isEmpty()) {
				mThanhToanChoTitle.setVisibility(View.GONE);
				mTvTypePayment.setVisibility(View.GONE);
			} else {
				mThanhToanChoTitle.setVisibility(View.VISIBLE);
				mTvTypePayment.setVisibility(View.VISIBLE);
				mTvTypePayment.setText(" " + object.getmTypePayment());

			}
			if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.GABAID) {
				if (object.getmPriceCoin().isEmpty()) {
					mGiaTienTitle.setVisibility(View.GONE);
					mTvPriceCoin.setVisibility(View.GONE);
				} else {
					mGiaTienTitle.setVisibility(View.VISIBLE);
					mTvPriceCoin.setVisibility(View.VISIBLE);
					// For GABAID the price is a coin count multiplied by the rate_recharge integer
					// resource in int arithmetic. For example, "5" with a rate of 1000 would show
					// "5,000 VNĐ" or similar, depending on Utils formatting. Text that is not an
					// integer throws NumberFormatException.
					int amout = Integer.parseInt(object.getmPriceCoin())
							* getContext().getResources().getInteger(R.integer.rate_recharge);
					mTvPriceCoin.setText(Utils.doubleToStringNoDecimal(amout) + " VNĐ");
				}
			} else {
				if (object.getmPriceCoin().isEmpty()) {
					mGiaTienTitle.setVisibility(View.GONE);
					mTvPriceCoin.setVisibility(View.GONE);
				} else {

					mGiaTienTitle.setVisibility(View.VISIBLE);
					mTvPriceCoin.setVisibility(View.VISIBLE);
					// Here the field is already a money amount. Outside the clip build, it is also
					// divided by mRateRecharge to show a Vxu figure; for example, "20000" with a
					// rate of 100 adds "(200 Vxu)".
					int amout = Integer.parseInt(object.getmPriceCoin());
					if (Utils.isClip(mTvPriceCoin.getContext())) {
						mTvPriceCoin.setText(Utils.doubleToStringNoDecimal(amout) + " VNĐ");
					} else {
						mTvPriceCoin.setText(Utils.doubleToStringNoDecimal(amout) + " VNĐ ("
								+ Utils.doubleToStringNoDecimal(Double.parseDouble(object.getmPriceCoin())
										/ NativeVegaID.getInstance().mRateRecharge)
								+ " Vxu)");
					}

				}
			}

			if (object.getmMyCoin().isEmpty()) {
				mTaiKhoanCoTitle.setVisibility(View.GONE);
				mTvMyCoin.setVisibility(View.GONE);
			} else {
				mTaiKhoanCoTitle.setVisibility(View.VISIBLE);
				mTvMyCoin.setVisibility(View.VISIBLE);
				// Parsed as a double so that decimal text is accepted, then formatted without
				// decimals.
				mTvMyCoin.setText(
						Utils.doubleToStringNoDecimal(Double.parseDouble(object.getmMyCoin())) + " " + getContext().getString(R.string.coin));
			}

			// Reapplies the GABAID layout after the field checks. For GABAID, the payment and
			// price title rows therefore end up visible even when their fields are empty, and the
			// account row ends up hidden.
			if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.GABAID) {
				mTaiKhoanCoTitle.setVisibility(View.GONE);
				mGiaTienTitle.setVisibility(View.VISIBLE);
				mThanhToanChoTitle.setVisibility(View.VISIBLE);
			}

			// Runs last, so in the clip build the account row is hidden whatever the earlier
			// checks set.
			if (Utils.isClip(mTaiKhoanCoTitle.getContext())) {
				mTaiKhoanCoTitle.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Shared by the first balance request and by the token refresh, so a refreshed call reports
	 * back through the same onFinish.
	 */
	private LoadObjectListenerV1 listenerGetBalance = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String message) {
			((NativeActivityBase) getContext()).showToastError(-404, message);
			Log.e("error", message);
		}

		@Override
		public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
			Log.e("get balance", response.toString());
			if (isSuccess) {
				JSONObject json;
				try {
					// On success the payload in response.data must hold an int "total". It is
					// stored in the singleton account, where the ZENID branch of bindView reads
					// it. A parse error is only printed.
					json = new JSONObject(response.data);
					int total = json.getInt("total");
					NativeVegaID.getInstance().mAccount.mTotal_Pay = total;
					mTvMyCoin.setText(total + " " + getContext().getString(R.string.coin));
				} catch (JSONException e1) {
					e1.printStackTrace();

				}
			} else if (response.error == -102) {
				// Error -102 drops the remembered token and the account and flags the activity
				// with -102. Later code that reads mAccount then finds null.
				Toast.makeText(getContext(), "Lỗi -102 - " + getContext().getString(R.string.accesstoken_error),
						Toast.LENGTH_SHORT).show();
				PreferenceUtil.removeRememberToken(getContext());
				NativeVegaID.getInstance().mAccount = null;
				((NativeActivityBase) getContext()).isError = -102;
			} else if (response.error == -103) {
				// token expired: refresh it, then retry with the same listener
				SDKUtils.setOnTime(getContext(), new OnTimeListener() {

					@Override
					public void onResult(String time) {
						// Each -103 response starts a new refresh with this same listener, so
						// repeated -103 replies keep triggering refreshes with no count.
						VegaIDRefreshTokenBalance doRefresh = new VegaIDRefreshTokenBalance();
						doRefresh.setTime(time);
						doRefresh.setListener(listenerGetBalance);
						doRefresh.doRefreshToken();
					}
				});
			} else {
				JSONObject jsonData;
				try {
					// Other errors parse the whole response text as JSON to read "message"; if
					// that fails, no toast is shown.
					jsonData = new JSONObject(response.toString());
					String message = jsonData.getString("message");
					Toast.makeText(getContext(), "Lỗi " + response.error + " - " + message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

}
