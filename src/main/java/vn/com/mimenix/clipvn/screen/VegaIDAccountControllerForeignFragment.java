package vn.com.mimenix.clipvn.screen;

/**
 * Account screen for a foreign account (NativeVegaID.isForeign): the same screen as
 * VegaIDFragmentAccountController with only the account detail page (which hides the phone,
 * email and social rows for a foreign account) and the recharge history page.
 */
public class VegaIDAccountControllerForeignFragment extends VegaIDFragmentAccountController {

    @Override
    protected boolean isPageEnabled(int page) {
        // The other two tabs are hidden, and showPage ignores those pages here.
        return page == PAGE_USER_DETAIL || page == PAGE_RECHARGE_HISTORY;
    }
}
