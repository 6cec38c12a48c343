/*
 * Shows a wallet payment screen with a package header and a single MoMo row. Tapping the row sets
 * isCheckClick, shows a progress dialog that closes itself after 60000 ms, and asks MoMoPayment
 * for a token. The token reply comes back through onActivityResult, which acts only while
 * isCheckClick is set. A non-empty token is sent to the server by RequestToServerAsyncTask, and
 * the server's JSON reply returns through receiveResultFromServer and is shown as a toast.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.adapter.NativeRecyclerViewAdapter;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.momo.MoMoConfig;
import vn.com.mimenix.clipvn.momo.MoMoPayment;
import vn.com.mimenix.clipvn.momo.MoMoProgressBar;
import vn.com.mimenix.clipvn.momo.RequestToServerAsyncTask;
import vn.com.mimenix.clipvn.object.HandleOnClickListItem;
import vn.com.mimenix.clipvn.object.PaymentByNationalObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;

public class VegaIDFragmentPaymentByWalletOnline extends NativeFragmentBaseCheckNetwork implements RequestToServerAsyncTask.RequestToServerListener {
    private RecyclerView mListBankImage;

    private ArrayList<VegaObjectBase> mListItems;

    private String mUsername;
    private String mMerchantCode;
    private String mPackageMoneyName;
    private int mPackageNumberVxu;
    private int mPackageNumberVnd;


    private String mDescriptionPayFor;
    private String mMerchantNameLabel;
    private String mMerchantName;
    private int mFee;

    private MoMoProgressBar mProgressbarMomo;

    /**
     * Set true by a tap and cleared after the next onActivityResult, so activity results that
     * arrive without a preceding tap are ignored.
     */
    private boolean isCheckClick = false;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_pay_by_national_card;
    }

    @Override
    protected void initViewObject() {
        if (isAdded()) {
            setData();

            mListBankImage = (RecyclerView) mRoot.findViewById(R.id.listNationalBank);

            mListBankImage.setLayoutManager(new LinearLayoutManager(getActivityBase()));
            NativeRecyclerViewAdapter<PaymentByNationalObject> adapter = new NativeRecyclerViewAdapter<PaymentByNationalObject>(getActivityBase(), mListItems);
            adapter.setMarginItemAll((int) mAct.getResources().getDimension(R.dimen.margin_standart_small));

            mListBankImage.setAdapter(adapter);
        }
    }

    public void setData() {
        mListItems = new ArrayList<>();
        // Reads the email from the NativeVegaID singleton, so its mAccount must already be set
        // before this screen is built.
        mUsername = NativeVegaID.getInstance().mAccount.mEmail;
        mPackageMoneyName = "Tạm VIP";
        mPackageNumberVxu = 15;
        mPackageNumberVnd = 15000;

        // The fourth value is total pay multiplied by 1000, followed by the space string. For
        // example, mTotal_Pay 15 becomes "15000".
        PaymentByNationalObject mInfoAccount = new PaymentByNationalObject(mPackageMoneyName, mPackageNumberVxu + " vxu", mPackageNumberVnd + " VND", NativeVegaID.getInstance().mAccount.mTotal_Pay * 1000 + getString(R.string.space));
        mInfoAccount.setViewType(R.string.header_national);
        mListItems.add(mInfoAccount);

        mListItems.add(new PaymentByNationalObject(R.drawable.momo, getString(R.string.pay_by_momo), mOnClickListener).setViewType(R.string.content_national));
    }

    private HandleOnClickListItem mOnClickListener = new HandleOnClickListItem() {
        @Override
        public void OnClick(int position) {
            isCheckClick = true;
            // The progress bar is created on the first tap and reused on later taps.
            if (mProgressbarMomo == null) {
                mProgressbarMomo = new MoMoProgressBar();
            }
            mProgressbarMomo.showProgessDialog(mAct, getString(R.string.txt_calling_app_momo));
            // Closes the dialog after 60000 ms even when no result comes back, so the screen is
            // not left blocked.
            mProgressbarMomo.forceDimissProgessDialog(60000);

            // Requests a token for 15000 with the fee from MoMoConfig. The reply is expected in
            // onActivityResult with request code 1.
            MoMoPayment.requestToken(mAct, "123456", 15000, MoMoConfig.transactionFee, "Thanh toán tiền điện thoại", "Lê Thị Hoa");
        }
    };

    @Override
    protected String titleActionBar() {
        return getString(R.string.payment_by_wallet_online_title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isCheckClick) {
            if (mProgressbarMomo != null) {
                // Closes the dialog before the result is handled, on every branch.
                mProgressbarMomo.dimissProgessDialog();
            }
            // Only request code 1 is treated as the token reply. Any other code shows the generic
            // not-received toast.
            if (requestCode == 1) {//Got request token
                if (resultCode == mAct.RESULT_OK) {
                    if (data != null) {
                        // A status extra of 0 means a token was returned. The value -1 is also the
                        // default when the extra is missing, so a missing status produces the
                        // update-app message. Any other status shows the message extra, or the
                        // fallback text when that extra is null.
                        if (data.getIntExtra("status", -1) == 0) {//Get token success
                            String token = data.getStringExtra("data");
                            // An empty or null token is treated as no information received.
                            if (token != null && !token.equals("")) {
                                // Send the token to the server to process the payment
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    // On HONEYCOMB and later the task runs on the thread pool, so
                                    // it does not wait behind other serial AsyncTasks. Older
                                    // platforms use execute.
                                    new RequestToServerAsyncTask(mAct, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token);
                                } else {
                                    new RequestToServerAsyncTask(mAct, this).execute(token);
                                }
                            } else {
                                Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                            }
                        } else if (data.getIntExtra("status", -1) == -1) {
                            Toast.makeText(mAct, getString(R.string.txt_please_update_app_momo), Toast.LENGTH_SHORT).show();
                        } else {
                            //TOKEN FAIL
                            String message = data.getStringExtra("message") != null ? data.getStringExtra("message") : getString(R.string.not_receive_info);
                            Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //TOKEN FAIL
                    Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
            }

            // Cleared after every handled result, so a later result needs a new tap.
            isCheckClick = false;
        }
    }

    @Override
    public void receiveResultFromServer(String serverResult) {
        Log.d("MoMo - receiveResult", serverResult);
        try {
            JSONObject json = new JSONObject(serverResult);
            // A missing status field defaults to -1 and therefore takes the fail branch.
            int status = json.optInt("status", -1);

            if (status == 0) {//Payment success
                // optString returns "" for a missing key, so the server's message is shown when it
                // is non-empty and the generic success text otherwise.
                Toast.makeText(mAct, !json.optString("message").equals("") ? json.optString("message") : getString(R.string.txt_success), Toast.LENGTH_SHORT).show();
            } else {//Payment fail
                Toast.makeText(mAct, !json.optString("message").equals("") ? json.optString("message") : getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON shows the generic failure toast.
            e.printStackTrace();
            Toast.makeText(mAct, getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
        }
    }
}
