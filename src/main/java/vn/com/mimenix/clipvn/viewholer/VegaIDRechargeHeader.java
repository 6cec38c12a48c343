/*
 * Header row of the recharge list; bindView picks which labels to show from the service type. For
 * ZENID it shows the title, the conversion-rate line and the current balance from mZenAmount, and
 * hides the other three title sections. Otherwise only the account title section is shown, with
 * mTotal_Pay followed by " Vxu" in mTvMyCoin.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;
import vn.com.mimenix.clipvn.util.Utils;

public class VegaIDRechargeHeader extends VegaIDViewHolerBase<RechargeVxuObject> {
    private TextView mTvTypePayment;
    private TextView mTvPriceCoin;
    private TextView mTvMyCoin;
    private TextView mTvSoduhientai;
    private LinearLayout mTaiKhoanCoTitle;
    private LinearLayout mThanhToanChoTitle;
    private LinearLayout mGiaTienTitle;
    private LinearLayout mSoDuHienTaiTitle;
    private TextView mTvTitle;


    private TextView mTvTiLeQuyDoi;


    public VegaIDRechargeHeader(View itemView) {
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
        mTvTiLeQuyDoi = (TextView) itemView.findViewById(R.id.title_ti_le_quy_doi);
    }

    @Override
    public void bindView(RechargeVxuObject object) {
        if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
            mTvTiLeQuyDoi.setVisibility(View.VISIBLE);
            mTvTitle.setVisibility(View.VISIBLE);
            mSoDuHienTaiTitle.setVisibility(View.VISIBLE);
            mTvSoduhientai.setVisibility(View.VISIBLE);
            mTaiKhoanCoTitle.setVisibility(View.GONE);
            mThanhToanChoTitle.setVisibility(View.GONE);
            mGiaTienTitle.setVisibility(View.GONE);

            // Builds "Tỉ lệ quy đổi: 1 <currency> = <rate> VNĐ". For example, a rate of 100 gives
            // "… = 100 VNĐ".
            mTvTiLeQuyDoi.setText("Tỉ lệ quy đổi: 1 " + getContext().getResources().getString(R.string.currency)
					+ " = " + NativeVegaID.getInstance().rateClientServer + " VNĐ");

            // mZenAmount is a string. Double.parseDouble throws on null or non-numeric text, so it
            // must hold a number before bind.
            mTvSoduhientai.setText(Utils.doubleToStringNoDecimal(Double.parseDouble(NativeVegaID.getInstance().mZenAmount))
					+ " " + getContext().getResources().getString(R.string.currency));
        } else {
            mTvTiLeQuyDoi.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.GONE);
            mSoDuHienTaiTitle.setVisibility(View.GONE);
            mTvSoduhientai.setVisibility(View.GONE);
            mTaiKhoanCoTitle.setVisibility(View.VISIBLE);
            // The pay-for and price sections are hidden in both branches; mTvTypePayment and
            // mTvPriceCoin are never set.
            mThanhToanChoTitle.setVisibility(View.GONE);
            mGiaTienTitle.setVisibility(View.GONE);

			mTvMyCoin.setText(Utils.doubleToStringNoDecimal(NativeVegaID.getInstance().mAccount.mTotal_Pay) + " Vxu");
        }
    }

}
