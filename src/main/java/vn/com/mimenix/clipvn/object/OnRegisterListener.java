/*
 * Callback that reports a register result as a code, message and account.
 */
package vn.com.mimenix.clipvn.object;

public interface OnRegisterListener{
	void onResult(int code,String message,VegaIDAccountObject account);
}
