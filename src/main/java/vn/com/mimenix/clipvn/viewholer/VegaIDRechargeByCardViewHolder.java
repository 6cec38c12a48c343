/*
 * Card-recharge form row. The constructor asks the server for card types and fills the spinner
 * with their names. If the request fails or the reply is not a JSON array, the spinner uses a
 * resource array instead. bindView makes each row container focus its field or open the spinner.
 * Continue first runs isValidate, which copies the trimmed form values into fields. Once
 * SDKUtils.setOnTime supplies a time string, it builds a VegaIDSaltLogin request from those values
 * and calls getSalt. The host context is cast to both NativeActivityBase and
 * VegaIDActivityBilling, so it must be both.
 */
package vn.com.mimenix.clipvn.viewholer;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDGetCardType;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.object.CardTypeObj;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;

public class VegaIDRechargeByCardViewHolder extends VegaIDViewHolerBase<RechargeVxuObject> {

    private TextView mBtnContinue;
    private Spinner mSpnListCard;
    private EditText mEtCode;
    private EditText mEtSerial;
    private ImageView mBtnClearTextSerial;
    private ImageView mbtnClearTextCardCode;
    private RelativeLayout mRCardCode;
    private RelativeLayout mRChoose;
    private RelativeLayout mRSerial;

    private String mCardCode;
    private String mCardType;
    private String mCardSerial;
    /**
     * Shown while the card-type request runs and dismissed on both error and finish.
     */
    private ProgressDialog dialog;

    /**
     * Filled in step with arrCardTypeStr, so index i in both lists is the same card type and
     * matches spinner position i. While empty, isValidate treats the spinner as showing the
     * resource list.
     */
    private List<CardTypeObj> arrCardType = new ArrayList<CardTypeObj>();
    private List<String> arrCardTypeStr = new ArrayList<String>();
    private String mCard;

    public VegaIDRechargeByCardViewHolder(View itemView) {
        super(itemView);
        NativeActivityBase mAct = (NativeActivityBase) getContext();
        mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
        dialog = new ProgressDialog(itemView.getContext());
        mBtnContinue = (TextView) itemView.findViewById(R.id.btn_pay_by_card_continue);
        mSpnListCard = (Spinner) itemView.findViewById(R.id.spn_list_card);
        // The request starts from the constructor, so every new holder fetches the card types
        // again.
        VegaIDGetCardType doGetCardType = new VegaIDGetCardType();
        doGetCardType.setLoadObject(new LoadObjectListenerV1() {

            @Override
            public void onStartRequest() {
                dialog.show();
            }

            @Override
            public void onRequestError(String err) {
                dialog.dismiss();
                // Fall back to the built-in list of card types
                if (mSpnListCard != null) {
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mSpnListCard.getContext(),
                            R.array.list_item_face_card, R.layout.spinner_item);
                    mSpnListCard.setAdapter(adapter);
                }
            }

            @Override
            public void onFinish(boolean result, VegaObject obj, VegaJsonV1 objJSON) {
                Log.e("Card Type", objJSON.toString());
                dialog.dismiss();
                try {
                    // Each array element is mapped by Gson to a CardTypeObj, and its CardName
                    // becomes the spinner label. If parsing throws after some elements were added,
                    // those elements stay in arrCardType.
                    JSONArray arr = new JSONArray(objJSON.data);
                    for (int i = 0; i < arr.length(); i++) {
                        CardTypeObj cardType = new Gson().fromJson(arr.get(i).toString(), CardTypeObj.class);
                        arrCardType.add(cardType);
                        arrCardTypeStr.add(cardType.CardName);
                    }
                    if (mSpnListCard != null) {
                        ArrayAdapter adapter = new ArrayAdapter(mSpnListCard.getContext(),
                                R.layout.spinner_item, arrCardTypeStr);
                        mSpnListCard.setAdapter(adapter);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    if (mSpnListCard != null) {
                        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mSpnListCard.getContext(),
                                R.array.list_item_face_card, R.layout.spinner_item);
                        mSpnListCard.setAdapter(adapter);
                    }
                }
            }
        });
        doGetCardType.doGetCardType();
        mEtCode = (EditText) itemView.findViewById(R.id.et_number_card);
        mEtSerial = (EditText) itemView.findViewById(R.id.et_number_serial);

        mBtnClearTextSerial = (ImageView) itemView.findViewById(R.id.clear_text_serial);
        mbtnClearTextCardCode = (ImageView) itemView.findViewById(R.id.clear_text_card_code);

        mRCardCode = (RelativeLayout) itemView.findViewById(R.id.relative_code);
        mRChoose = (RelativeLayout) itemView.findViewById(R.id.relative_select);
        mRSerial = (RelativeLayout) itemView.findViewById(R.id.relative_serial);
        ((NativeActivityBase) getContext()).setVisibility(mEtCode, mbtnClearTextCardCode);
        ((NativeActivityBase) getContext()).setVisibility(mEtSerial, mBtnClearTextSerial);

        // Order here is code, card-type chooser, serial, continue. Earlier registrations are
        // cleared first so views from a previous holder do not stay in the activity's focus list.
        ArrayList<View> arrId = new ArrayList<View>();
        arrId.add(mRCardCode);
        arrId.add(mRChoose);
        arrId.add(mRSerial);
        arrId.add(mBtnContinue);
        ((VegaIDActivityBilling) getContext()).clearArrViewIdFocus();
        ((VegaIDActivityBilling) getContext()).setViewIdFocus(arrId);
    }

    @Override
    public void bindView(RechargeVxuObject object) {
        // The bound object is not read; the same listener instances are attached on every bind.
        mBtnContinue.setOnClickListener(mContinueListener);
        mRChoose.setOnClickListener(mOnSelectListener);
        mRSerial.setOnClickListener(mOnSerialListener);
        mRCardCode.setOnClickListener(mOnCodeListener);

    }


    private View.OnClickListener mOnSerialListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping anywhere in the serial row focuses the field and opens the keyboard, so the
            // whole row acts as the input target.
            mEtSerial.requestFocus();
            ((NativeActivityBase) getContext()).showKeyBoard(mEtSerial);
        }
    };
    private View.OnClickListener mOnCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mEtCode.requestFocus();
            ((NativeActivityBase) getContext()).showKeyBoard(mEtCode);
        }
    };
    private View.OnClickListener mOnSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // performClick opens the spinner's dropdown, so tapping the surrounding row chooses a
            // card type.
            mSpnListCard.performClick();
        }
    };
    private View.OnClickListener mContinueListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The analytics event is sent on every tap, before and regardless of validation.
            GaUtil.getInstant(getContext()).sendEvent("PAYMENT_CARD", "START", "");
            if (isValidate()) {
                // Both branches build the same request. The ZENID branch passes screen value 33
                // and leaves the keyboard open. The other branch hides the keyboard and passes 21.
                if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
                    ((NativeActivityBase) getContext()).showProgressDialog(
                            getContext().getString(R.string.loading_please), null);
                    // The request is built only inside the callback, using the code, serial and
                    // type that isValidate stored at tap time; the time string from setOnTime
                    // becomes the request time.
                    SDKUtils.setOnTime(getContext(), new OnTimeListener() {

                        @Override
                        public void onResult(String string) {
                            VegaIDSaltLogin doReCharge = new VegaIDSaltLogin((NativeActivityBase) getContext());
                            doReCharge.setCardCode(mCardCode);
                            doReCharge.setCardSerial(mCardSerial);
                            doReCharge.setCardType(mCardType);
                            doReCharge.setTime(string);
                            doReCharge.setAccount(NativeVegaID.getInstance().mAccount.mName);
                            doReCharge.setScreen(33);
                            doReCharge.getSalt();

                        }

                    });

                } else {
                    ((NativeActivityBase) getContext()).showProgressDialog(
                            getContext().getString(R.string.loading_please), null);
                    SDKUtils.hideSoftKeyboard((NativeActivityBase) getContext());
                    SDKUtils.setOnTime(getContext(), new OnTimeListener() {

                        @Override
                        public void onResult(String string) {
                            VegaIDSaltLogin doRechargeCard = new VegaIDSaltLogin((NativeActivityBase) getContext());
                            doRechargeCard.setAccount(NativeVegaID.getInstance().mAccount.mName);
                            doRechargeCard.setScreen(21);
                            doRechargeCard.setTime(string);
                            doRechargeCard.setCardCode(mCardCode);
                            doRechargeCard.setCardSerial(mCardSerial);
                            doRechargeCard.setCardType(mCardType);
                            doRechargeCard.getSalt();
                        }
                    });

                }

            }
        }
    };

    /**
     * Besides checking, this stores the trimmed code, resolved card type and trimmed serial in
     * fields read by the continue listener. The type is resolved before the empty checks. Serial
     * is checked before code, so with both empty only the serial toast appears.
     */
    private boolean isValidate() {
        mCardCode = mEtCode.getText().toString().trim();
        if (arrCardType == null || arrCardType.size() == 0) {
            // No card types from the server: use the 1-based spinner position as the type id
            mCardType = (mSpnListCard.getSelectedItemPosition() + 1) + "";
            Log.e("Card T id default", mCardType);
        } else {
            // The server's CardType string is used, not the position. For example, position 0
            // gives arrCardType.get(0).CardType.
            mCardType = arrCardType.get(mSpnListCard.getSelectedItemPosition()).CardType;
            Log.e("Card Type id", mCardType);
        }
        mCardSerial = mEtSerial.getText().toString().trim();
        if (mCardSerial.equals("")) {
            ((NativeActivityBase) getContext()).showToast(getContext()
                    .getString(R.string.card_serial_empty));
            return false;
        }
        if (mCardCode.equals("")) {
            ((NativeActivityBase) getContext()).showToast(getContext()
                    .getString(R.string.card_code_empty));
            return false;
        }
        return true;
    }

}
