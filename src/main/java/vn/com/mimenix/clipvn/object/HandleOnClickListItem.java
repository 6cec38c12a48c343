/*
 * Callback for a click on a list item, given its position.
 */
package vn.com.mimenix.clipvn.object;

public interface HandleOnClickListItem {
	void OnClick(int position);
}
