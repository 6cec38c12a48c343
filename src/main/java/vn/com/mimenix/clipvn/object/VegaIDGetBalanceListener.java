/*
 * Callback receiving a result code, a message and a balance total.
 */
package vn.com.mimenix.clipvn.object;

public interface VegaIDGetBalanceListener {
	void onResult(int code, String message, int total);
}
