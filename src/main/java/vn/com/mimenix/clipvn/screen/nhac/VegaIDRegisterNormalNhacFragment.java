/*
 * Shows a sign-up form with username, password and repeated password, plus optional ID-card and
 * birthday rows, then checks the input and submits it through a salted-login request.
 * initViewObject runs init to bind views and set what is visible, then mListener to attach
 * handlers and start a config request that fills three icons linking to other apps. A register tap
 * goes to onRegister, which calls isValidate, fetches a time value and then builds the request.
 * isValidate stores the trimmed input in fields that the later callback reads, so it must run
 * first. The date pickers set both the shown text and the millisecond fields that the age check
 * uses.
 */
package vn.com.mimenix.clipvn.screen.nhac;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDGetConfig;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.customview.AutoResizeTextView;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.InfoAnotherAppObject;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentLogin;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentShowInfoAnotherApps;
import vn.com.mimenix.clipvn.screen.VegaIDRegisterByPhoneOrEmail;
import vn.com.mimenix.clipvn.screen.VegaIDRegisterByPhoneOrEmailForGame;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.util.ImageLoaderUtil;

public class VegaIDRegisterNormalNhacFragment extends NativeFragmentBaseCheckNetwork {
	/**
	 * Passed to the config request in mListener to choose which set of other-app icons is
	 * returned.
	 */
	private String mAppName = "nhac";
	private RelativeLayout mRIconUser, mRCmtCode, mRCmtDate, mRCmtAddress, mRBirthday, mRIconPass, mRIconRePass;
	private EditText mEtUsername, mEtPassword, mEtRePassword, mEtCmtCode, mEtCmtAddress;
	private TextView mEtCmtDate, mEtBirthday;
	private ImageView mImgIcon1, mImgIcon2, mImgIcon3, mBtnClearTextUsername, mBtnClearTextMailPhone, mBtnClearTextPass, mBtnClearTextRePass, mBtnClearCmtCode, mBtnClearCmtDate, mBtnClearCmtAddress, mBtnClearBirthday;
	private TextView mTvBackLogin, mBtnRegisterByPhone;
	private AutoResizeTextView mBtnRegister;
	private SDKHelper.VegaIDRegisterWayFirst typeScreen;
	/**
	 * Milliseconds of the dates picked in showCalendar. Each stays 0 until the user picks a date,
	 * and isValidate skips the age check while mBirthday is 0.
	 */
	private long mCmtDate, mBirthday;
	private DatePickerDialog mDialogDate;
	private SimpleDateFormat mDateFormatter;
	/**
	 * Flags passed to showCalendar; their values must stay equal to the case labels 0 and 1 that
	 * its switches test.
	 */
	private int CMTDATE = 0, BIRTHDAY = 1;
	private Calendar newCalendar;
	
	@Override
	protected int getLayoutId() {
		return R.layout.native_fragment_register_nhac;
	}

	@Override
	protected void initViewObject() {
		// init must run before mListener, which uses the views it binds, such as mTvBackLogin and
		// mBtnRegister.
		init();
		mListener();
	}
	
	public void init() {
		mRCmtCode = (RelativeLayout) mRoot.findViewById(R.id.show_cmt_code);
		mRCmtDate = (RelativeLayout) mRoot.findViewById(R.id.show_cmt_date);
		mRCmtAddress = (RelativeLayout) mRoot.findViewById(R.id.show_cmt_address);
		mRBirthday = (RelativeLayout) mRoot.findViewById(R.id.show_birthday);
		mEtCmtCode = (EditText) mRoot.findViewById(R.id.et_cmt_code);
		mEtCmtDate = (TextView) mRoot.findViewById(R.id.et_cmt_date);
		mEtCmtAddress = (EditText) mRoot.findViewById(R.id.et_cmt_address);
		mEtBirthday = (TextView) mRoot.findViewById(R.id.et_birthday);
		mBtnClearCmtCode = (ImageView) mRoot.findViewById(R.id.clear_cmt_code);
		mBtnClearCmtDate = (ImageView) mRoot.findViewById(R.id.clear_cmt_date);
		mBtnClearCmtAddress = (ImageView) mRoot.findViewById(R.id.clear__cmt_address);
		mBtnClearBirthday = (ImageView) mRoot.findViewById(R.id.clear_birthday);
		// Links each ID-card text field to its clear button, as is done for the username in
		// mListener.
		mAct.setVisibility(mEtCmtCode, mBtnClearCmtCode);
		mAct.setVisibility(mEtCmtAddress, mBtnClearCmtAddress);
		// The four ID-card and birthday rows are made visible only in this mode, and only then
		// does Enter on the address field submit the form.
		if(NativeVegaID.getInstance().checkReview == 2) {
			mRCmtCode.setVisibility(View.VISIBLE);
			mRCmtDate.setVisibility(View.VISIBLE);
			mRCmtAddress.setVisibility(View.VISIBLE);
			mRBirthday.setVisibility(View.VISIBLE);
			
			mEtCmtAddress.setOnEditorActionListener(mOnEnterListener);
			
			if (!"".equals("GAME 18+")) {
				mEtCmtCode.setHint(getString(R.string.register_cmt_code_hint));
				mEtCmtDate.setHint(getString(R.string.register_cmt_date_hint));
				mEtCmtAddress.setHint(getString(R.string.register_cmt_address_hint));
				mEtBirthday.setHint(getString(R.string.register_birthday_hint));
			}
			else {
				mEtCmtCode.setHint(getString(R.string.register_cmt_code_hint_1));
				mEtCmtDate.setHint(getString(R.string.register_cmt_date_hint_1));
				mEtCmtAddress.setHint(getString(R.string.register_cmt_address_hint_1));
				mEtBirthday.setHint(getString(R.string.register_birthday_hint_1));
			}
		}
		
		// Read once here; the register-by-phone button later uses it to decide between opening a
		// new screen and going back.
		typeScreen = NativeVegaID.getInstance().mTypeFirstRegister;

		mRIconUser = (RelativeLayout) mRoot.findViewById(R.id.relative_username);
		mRIconPass = (RelativeLayout) mRoot.findViewById(R.id.relative_password);
		mRIconRePass = (RelativeLayout) mRoot.findViewById(R.id.relative_repassword);
		mImgIcon1 = (ImageView) mRoot.findViewById(R.id.icon1);
		mImgIcon2 = (ImageView) mRoot.findViewById(R.id.icon2);
		mImgIcon3 = (ImageView) mRoot.findViewById(R.id.icon3);
		mTvBackLogin = (TextView) mRoot.findViewById(R.id.btn_back_login);
		mBtnRegister = (AutoResizeTextView) mRoot.findViewById(R.id.btn_register);
		mEtUsername = (EditText) mRoot.findViewById(R.id.et_register_username);
		mEtUsername.setFocusable(true);
		mEtPassword = (EditText) mRoot.findViewById(R.id.et_register_password);
		mEtRePassword = (EditText) mRoot.findViewById(R.id.et_register_repassword);
		mBtnClearTextUsername = (ImageView) mRoot.findViewById(R.id.clear_register_username);
		mBtnClearTextMailPhone = (ImageView) mRoot.findViewById(R.id.clear_register_mail_phone);
		mBtnClearTextPass = (ImageView) mRoot.findViewById(R.id.clear_register_pass);
		mBtnClearTextRePass = (ImageView) mRoot.findViewById(R.id.clear_register_repass);
		mBtnRegisterByPhone = (TextView) mRoot.findViewById(R.id.btn_register_phone);
		
		// This choice can be overridden by the quick-register block at the end of init, which runs
		// later. For example, ZENID with PHONE_REGISTER ends with the button visible and showing
		// the phone label.
		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
			mBtnRegisterByPhone.setVisibility(View.GONE);
		}
		else {
			mBtnRegisterByPhone.setVisibility(View.VISIBLE);
		}
		
		// Mask the password fields
		mEtPassword.setTypeface(Typeface.DEFAULT);
		mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
		mEtRePassword.setTypeface(Typeface.DEFAULT);
		mEtRePassword.setTransformationMethod(new PasswordTransformationMethod());

		// Views the host activity moves focus between. onResume builds the same list, so any
		// change here has to be made there as well.
		ArrayList<View> arrId = new ArrayList<View>();
		arrId.add(mRIconPass);
		arrId.add(mRIconRePass);
		arrId.add(mRIconUser);
		arrId.add(mBtnRegister);
		if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
			arrId.add(mRCmtCode);
			arrId.add(mRCmtDate);
			arrId.add(mRCmtAddress);
			arrId.add(mRBirthday);
		}
		((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
		((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);

		mRIconUser.setOnClickListener(mOnFocusUsername);
		mRIconPass.setOnClickListener(mOnFocusPassword);
		mRIconRePass.setOnClickListener(mOnFocusRepassword);
		
		SDKHelper.VegaIDQuickRegisterType type = NativeVegaID.getInstance().mQuickRegisterType;
		
		// Each quick-register type sets both visibility and label. A type not listed here keeps
		// the visibility chosen by the service-type check above and the label from the layout.
		if (type == SDKHelper.VegaIDQuickRegisterType.GONE_REGISTER_VIA_MAIL_PHONE) {
			mBtnRegisterByPhone.setVisibility(View.GONE);
		}
		else if (type == SDKHelper.VegaIDQuickRegisterType.EMAIL_REGISTER) {
			mBtnRegisterByPhone.setVisibility(View.VISIBLE);
			mBtnRegisterByPhone.setText(R.string.register_by_email);
		}
		else if (type == SDKHelper.VegaIDQuickRegisterType.PHONE_REGISTER) {
			mBtnRegisterByPhone.setVisibility(View.VISIBLE);
			mBtnRegisterByPhone.setText(R.string.register_by_phone);
		}
		else if (type == SDKHelper.VegaIDQuickRegisterType.PHONEORMAIL_REGISTER) {
			mBtnRegisterByPhone.setVisibility(View.VISIBLE);
			mBtnRegisterByPhone.setText(R.string.register_by_email_or_phone);
		}
	}
	
	private void mListener() {
		// The date rows are tapped to open a picker instead of being typed into, and each tap says
		// which field the result goes to.
		if (mRCmtDate != null) {
			mRCmtDate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showCalendar(CMTDATE);					
				}
			});
		}
		if (mRBirthday != null) {
			mRBirthday.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showCalendar(BIRTHDAY);					
				}
			});
		}
		
		mTvBackLogin.setOnClickListener(mBackLoginListener);
		mBtnRegister.setOnClickListener(mOnRegisterListener);

		// In VEGAGAME mode the repeated password is not the last field, so Enter there does not
		// submit.
		if (!(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME)) {
			mEtRePassword.setOnEditorActionListener(mOnEnterListener);
		}

		mBtnRegisterByPhone.setOnClickListener(mOnRegisterByPhoneListener);
		
		mAct.setVisibility(mEtUsername, mBtnClearTextUsername);
		mAct.setStatusPassword(mEtPassword, mBtnClearTextPass);
		mAct.setStatusPassword(mEtRePassword, mBtnClearTextRePass);

		// Load the icons of the other apps
		VegaIDGetConfig doGetConfig = new VegaIDGetConfig(mAct);
		// Set before the request is sent, next to the tag that links the request to this fragment.
		mCheckRequestCurrent = "getconfig/getservicewithout";
		doGetConfig.setTag(this);
		doGetConfig.setNameApp(mAppName);
		doGetConfig.setListener(mLoadImageListener);
		// The reply arrives in mLoadImageListener, which fills the three icons either way: from
		// the server data on success or from bundled images on error.
		doGetConfig.doGetImage();
	}

	@Override
	protected String titleActionBar() {
		return getString(R.string.register_nhac);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebuilt on every resume because another screen may have set its own focus list on the
		// shared activity.
		ArrayList<View> arrId = new ArrayList<View>();
		arrId.add(mRIconPass);
		arrId.add(mRIconRePass);
		arrId.add(mRIconUser);
		arrId.add(mBtnRegister);
		if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
			arrId.add(mRCmtCode);
			arrId.add(mRCmtDate);
			arrId.add(mRCmtAddress);
			arrId.add(mRBirthday);
		}
		((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
		((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);

		mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		// When the register screen is shown first there is no earlier screen to go back to, so the
		// back button is hidden.
		if(!NativeVegaID.getInstance().isShowRegister) {
			mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
		} else {
			mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
		}
		
		// Clear buttons start hidden. The visibility helpers bound in init and mListener show them
		// again once there is text.
		if (mBtnClearTextMailPhone != null) mBtnClearTextMailPhone.setVisibility(View.GONE);
		if (mBtnClearTextUsername != null) mBtnClearTextUsername.setVisibility(View.GONE);

		if (mEtUsername != null) {
			mEtUsername.requestFocus();
		}
	}

	private View.OnClickListener mOnRegisterByPhoneListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// For the normal first-register flow this opens a phone or email screen chosen by
			// service type. Otherwise it pops the back stack, returning to the screen beneath this
			// one.
			if (typeScreen == SDKHelper.VegaIDRegisterWayFirst.NORMAL_REGISTER) {
				if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
					mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmailForGame(), null);
				}
				else if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
					mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmailNhac(), null);
				}
				else {
					mAct.showDetailScreen(new VegaIDRegisterByPhoneOrEmail(), null);
				}
			} else {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	};

	/**
	 * These three listeners make a tap anywhere on a field's row focus its text field and open the
	 * keyboard.
	 */
	private View.OnClickListener mOnFocusUsername = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mEtUsername.requestFocus();
			mAct.showKeyBoard(mEtUsername);
		}
	};

	private View.OnClickListener mOnFocusPassword = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mEtPassword.requestFocus();
			mAct.showKeyBoard(mEtPassword);
		}
	};

	private View.OnClickListener mOnFocusRepassword = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mEtRePassword.requestFocus();
			mAct.showKeyBoard(mEtRePassword);
		}
	};

	private LoadObjectListenerV1 mLoadImageListener = new LoadObjectListenerV1() {

		// Fallback when the config request fails: bundled icons with fixed target pages, so the
		// row is never empty.
		@Override
		public void onRequestError(String msg) {

			mImgIcon1.setImageResource(R.drawable.iconclip);
			mImgIcon1.setOnClickListener(onClickIcon("https://app-one.example"));

			mImgIcon2.setImageResource(R.drawable.iconwaka);
			mImgIcon2.setOnClickListener(onClickIcon("https://app-two.example"));

			mImgIcon3.setImageResource(R.drawable.iconnhacvn);
			mImgIcon3.setOnClickListener(onClickIcon("https://app-three.example"));
		}

		@Override
		public void onFinish(boolean success, VegaObject object, VegaJsonV1 json) {
			// Requires json to be non-null, because toString is called before success is checked.
			// On an unsuccessful reply the icons keep what they had.
			Log.e("get icon another app", json.toString());
			if (success) {
				InfoAnotherAppObject mObject;
				try {
					JSONArray js = new JSONArray(json.data);
					// Entry i fills icon i+1. Only entries 0 to 2 are shown, so a reply with five
					// entries fills three icons and skips the rest, and a shorter reply leaves the
					// remaining icons as they were.
					if (js.length() > 0) {
						for (int i = 0; i < js.length(); i++) {
							JSONObject jsOb = js.getJSONObject(i);
							mObject = new InfoAnotherAppObject();
							// getString throws JSONException when a key is missing. That ends the
							// loop, keeps icons already filled and leaves the later ones
							// unchanged.
							mObject.mName = jsOb.getString("Name");
							mObject.mPathIcon = jsOb.getString("PathIcon");
							mObject.mUrl = jsOb.getString("URL");
							ImageLoader imageLoader = ImageLoader.getInstance();
							// Both caches are cleared before each entry, so every icon is
							// downloaded fresh instead of showing an older cached image.
							imageLoader.clearDiskCache();
							imageLoader.clearMemoryCache();
							switch (i) {
							case 0:
								imageLoader.displayImage(mObject.mPathIcon, mImgIcon1,
										ImageLoaderUtil.genDisplayImageOptions(0, getActivity()));
								mImgIcon1.setOnClickListener(onClickIcon(mObject.mUrl));
								break;
							case 1:
								imageLoader.displayImage(mObject.mPathIcon, mImgIcon2,
										ImageLoaderUtil.genDisplayImageOptions(0, getActivity()));
								mImgIcon2.setOnClickListener(onClickIcon(mObject.mUrl));
								break;
							case 2:
								imageLoader.displayImage(mObject.mPathIcon, mImgIcon3,
										ImageLoaderUtil.genDisplayImageOptions(0, getActivity()));
								mImgIcon3.setOnClickListener(onClickIcon(mObject.mUrl));
								break;

							default:
								break;
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	/**
	 * Builds one listener per URL so each icon opens the info screen with its own link, passed in
	 * the bundle under the key read by that screen.
	 */
	private View.OnClickListener onClickIcon(final String url) {
		View.OnClickListener mOnClickIcon = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("url payment", url);
				mAct.showDetailScreen(new VegaIDFragmentShowInfoAnotherApps(), bundle);
			}
		};
		return mOnClickIcon;
	}

	/**
	 * Filled by isValidate and read later by onRegister's time callback. The optional fields start
	 * empty and keep their last values between attempts.
	 */
	private String username;
	private String password;
	private String rePassword;
	private String email = "", cmtCode = "", cmtDate = "", cmtAddress = "", birthday = "";

	/**
	 * Checks run in a fixed order and stop at the first failure, so only one toast appears. Each
	 * failure shows a message and refocuses the field at fault, some after a 300 ms delay so the
	 * toast and layout settle before the keyboard opens.
	 */
	private boolean isValidate() {
		username = mEtUsername.getText().toString().trim();

		password = mEtPassword.getText().toString().trim();

		rePassword = mEtRePassword.getText().toString().trim();
		
		// The ID-card and birthday texts are read only in VEGAGAME mode. In other modes they stay
		// empty, so the ID-card group check below is skipped.
		if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME) {
			cmtCode = mEtCmtCode.getText().toString().trim();
			cmtDate = mEtCmtDate.getText().toString().trim();
			cmtAddress = mEtCmtAddress.getText().toString().trim();
			birthday = mEtBirthday.getText().toString().trim();
		}

		if (username.isEmpty()) {
			mAct.showToast(getString(R.string.username_empty));
			mRIconUser.postDelayed(new Runnable() {
				@Override
				public void run() {
					mEtUsername.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) mEtUsername.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtUsername, 0);
				}
			}, 300);
			return false;
		} else if (username.split(" ").length > 1) {
			mAct.showToast(getString(R.string.username_has_space));
			mRIconUser.postDelayed(new Runnable() {
				@Override
				public void run() {
					mEtUsername.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) mEtUsername.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtUsername, 0);
				}
			}, 300);
			return false;
		} else if (username.length() < 6 || username.length() > 20) {
			mRIconUser.postDelayed(new Runnable() {
				@Override
				public void run() {
					mEtUsername.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) mEtUsername.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtUsername, 0);
				}
			}, 300);
			mAct.showToast(getString(R.string.username_6_to_16_old));
			return false;
		} else if (password.isEmpty()) {
			mAct.showToast(getString(R.string.pass_empty));
			mRIconPass.post(new Runnable() {
				@Override
				public void run() {
					mEtPassword.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtPassword, 0);
				}
			});
			return false;
		} else if (password.length() < 6 || password.length() > 50) {
			mRIconPass.postDelayed(new Runnable() {
				@Override
				public void run() {
					mEtPassword.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) mEtPassword.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtPassword, 0);
				}
			}, 300);
			mAct.showToast(getString(R.string.pass_6_to_16_old));
			return false;
		} else if (password.split(" ").length > 1) {
			mRIconPass.postDelayed(new Runnable() {
				@Override
				public void run() {
					mEtPassword.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) mEtPassword.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtPassword, 0);
				}
			}, 300);
			mAct.showToast(getString(R.string.pass_has_space));
			return false;
		} else if (username.equals(password)) {
			mAct.showToast(getString(R.string.username_same_pass));
			mRIconPass.post(new Runnable() {

				@Override
				public void run() {
					mEtPassword.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtPassword, 0);
				}
			});
			return false;
		} else if (rePassword.isEmpty()) {
			mAct.showToast(getString(R.string.renew_password_empty));
			mRIconRePass.postDelayed(new Runnable() {
				@Override
				public void run() {
					mEtRePassword.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) mEtRePassword.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtRePassword, 0);
				}
			}, 300);
			return false;
		} else if (!password.equals(rePassword)) {
			mAct.showToast(getString(R.string.password_not_same));
			mRIconRePass.postDelayed(new Runnable() {
				@Override
				public void run() {
					mEtRePassword.requestFocusFromTouch();
					InputMethodManager lManager = (InputMethodManager) mEtRePassword.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					lManager.showSoftInput(mEtRePassword, 0);
				}
			}, 300);
			return false;
		} else {
			
			if (mBirthday != 0) {
				Calendar cal = Calendar.getInstance();
				long currentTime = cal.getTime().getTime();
				// Whole 365-day years since the picked birthday. For example, a birthday 6,570
				// days back gives 6570/365 = 18 and passes, and one 6,569 days back gives 17 and
				// fails.
				long old = (currentTime - mBirthday)/1000/60/60/24/365;
				if (old < 18) {
					mAct.showToast(getString(R.string.not_enough_18_old));
					Log.e("OLD", old+"|");
					return false;
				}
			}
			
			if ("".equals("GAME 18+")) {
					if (!birthday.isEmpty()) {
					} else {
						mAct.showToast(getString(R.string.birdthday_empty));
						return false;
					}
					if (!cmtCode.isEmpty()) {
					} else {
						mAct.showToast(getString(R.string.cmt_empty));
						mRCmtCode.postDelayed(new Runnable() {
							@Override
							public void run() {
								mEtCmtCode.requestFocus();
								mAct.showKeyBoard(mEtCmtCode);
							}
						}, 300);
						return false;
					}
					if (!cmtDate.isEmpty()) {
					} else {
						mAct.showToast(getString(R.string.cmt_date_empty));
						return false;
					}
					if (!cmtAddress.isEmpty()) {
					} else {
						mAct.showToast(getString(R.string.cmt_address_empty));
						mRCmtAddress.postDelayed(new Runnable() {
							@Override
							public void run() {
								mEtCmtAddress.requestFocus();
								mAct.showKeyBoard(mEtCmtAddress);
							}
						}, 300);
						return false;
					}
					
			}
			else {
				// All-or-nothing rule: if any of ID number, issue date or issue place is filled,
				// all three are required. Birthday is not part of this group and stays optional
				// here.
				if (!(cmtCode.isEmpty() && cmtDate.isEmpty() && cmtAddress.isEmpty())) {
					if (!cmtCode.isEmpty()) {
					} else {
						mAct.showToast(getString(R.string.cmt_empty));
						mRCmtCode.postDelayed(new Runnable() {
							@Override
							public void run() {
								mEtCmtCode.requestFocus();
								mAct.showKeyBoard(mEtCmtCode);
							}
						}, 300);
						return false;
					}
					if (!cmtDate.isEmpty()) {
					} else {
						mAct.showToast(getString(R.string.cmt_date_empty));
						return false;
					}
					if (!cmtAddress.isEmpty()) {
					} else {
						mAct.showToast(getString(R.string.cmt_address_empty));
						mRCmtAddress.postDelayed(new Runnable() {
							@Override
							public void run() {
								mEtCmtAddress.requestFocus();
								mAct.showKeyBoard(mEtCmtAddress);
							}
						}, 300);
						return false;
					}
				}
			}
				
			
		}
		return true;
	}
	
	private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Submits on the IME Done action or on a hardware Enter key-down. It returns true in
			// every case, so the event is consumed even when nothing is submitted.
			if ((actionId == EditorInfo.IME_ACTION_DONE)
					|| ((event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
				mBtnRegister.performClick();
			}
			return true;
		}
	};
	
	private View.OnClickListener mBackLoginListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both branches pick the login screen by service; they differ only in how it is shown,
			// a detail screen or the home content, depending on whether register was the first
			// screen.
			if(NativeVegaID.getInstance().isShowRegister) {
				if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
					mAct.showDetailScreen(new VegaIDFragmentLoginNhac(), null);
				}
				else {
					mAct.showDetailScreen(new VegaIDFragmentLogin(), null);
				}
			} else {
				if (NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC) {
					mAct.backHomeScreenContent(new VegaIDFragmentLoginNhac(), null);
				}
				else {
					mAct.backHomeScreenContent(new VegaIDFragmentLogin(), null);
				}
			}
		}
	};

	private View.OnClickListener mOnRegisterListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The analytics start event is sent on every tap, before validation, so it counts
			// attempts and not successful submissions.
			GaUtil.getInstant(mAct).sendEvent("REGISTER", "START","");
			onRegister();
		}
	};
	
	/**
	 * Opens a date picker on the date already in the chosen field, or on today when the field is
	 * empty. The picked date is written back in the same dd/MM/yyyy form.
	 */
	public void showCalendar(final int flag) {
		mDateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		newCalendar = Calendar.getInstance();
		int year = 0, month = 0, day = 0;
		switch (flag) {
		case 0:
			String date = mEtCmtDate.getText().toString();
			if (!date.isEmpty()) {
				// Splits "dd/MM/yyyy" text. For example "05/03/1990" gives year 1990, month 3 - 1
				// = 2 and day 5, because the picker counts months from 0.
				year = Integer.parseInt(date.split("/")[2]);
				// The picker takes a zero-based month
				month = Integer.parseInt(date.split("/")[1]) - 1;
				day = Integer.parseInt(date.split("/")[0]);

			} else {
				year = newCalendar.get(Calendar.YEAR);
				month = newCalendar.get(Calendar.MONTH);
				day = newCalendar.get(Calendar.DAY_OF_MONTH);
			}
			break;
		case 1:
			String birthday = mEtBirthday.getText().toString();
			if (!birthday.isEmpty()) {
				year = Integer.parseInt(birthday.split("/")[2]);
				month = Integer.parseInt(birthday.split("/")[1]) - 1;
				day = Integer.parseInt(birthday.split("/")[0]);

			} else {
				year = newCalendar.get(Calendar.YEAR);
				month = newCalendar.get(Calendar.MONTH);
				day = newCalendar.get(Calendar.DAY_OF_MONTH);
			}
			break;
		// An unknown flag leaves year, month and day at 0, and the result is discarded in
		// onDateSet.
		default:
			break;
		}

		mDialogDate = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				// Only year, month and day are set, so the stored millis keep the current time of
				// day. The age check therefore measures from that moment.
				newDate.set(year, monthOfYear, dayOfMonth);
				switch (flag) {
				case 0:
					// The text and the millis are updated together, so the shown date and the
					// value used for the age check always match.
					mEtCmtDate.setText(mDateFormatter.format(newDate.getTime()));
					mCmtDate = newDate.getTime().getTime();
					break;
				case 1:
					mEtBirthday.setText(mDateFormatter.format(newDate.getTime()));
					mBirthday = newDate.getTime().getTime();
					break;
				default:
					break;
				}
			}

		}, year, month, day);
		mDialogDate.show();
	}
	
	private void onRegister() {
		// Validation fills the fields that the callback below reads. The progress dialog opens
		// only for valid input, and nothing in this class closes it.
		if (isValidate()) {
			mAct.showProgressDialog(getString(R.string.loading_please), null);
			SDKUtils.setOnTime(mAct, new OnTimeListener() {
				
				@Override
				public void onResult(String time) {
					VegaIDSaltLogin doRegister = new VegaIDSaltLogin(mAct);
					doRegister.setScreen(1);
					doRegister.setUsername(username);
					// The trimmed username is sent both as username and as account. email is never
					// changed in this class, so it keeps its empty initial value.
					doRegister.setAccount(username);
					doRegister.setTime(time);
					doRegister.setPass(password);
					doRegister.setMailOrPhone(email);
					if (!birthday.isEmpty()) {
						doRegister.setBirthday(birthday);
					}
					// The three ID-card values are sent together only when an ID number is
					// present, which matches the all-or-nothing check in isValidate.
					if (!cmtCode.isEmpty()) {
						doRegister.setCmtCode(cmtCode);
						doRegister.setCmtDate(cmtDate);
						doRegister.setCmtAddress(cmtAddress);
					}
					doRegister.getSalt();
				}
			});
		}
	}
}
