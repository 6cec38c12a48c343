/*
 * Callback that receives a numeric result code and a message.
 */
package vn.com.mimenix.clipvn.object;

public interface ResultBlock {
   void onResult(int cod,String msg);
}
