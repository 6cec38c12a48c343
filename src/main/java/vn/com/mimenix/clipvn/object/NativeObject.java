package vn.com.mimenix.clipvn.object;

/**
 * Result handed to NativeVegaID.mCallBack: a code and a message.
 */
public class NativeObject {
	/**
	 * The fields are public, and the setters only assign them.
	 */
	public int mCode;
	public String mMessage;

	public void setCode(int code) {
		mCode = code;
	}

	public void setMessage(String message) {
		mMessage = message;
	}
}
