/*
 * Provides a static doRegister method whose empty body has no effect when called.
 */
package vn.com.mimenix.clipvn.function;

public class SDKFuntion {
	public static void doRegister() {

	}
}
