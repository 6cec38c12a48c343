package vn.com.mimenix.clipvn.object;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.projectbase.model.VegaMediaObject;

/**
 * Row of the recharge history list: the header (view type type_header_recharge_history) or one
 * transaction of the getHistory answer (type_content_recharge_history). The rows are plain text
 * views built here.
 */
public class HistoryObject extends VegaMediaObject {
	private static final long serialVersionUID = 1L;

	@SerializedName("transid")
	public String mTransId;
	@SerializedName("createdate")
	public String mCreateDate;
	@SerializedName("payway")
	public String mPayway;
	@SerializedName("amount")
	public String mAmount;
	@SerializedName("status_name")
	public String mStatusName;

	/* scroll of the account controller's tabs (landscape header only) */
	public transient OnScrollTabListener mOnScrollListener;

	public HistoryObject() {
	}

	public HistoryObject(OnScrollTabListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TextView row = (TextView) holder.itemView;
		// View types are compared by string resource id. Anything other than the header is shown
		// as a transaction.
		if (getViewType() == R.string.type_header_recharge_history) {
			row.setText("Lịch sử giao dịch");
		} else {
			// Null or empty fields are skipped along with their separator. A row with only a date,
			// amount and status reads "a - b - c".
			StringBuilder text = new StringBuilder();
			append(text, mCreateDate);
			append(text, mPayway);
			append(text, mAmount);
			append(text, mStatusName);
			append(text, mTransId);
			row.setText(text.toString());
		}
	}

	private static void append(StringBuilder text, String value) {
		if (value != null && !value.isEmpty()) {
			if (text.length() > 0) {
				text.append(" - ");
			}
			text.append(value);
		}
	}
}
