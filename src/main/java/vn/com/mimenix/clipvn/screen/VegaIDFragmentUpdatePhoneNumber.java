/*
 * Shows a single-field form that lets the signed-in account change either its email or its mobile
 * number, with the mode taken from a boolean fragment argument. initViewObject binds the views
 * through init, which styles the title, hint and icon for the mode. It then calls listener, which
 * wires the Continue button, the keyboard's done/search/Enter action and a tap on the input row.
 * Both submit paths meet in onUpdate: isValidate trims and checks the input into mPhoneNumber,
 * then onUpdate shows a progress dialog and asks SDKUtils.setOnTime for a time string before
 * building the matching change request with the account's identity card.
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
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ga.GaUtil;

public class VegaIDFragmentUpdatePhoneNumber extends
	NativeFragmentBaseCheckNetwork {
    /**
     * True puts the screen in email mode and false in phone mode; it is read once from the "send
     * email or phone number" argument and used by init and isValidate.
     */
    private boolean mMailOrPhone = false;
    private RelativeLayout mRPhone;
    private ImageView mLogoEditText, mBtnClearPhoneNumber;
    private TextView mTvTitle, mBtnContinue, mTvMessage, mTvMessage1,
	    mTvMessage2, mTvTitle1;
    private EditText mEtPhoneNumber;
    /**
     * Trimmed field text captured by the last isValidate call; onUpdate and its time callbacks
     * send this value whichever mode is active.
     */
    private String mPhoneNumber;

    @Override
    protected int getLayoutId() {
	return R.layout.update_phone_number_fragment;
    }

    @Override
    protected void initViewObject() {
	// All setup is skipped when the fragment is not attached, since the body reads mAct,
	// getArguments and the root view.
	if (this.isAdded()) {
	    mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
	    mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	    // getBoolean yields false when the key is absent, so a missing argument falls back to
	    // phone mode.
	    mMailOrPhone = getArguments().getBoolean("send email or phone number");
	    init();
	    listener();
	}
    }

    @Override
    public void onResume() {
	super.onResume();

	// Each resume re-registers the host activity's focus list with the input itself and Continue;
	// clearArrViewIdFocus runs first so entries from listener() or an earlier resume do not
	// remain.
	ArrayList<View> arrView = new ArrayList<View>();
	arrView.add(mEtPhoneNumber);
	arrView.add(mBtnContinue);
	((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
	((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);

	mEtPhoneNumber.requestFocus();
    }

    private void listener() {
	// Registers the tappable phone row rather than the EditText; onResume replaces this list
	// whenever it runs.
	ArrayList<View> arrView = new ArrayList<View>();
	arrView.add(mRPhone);
	arrView.add(mBtnContinue);
	((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
	((VegaIDActivityHome) getActivity()).setViewIdFocus(arrView);

	mEtPhoneNumber.setOnEditorActionListener(mOnEnterListener);
	mBtnContinue.setOnClickListener(mOnContinueListener);
	// Tapping anywhere on the row moves focus into the field and opens the keyboard through
	// mOnFocus.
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

	// The ZENID service type hides the extra title and three message lines; other service types
	// show them.
	if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
	    mTvMessage.setVisibility(View.GONE);
	    mTvMessage1.setVisibility(View.GONE);
	    mTvMessage2.setVisibility(View.GONE);
	    mTvTitle1.setVisibility(View.GONE);
	} else {
	    mTvMessage.setVisibility(View.VISIBLE);
	    mTvMessage1.setVisibility(View.VISIBLE);
	    mTvMessage2.setVisibility(View.VISIBLE);
	    mTvTitle1.setVisibility(View.VISIBLE);
	}

	ScrollView mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);
	// FOCUS_BEFORE_DESCENDANTS plus a focusable ScrollView lets the container take focus itself on
	// touch, pulling it off the EditText; the touch listener returns false so scrolling and child
	// clicks still get the event.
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
	// Posted so focus and the soft keyboard are requested once the view is attached and laid out,
	// not during init.
	mEtPhoneNumber.post(new Runnable() {
	    public void run() {
		mEtPhoneNumber.requestFocusFromTouch();
		InputMethodManager lManager = (InputMethodManager) getActivity()
			.getSystemService(Context.INPUT_METHOD_SERVICE);
		lManager.showSoftInput(mEtPhoneNumber, 0);
	    }
	});

	// Email mode hides the extra title and message lines and phone mode shows them, so these calls
	// set the final state of those four views.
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
	    // Submits on the IME search or done action, or on a physical Enter key-down; Enter key-up
	    // is ignored so one press submits once. Returning true consumes every editor action,
	    // including ones that do not submit.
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
	// When validation fails nothing is shown or sent beyond the error toast isValidate already
	// raised.
	if (isValidate()) {
	    GaUtil.getInstant(mAct).sendEvent("UPDATE_PHONE", "START", "");
	    // Nothing in this fragment dismisses the progress dialog opened here.
	    mAct.showProgressDialog(getString(R.string.loading_please), null);
	    // Check email
	    if (VegaUtil.isEmail(mPhoneNumber)) {
		// setOnTime delivers a time string to onResult, and only then is the request built, so
		// mPhoneNumber is read at callback time.
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
		    @Override
		    public void onResult(String time) {
			VegaIDChangeEmail doChangeEmail = new VegaIDChangeEmail(mAct);
			doChangeEmail.setCard(NativeVegaID.getInstance().mAccount.mIdentity_Card);
			// The email change is sent with resend status true and the "update email" flag; the
			// mobile branch passes false and sets no flag.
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
	// Trimming first means input of three spaces becomes "" and hits the empty branch instead of
	// the format check.
	mPhoneNumber = mEtPhoneNumber.getText().toString().trim();
	if (mMailOrPhone) {
	    if (mPhoneNumber.isEmpty()) {
		// On each failure the field is refocused and the keyboard reopened 300 ms later, posted on
		// the view so it runs after the current event; the toast names the specific problem.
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
	// Returns null, so no action bar title text is supplied from here.
	return null;
    }
}
