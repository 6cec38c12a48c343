/*
 * Shows one recharge option as an icon and a name, and hides the activity's back button on each
 * bind. A tap on the row passes the bound object's mRecharge to the object's own listener.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.PaywayObject;

public class VegaIDPaymentContentViewHolder extends VegaIDViewHolerBase<PaywayObject> {
	private TextView	mTvTitle;
	private ImageView mImgTitle;

	public VegaIDPaymentContentViewHolder(View itemView) {
		super(itemView);
		mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
		mImgTitle = (ImageView) itemView.findViewById(R.id.imageTitle);
	}

	@Override
	public void bindView(final PaywayObject object) {
		NativeActivityBase mAct = (NativeActivityBase) getContext();

		mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
		ImageLoader imageLoader = ImageLoader.getInstance();

		// The same drawable is used while loading, for an empty URI and on failure.
		// resetViewBeforeLoading clears the image left over from the previous binding.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.usd)
				.showImageOnFail(R.drawable.usd).showImageOnLoading(R.drawable.usd).build();
		imageLoader.displayImage(object.mRecharge.mIcon, mImgTitle, options);
		mTvTitle.setText(object.mRecharge.mName);

		// The click listener is replaced on every bind. It captures the current object, so a
		// reused row reports the item it was last bound to.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				object.mListener.onClickCallback(object.mRecharge);
				Log.e("type", object.mRecharge.mType);

			}
		});

	}

}
