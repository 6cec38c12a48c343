package vn.com.mimenix.clipvn.momo;

/**
 * Constants the payment screens read for MoMo wallet payments.
 */
public class MoMoConfig {
    /** Fee added to each MoMo payment, in VND. */
    public static final int transactionFee = 0;
}
