package vn.com.mimenix.clipvn.viewholer;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;

/**
 * List row for one recharge method. bindView hides the activity's back button and loads the
 * method's icon, showing the usd drawable while loading, on failure or for an empty URI. It then
 * shows the name and passes taps to the item's own listener with its recharge data.
 */
public class VegaIDRechargeTypeListViewHolder extends VegaIDViewHolerBase<RechargeVxuObject> {
	private TextView mTvTitle;
	private ImageView mImgTitle;

	public VegaIDRechargeTypeListViewHolder(View itemView) {
		super(itemView);
		mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
		mImgTitle = (ImageView) itemView.findViewById(R.id.imageTitle);
	}

	@Override
	public void bindView(final RechargeVxuObject object) {
		NativeActivityBase mAct = (NativeActivityBase) getContext();
		// The card form's constructor makes this button visible again.
		mAct.mBtnBackNavigationBar.setVisibility(View.GONE);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// resetViewBeforeLoading stops a recycled row from briefly showing the previous row's
		// icon.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.usd)
				.showImageOnFail(R.drawable.usd).showImageOnLoading(R.drawable.usd).build();
		imageLoader.displayImage(object.mRecharge.mIcon, mImgTitle, options);
		mTvTitle.setText(object.mRecharge.mName);
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				object.mListener.onClickCallback(object.mRecharge);
				Log.e("type", object.mRecharge.mType);

			}
		});
	}
}
