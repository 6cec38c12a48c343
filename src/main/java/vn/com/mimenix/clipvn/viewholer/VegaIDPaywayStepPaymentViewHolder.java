package vn.com.mimenix.clipvn.viewholer;

import android.view.View;
import android.view.ViewGroup;

import vn.com.mimenix.clipvn.object.PaywayObject;

/**
 * Step indicator of the payment screens (layout step_payment_payway_fragment, whose child i is
 * step i): step 0 is choosing the method, 1 the method's screen, 2 the result. The steps reached
 * so far are selected and shown in full, the others dimmed.
 */
public class VegaIDPaywayStepPaymentViewHolder extends VegaIDViewHolerBase<PaywayObject> {

	public VegaIDPaywayStepPaymentViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void bindView(PaywayObject object) {
		if (!(itemView instanceof ViewGroup)) {
			return;
		}
		ViewGroup steps = (ViewGroup) itemView;
		int current = object != null ? object.mStepPayment : 0;
		for (int i = 0; i < steps.getChildCount(); i++) {
			boolean reached = i <= current;
			steps.getChildAt(i).setSelected(reached);
			steps.getChildAt(i).setAlpha(reached ? 1f : 0.4f);
		}
	}
}
