package vn.com.mimenix.clipvn.object;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.projectbase.model.VegaMediaObject;

/**
 * Row of the connected-devices list: the header (view type type_header_device_history) or one
 * device (type_content_device_history). The rows are plain text rows.
 */
public class DevicesObject extends VegaMediaObject {
	private static final long serialVersionUID = 1L;

	@SerializedName("device_name")
	public String mDeviceName;
	@SerializedName("last_login")
	public String mLastLogin;

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The item view must be a TextView, or the cast throws.
		TextView row = (TextView) holder.itemView;
		// Any view type other than the header is shown as a device row.
		if (getViewType() == R.string.type_header_device_history) {
			row.setText("Thiết bị đã kết nối");
		} else {
			// Without a last login only the device name is shown, for example "Phone" instead of
			// "Phone - time".
			row.setText(mLastLogin == null || mLastLogin.isEmpty() ? mDeviceName : mDeviceName + " - " + mLastLogin);
		}
	}
}
