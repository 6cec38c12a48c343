package vn.com.mimenix.clipvn.util;

public interface ConstantBase {
    /**
     * Columns of the bank logo grid.
     */
    int NUM_COL_BANK = 3;
}
