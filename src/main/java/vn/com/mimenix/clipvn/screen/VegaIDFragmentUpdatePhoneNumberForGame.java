/*
 * Presents a form that updates the account's email or mobile number, switching between the two
 * from a boolean fragment argument. initViewObject runs init to bind views and set the mode's
 * title, hint and icon, then listener to hook up Continue, the keyboard submit action and the row
 * tap. Either submit route calls onUpdate, which validates and trims the text into mPhoneNumber
 * through isValidate. It then opens a progress dialog and, once SDKUtils.setOnTime returns a time
 * string, sends an email or mobile change request carrying the account's identity card.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDChangeEmail;
import vn.com.mimenix.clipvn.api.VegaIDChangeMobile;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ga.GaUtil;

public class VegaIDFragmentUpdatePhoneNumberForGame extends
	NativeFragmentBaseCheckNetwork {
    /**
     * Selects email mode when true and phone mode when false; set from the "send email or phone
     * number" argument before init reads it.
     */
    private boolean mMailOrPhone = false;
    private TextView mTvTitle, mBtnContinue, mTvMessage, mTvMessage1,
	    mTvMessage2, mTvTitle1;
    private EditText mEtPhoneNumber;
    private RelativeLayout mRPhone;
    private ImageView mLogoEditText, mBtnClearPhoneNumber;
    /**
     * Holds the trimmed input from the most recent isValidate; the request callbacks read it when
     * they fire.
     */
    private String mPhoneNumber;

    @Override
    protected int getLayoutId() {
	return R.layout.update_phone_number_fragment_for_game;
    }

    @Override
    protected void initViewObject() {
	// Setup only proceeds while attached, because it touches mAct, the arguments and the root
	// view.
	if (this.isAdded()) {
	    mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
	    mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	    // A missing key makes getBoolean return false, which means phone mode.
	    mMailOrPhone = getArguments().getBoolean("send email or phone number");
	    init();
	    listener();
	}
    }

    @Override
    public void onResume() {
	super.onResume();

	// On every resume the activity's focus list is cleared and refilled with the EditText and
	// Continue, replacing what listener() or a previous resume stored.
	ArrayList<View> arrView = new ArrayList<View>();
	arrView.add(mEtPhoneNumber);
	arrView.add(mBtnContinue);
	((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
	((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);

	mEtPhoneNumber.requestFocus();
    }

    private void listener() {
	// Stores the phone row instead of the EditText; the list set in onResume supersedes it when
	// onResume runs.
	ArrayList<View> arrView = new ArrayList<View>();
	arrView.add(mRPhone);
	arrView.add(mBtnContinue);
	((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
	((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);

	mEtPhoneNumber.setOnEditorActionListener(mOnEnterListener);
	mBtnContinue.setOnClickListener(mOnContinueListener);
	// A tap on the row focuses the field and shows the keyboard via mOnFocus.
	mRPhone.setOnClickListener(mOnFocus);

    }

    private void init() {
	mRPhone = (RelativeLayout) mRoot.findViewById(R.id.relative_phone);
	mLogoEditText = (ImageView) mRoot.findViewById(R.id.username_logo);
	mTvTitle1 = (TextView) mRoot.findViewById(R.id.update_title1);
	mTvTitle = (TextView) mRoot.findViewById(R.id.update_title);
	mTvMessage = (TextView) mRoot.findViewById(R.id.update_message);
	mTvMessage1 = (TextView) mRoot.findViewById(R.id.update_message1);
	mTvMessage2 = (TextView) mRoot.findViewById(R.id.update_message2);
	mEtPhoneNumber = (EditText) mRoot.findViewById(R.id.et_phone_number);
	mBtnClearPhoneNumber = (ImageView) mRoot.findViewById(R.id.clear_phone_number);
	mBtnContinue = (TextView) mRoot.findViewById(R.id.btn_update_phone_continue);

	mAct.setVisibility(mEtPhoneNumber, mBtnClearPhoneNumber);

	ScrollView mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);
	// The ScrollView can take focus before its children, so a touch on it moves focus off the
	// field; returning false from onTouch leaves the event to normal scrolling and clicks.
	mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
	mScrollView.setFocusable(true);
	mScrollView.setFocusableInTouchMode(true);
	mScrollView.setOnTouchListener(new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		v.requestFocusFromTouch();
		return false;
	    }
	});
	// Focus and the keyboard request are deferred through post until the field is attached and
	// laid out.
	mEtPhoneNumber.post(new Runnable() {
	    public void run() {
		mEtPhoneNumber.requestFocusFromTouch();
		InputMethodManager lManager = (InputMethodManager) getActivity()
			.getSystemService(Context.INPUT_METHOD_SERVICE);
		lManager.showSoftInput(mEtPhoneNumber, 0);
	    }
	});
	// Email mode hides the extra title and message lines while phone mode shows them, setting the
	// final visibility of those four views.
	if (mMailOrPhone) {
	    mTvTitle.setText(getString(R.string.update_email));
	    mEtPhoneNumber.setHint(getString(R.string.input_email_hint));
	    mLogoEditText.setImageResource(R.drawable.email_logo);
	    mTvTitle1.setVisibility(View.GONE);
	    mTvMessage.setVisibility(View.GONE);
	    mTvMessage1.setVisibility(View.GONE);
	    mTvMessage2.setVisibility(View.GONE);
	} else {
	    mTvTitle.setText(getString(R.string.update_phone_number));
	    mEtPhoneNumber.setHint(getString(R.string.vg_input_phone));
	    mLogoEditText.setImageResource(R.drawable.ic_phone_edittext);
	    mTvTitle1.setVisibility(View.VISIBLE);
	    mTvMessage.setVisibility(View.VISIBLE);
	    mTvMessage1.setVisibility(View.VISIBLE);
	    mTvMessage2.setVisibility(View.VISIBLE);
	}
    }

    private View.OnClickListener mOnFocus = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    mEtPhoneNumber.requestFocus();
	    mAct.showKeyBoard(mEtPhoneNumber);
	}
    };

    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    // Fires on IME search, IME done, or an Enter key-down from a hardware key, so key-up does
	    // not submit twice. Every editor action is consumed because the listener always returns
	    // true.
	    if (actionId == EditorInfo.IME_ACTION_SEARCH
		    || actionId == EditorInfo.IME_ACTION_DONE
		    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

		onUpdate();

	    }
	    return true;
	}
    };

    private View.OnClickListener mOnContinueListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    onUpdate();
	}
    };

    private void onUpdate() {
	// A failed validation stops here, leaving only the toast that isValidate showed.
	if (isValidate()) {
	    GaUtil.getInstant(mAct).sendEvent("UPDATE_PHONE", "START", "");
	    // The dialog opened here is never dismissed by this fragment.
	    mAct.showProgressDialog(getString(R.string.loading_please), null);
	    // Check email
	    if (VegaUtil.isEmail(mPhoneNumber)) {
		// The request is created inside onResult, after setOnTime supplies the time string, so it
		// uses mPhoneNumber as it stands then.
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
		    @Override
		    public void onResult(String time) {
			VegaIDChangeEmail doChangeEmail = new VegaIDChangeEmail(mAct);
			doChangeEmail.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
			// Email requests go out with resend status true and the "update email" flag, mobile
			// requests with false and no flag.
			doChangeEmail.setResendStatus(true);
			doChangeEmail.setTime(time);
			doChangeEmail.setFlag("update email");
			doChangeEmail.setNewMail(mPhoneNumber);
			doChangeEmail.doChangeMail();
		    }
		});

	    } else {
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
		    @Override
		    public void onResult(String time) {
			VegaIDChangeMobile doChangeMobile = new VegaIDChangeMobile(mAct);
			doChangeMobile.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
			doChangeMobile.setResendStatus(false);
			doChangeMobile.setTime(time);
			doChangeMobile.setMobile(mPhoneNumber);
			doChangeMobile.doChangePhone();

		    }
		});
	    }
	}
    }

    private boolean isValidate() {
	// Trimming comes first: an input of two spaces becomes "" and fails as empty rather than as a
	// bad format.
	mPhoneNumber = mEtPhoneNumber.getText().toString().trim();
	if (mMailOrPhone) {
	    if (mPhoneNumber.isEmpty()) {
		// Every failure branch refocuses the field and reshows the keyboard after 300 ms via
		// postDelayed, and shows a toast specific to the failure.
		mEtPhoneNumber.postDelayed(new Runnable() {
		    public void run() {
			mEtPhoneNumber.requestFocusFromTouch();
			InputMethodManager lManager = (InputMethodManager) mEtPhoneNumber.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
			lManager.showSoftInput(mEtPhoneNumber, 0);
		    }
		}, 300);
		mAct.showToast(getString(R.string.email_empty));
		return false;
	    } else if (!VegaUtil.isEmail(mPhoneNumber)) {
		mEtPhoneNumber.postDelayed(new Runnable() {
		    public void run() {
			mEtPhoneNumber.requestFocusFromTouch();
			InputMethodManager lManager = (InputMethodManager) mEtPhoneNumber.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
			lManager.showSoftInput(mEtPhoneNumber, 0);
		    }
		}, 300);
		mAct.showToast(getString(R.string.error_mail_format));
		return false;
	    }
	} else {
	    if (mPhoneNumber.isEmpty()) {
		mEtPhoneNumber.postDelayed(new Runnable() {
		    public void run() {
			mEtPhoneNumber.requestFocusFromTouch();
			InputMethodManager lManager = (InputMethodManager) mEtPhoneNumber.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
			lManager.showSoftInput(mEtPhoneNumber, 0);
		    }
		}, 300);
		mAct.showToast(getString(R.string.phone_empty));
		return false;
	    } else if (!VegaUtil.isPhone(mPhoneNumber)) {
		mEtPhoneNumber.postDelayed(new Runnable() {
		    public void run() {
			mEtPhoneNumber.requestFocusFromTouch();
			InputMethodManager lManager = (InputMethodManager) mEtPhoneNumber.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
			lManager.showSoftInput(mEtPhoneNumber, 0);
		    }
		}, 300);
		mAct.showToast(getString(R.string.error_phone_format));
		return false;
	    }
	}

	return true;
    }

    @Override
    protected String titleActionBar() {
	// No title string is given for the action bar.
	return null;
    }
}
