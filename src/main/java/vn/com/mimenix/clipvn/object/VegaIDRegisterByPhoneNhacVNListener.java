/*
 * Callback receiving a registration result code, a message and a NhacVNLoginObject.
 */
package vn.com.mimenix.clipvn.object;

public interface VegaIDRegisterByPhoneNhacVNListener {
	void onResult(int code, String message, NhacVNLoginObject account);
}
