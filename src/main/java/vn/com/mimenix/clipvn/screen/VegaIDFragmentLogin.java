/*
 * Login screen that reads a username and password, checks them, and starts a salt-based login
 * request. It also offers quick device login, Google token login and Facebook login. Every path
 * first gets a time value through SDKUtils.setOnTime, then builds its request object inside that
 * callback. initViewObject wires the listeners only after init has looked up the views. The host
 * activity is cast to VegaIDActivityHome, which holds the Facebook callback manager, the Google
 * token helper, the focus list and the isFocusPassword flag. The register and forgot-password
 * buttons pick their next screen from NativeVegaID settings.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.ArrayList;
import java.util.Arrays;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.api.VegaIDLoginSocial;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDFragmentForgotPasswordNhac;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDRegisterByPhoneOrEmailNhac;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDRegisterNormalNhacFragment;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.vegagoogle.GetTokenListen;
import vn.com.mimenix.vegagoogle.GooglePlusGetToken;

public class VegaIDFragmentLogin extends NativeFragmentBaseCheckNetwork implements ConstantAPI {
	EditText mEtUserName, mEtPassword;
	TextView mBtnLogin,  mBtnRegister, mBtnForgotPassword, mBtnGooglePlus, mTvLoginFacebook;
	 
	LoginButton mBtnLoginFacebook ;
	private ImageView  mImgClearTextPass, mImgClearTextUser;
	/**
	 * Trimmed text captured by onLogin and read later inside getSalt1's time callback; both stay
	 * null until onLogin has run once.
	 */
	private String mUser, mPass;
	private TextView mBtnQuickLogin, mBtnFacebook;
	private RelativeLayout mRUsername , mRPassword;
	
	@Override
	protected int getLayoutId() {
		// The ZENID service type gets its own layout and every other type shares the default one;
		// init dereferences the views it finds, so both layouts need the same ids.
		return  NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID  ? R.layout.zenid_login_fragment
				: R.layout.layout_fragment_login;
	}
	@Override
	protected void initViewObject() {
		// Skips all setup while detached, because init casts getActivity() and calls getString.
		if (isAdded() && getActivity() != null) {
			// Must come first: each listener assignment below dereferences a view that init looks
			// up.
			init();
			
			mBtnQuickLogin.setOnClickListener(mQuickLoginListener);
			mBtnLogin.setOnClickListener(mLoginListener);
			mBtnRegister.setOnClickListener(mRegisterListener);
			mBtnForgotPassword.setOnClickListener(mForgotListener);
			mBtnGooglePlus.setOnClickListener(mGoogleplusListener);
			mAct.setVisibility(mEtUserName, mImgClearTextUser);
			mAct.setStatusPassword(mEtPassword, mImgClearTextPass);
			mEtPassword.setOnEditorActionListener(mOnEnter);
			
			// The quick login button is shown only when the host activity enables play-fast.
			if(((VegaIDActivityHome)getActivity()).enablePlayFast())
				mBtnQuickLogin.setVisibility(View.VISIBLE);
			else	
				mBtnQuickLogin.setVisibility(View.GONE);	
			
			// Tapping the row container around a field focuses that field and opens the keyboard,
			// so the whole row acts as a touch target.
			mRUsername.setOnClickListener(onFocusEdittext(mEtUserName));
			mRPassword.setOnClickListener(onFocusEdittext(mEtPassword));
			
			
			
			// onResume repeats this call, so the Facebook callback is bound on both paths.
			LoginFacebook();
		}
	}
	
	public void init(){
		mBtnFacebook = (TextView) mRoot.findViewById(R.id.tv_LoginButton);
		mRUsername = (RelativeLayout) mRoot.findViewById(R.id.relative_username);
		mRPassword = (RelativeLayout) mRoot.findViewById(R.id.relative_password);
		mBtnQuickLogin = (TextView) mRoot.findViewById(R.id.btn_fast_play);
		mImgClearTextPass = (ImageView) mRoot.findViewById(R.id.clear_text_pass);
		mImgClearTextUser = (ImageView) mRoot.findViewById(R.id.clear_text_user);
		mEtUserName = (EditText) mRoot.findViewById(R.id.et_username);
		mEtPassword = (EditText) mRoot.findViewById(R.id.et_password);
		mBtnLogin = (TextView) mRoot.findViewById(R.id.btn_login);
		mBtnRegister = (TextView) mRoot.findViewById(R.id.btn_register);
		mBtnForgotPassword = (TextView) mRoot
				.findViewById(R.id.btn_forgot_password);
		mBtnGooglePlus = (TextView) mRoot.findViewById(R.id.tv_loginGooglePlus);
		// Forces the default typeface and then masks the characters, so the password field is
		// drawn in the default font.
		mEtPassword.setTypeface(Typeface.DEFAULT);
		mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
		
		if (NativeVegaID.getInstance().isForeign) {
			mBtnForgotPassword.setVisibility(View.GONE);
		}
		else{
			mBtnForgotPassword.setVisibility(View.VISIBLE);
		}
		
		// The activity's focus list is cleared and then set to this screen's views in this order:
		// username row, password row, login button. onResume repeats the same steps.
		ArrayList<View> arrId = new ArrayList<View>();
		arrId.add(mRUsername);
		arrId.add(mRPassword);
		arrId.add(mBtnLogin);
		
		((VegaIDActivityHome)getActivity()).clearArrViewIdFocus();
		((VegaIDActivityHome)getActivity()).setViewIdFocus(arrId);
		
		final ScrollView mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollview);
		// The scroll view takes focus before its children and claims focus on each touch, so
		// tapping empty space pulls focus out of the text fields. Returning false leaves the touch
		// free for scrolling.
		mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		mScrollView.setFocusable(true);
		mScrollView.setFocusableInTouchMode(true);
		mScrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				return false;
			}
		});
		
		// A username saved by an earlier attempt is prefilled and focus moves to the password
		// field; an empty string means nothing was saved.
		if (!PreferenceUtil.getUsernameLogin(mAct).equals("")) {
			mEtUserName.setText(PreferenceUtil.getUsernameLogin(mAct));
			mEtPassword.requestFocus();
		}

		// The activity flag also forces password focus; onLogin clears it once a login request
		// starts.
		if(((VegaIDActivityHome)getActivity()).isFocusPassword){
			mEtPassword.requestFocus();
		}
		if (NativeVegaID.getInstance().isForeign) {
			mEtUserName.setHint(getString(R.string.hint_username_vi));
		}else{
			mEtUserName.setHint(getString(R.string.hint_username_foreign));
		}
		return;
	}
	
	/**
	 * Each call returns a new listener bound to its own field, so each row focuses the right
	 * input.
	 */
	private View.OnClickListener onFocusEdittext(final EditText et){
		OnClickListener onFocus = new OnClickListener() {
			@Override
			public void onClick(View v) {
				et.requestFocus();
				mAct.showKeyBoard(et);
			}
		};
		return onFocus;
	}
	
	private OnClickListener mQuickLoginListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The dialog is shown before the async time lookup; nothing in this fragment dismisses
			// it.
			mAct.showProgressDialog(getString(R.string.loading_please), null);
			
			String info = PreferenceUtil.getPassDevice(mAct);
			// A stored device password selects device login: the request type is "device", the
			// account is the device id and the screen is 20. Otherwise a salt request is sent with
			// screen 3 and no account.
			if(!info.isEmpty()){
				SDKUtils.setOnTime(mAct, new OnTimeListener() {
					
					@Override
					public void onResult(String time) {
						
						VegaIDSaltLogin doLoginDevice = new VegaIDSaltLogin(mAct);
						doLoginDevice.setTypeLogin("device");
						doLoginDevice.setTime(time);
						doLoginDevice.setAccount(VegaUtil.getDeviceId(mAct));
						doLoginDevice.setScreen(20);
						doLoginDevice.getSalt();
					}
				});
			}else{
				SDKUtils.setOnTime(mAct, new OnTimeListener() {
					
					@Override
					public void onResult(String time) {
						VegaIDSaltLogin doGetSalt = new VegaIDSaltLogin(mAct);
						doGetSalt.setScreen(3);
						doGetSalt.setTime(time);
						doGetSalt.getSalt();
					}
				});
			}
		}
	};
	
	private OnEditorActionListener mOnEnter = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// && binds tighter than ||, so the condition reads SEARCH or DONE or (a non-null Enter
			// key-down). IME actions can pass a null event, which the null check covers. The
			// listener always returns true and consumes every action; an Enter key-up fails the
			// ACTION_DOWN test and does not start a second login.
			if ((actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_DONE || event != null && event
						.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				onLogin();
			}
			return true;
		}
	};
	
	private OnClickListener mForgotListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The NHAC service has its own forgot-password screen; every other service uses the
			// new-flow screen.
			if(NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC)
			{
				mAct.showDetailScreen(
						new VegaIDFragmentForgotPasswordNhac(),
						null);
			}
			else
			{
				mAct.showDetailScreen(
						new VegaIDFragmentForgotPasswordNewFlow(),
						null);
			}
		}
	};

	private OnClickListener mGoogleplusListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			GaUtil.getInstant(mAct).sendEvent("LOGIN_GG", 
					"START", "");
			
			// The token helper is created on first use and kept on the activity, so later taps
			// reuse the same instance.
			if(((VegaIDActivityHome)getActivity()).doGetToken == null){
				((VegaIDActivityHome)getActivity()).doGetToken = new GooglePlusGetToken(mAct);
			}
			
			(((VegaIDActivityHome)getActivity()).doGetToken).getToken(new GetTokenListen() {
				
				@Override
				public void onGetTokenSuccess(final String token) {
					// getString needs an attached fragment and the token callback may arrive after
					// detachment, so a hard-coded title is used in that case.
					String title =  isAdded() ? getString(R.string.loading_please) : "Xin vui lòng chờ trong giây lát";
					mAct.showProgressDialog(title, null);
					
					SDKUtils.setOnTime(mAct, new OnTimeListener() {
						
						@Override
						public void onResult(String time) {
							VegaIDLoginSocial doLogin = new VegaIDLoginSocial(
									mAct);
							// Google login uses login type "8". The cancel and fail callbacks
							// below do nothing, and the progress dialog is only shown on success,
							// so no dialog is left open on those paths.
							doLogin.setTypeLogin("8");
							doLogin.setToken(token);
							doLogin.setTime(time);
							doLogin.doLoginSocial();
						}
					});
				}
				
				@Override
				public void onCancelGetToken() {
				}
				
				@Override
				public void onGetTokenFail() {
					
				}
			});
		}
	};

	private OnClickListener mRegisterListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// When isShowRegister is set, the button pops the back stack instead of opening a
			// screen, and does nothing if the stack is empty.
			if (NativeVegaID.getInstance().isShowRegister) {
				if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
					getActivity().getSupportFragmentManager().popBackStack();
			} else {
				// Branches are tested in order: NORMAL_REGISTER, then isForeign (both open the
				// plain register screen, or the NHAC variant for NHAC), then VEGAGAME, then NHAC,
				// else phone-or-email. Example: isForeign with VEGAGAME opens the plain register
				// screen, because isForeign is checked first.
				if (NativeVegaID.getInstance().mTypeFirstRegister == SDKHelper.VegaIDRegisterWayFirst.NORMAL_REGISTER) 
				{
					if(NativeVegaID.getInstance().mServiceOTT != ServiceOTT.NHAC)
						mAct.showDetailScreen(
								new VegaIDFragmentRegister(), null);
					else
						mAct.showDetailScreen(
								new VegaIDRegisterNormalNhacFragment(), null);
				} 
				else if(NativeVegaID.getInstance().isForeign){
					
					if(NativeVegaID.getInstance().mServiceOTT != ServiceOTT.NHAC)
						mAct.showDetailScreen(
								new VegaIDFragmentRegister(), null);
					else
						mAct.showDetailScreen(
								new VegaIDRegisterNormalNhacFragment(), null);
					
				}
				else if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME){
					mAct.showDetailScreen(
							new VegaIDRegisterByPhoneOrEmailForGame(), null);
				}
				else if(NativeVegaID.getInstance().mServiceOTT == ServiceOTT.NHAC)
				{
					mAct.showDetailScreen(
							new VegaIDRegisterByPhoneOrEmailNhac(), null);
				}
				else 
				{	
					mAct.showDetailScreen(
							new VegaIDRegisterByPhoneOrEmail(), null);
				}
			}
		}
	};

	private OnClickListener mLoginListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onLogin();
		}
	};
	
	public void getSalt1() {
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			
			@Override
			public void onResult(String time) {
				// Password login uses screen 0, sets account and username to the trimmed username,
				// and sends the password as its MD5 hash. mUser and mPass are read when the
				// callback fires, not when getSalt1 is called.
				VegaIDSaltLogin salt = new VegaIDSaltLogin(mAct);
				salt.setScreen(0);
				salt.setAccount(mUser);
				salt.setUsername(mUser);
				salt.setTime(time);
				salt.setPass(VegaUtil.MD5(mPass));
				salt.getSalt();
			}
		});
		
	}
	
	public void LoginFacebook() {
		
		// Each call finds the button again and registers a new callback on the activity's callback
		// manager. setFragment makes this fragment the button's host, so the login result comes
		// back through this fragment's onActivityResult.
		mBtnLoginFacebook = (LoginButton) mRoot.findViewById(R.id.btn_loginFacebook);

		mBtnLoginFacebook .setFragment(this);
		mBtnLoginFacebook .setReadPermissions(Arrays.asList("public_profile",
				"email", "user_friends"));
		mBtnLoginFacebook.registerCallback	(((VegaIDActivityHome)getActivity()).mCallBackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(final LoginResult loginResult) {
				// On success, the time lookup runs and then a social login of type "4" is sent. It
				// carries the Facebook access token plus platform, version, channel and campaign
				// values from NativeVegaID.
				mAct.showProgressDialog(getString(R.string.loading_please), null);
				GaUtil.getInstant(mAct).sendEvent("LOGIN_FB", 
						"START", "");

				SDKUtils.setOnTime(mAct, new OnTimeListener() {
					
					@Override
					public void onResult(String time) {
						
						VegaIDLoginSocial doLogin = new VegaIDLoginSocial(
								mAct);
						doLogin.setTypeLogin("4");
						doLogin.setToken(loginResult.getAccessToken().getToken());
						doLogin.setPlatform(NativeVegaID.getInstance().mPlatform);
						doLogin.setVersion(NativeVegaID.getInstance().mIosVersion);
						doLogin.setTime(time);
						doLogin.setChannelId(NativeVegaID.getInstance().mChannelId);
						doLogin.setAdsCampaign(NativeVegaID.getInstance().mCampaignId);
						doLogin.doLoginSocial();
					}
				});
				

			}

			@Override
			public void onCancel() {
				// Cancel and error only log and send analytics; no dialog was opened on these
				// paths, so nothing needs closing.
				GaUtil.getInstant(mAct).sendEvent("LOGIN_FB", 
						"ERROR", "login facebook cancel");
				Log.e("ERROR FACEBOOK", "CANCEL");
			}

			@Override
			public void onError(FacebookException error) {
				GaUtil.getInstant(mAct).sendEvent("LOGIN_FB", 
						"ERROR", "can't connect to facebook");
				Log.e("ERROR FACEBOOK", error.getMessage() + " |");
			}

		});
	}

	private void onLogin() {
		// An exception while reading the fields is only reported to analytics, and the method goes
		// on with whatever mUser and mPass already held.
		try {
			if (mEtUserName != null)
				mUser = mEtUserName.getText().toString().trim();
			if (mEtPassword != null)
				mPass = mEtPassword.getText().toString().trim();
		} catch (Exception e) {
			GaUtil.getInstant(mAct).sendEvent("LOGIN", 
					"CONNECTION_ERROR", e.toString());
		}

		// The username is checked before the password, so each attempt shows at most one message.
		if (mUser!= null && mUser.isEmpty()) {
			mAct.showToast(getString(R.string.username_empty));
			mEtUserName.requestFocus();
			// The keyboard request waits 300 ms on the field's message queue; any exception inside
			// it is only logged.
			mEtUserName.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try {
						mEtUserName.requestFocusFromTouch();
						InputMethodManager lManager = (InputMethodManager) mEtUserName.getContext()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						lManager.showSoftInput(mEtUserName, 0);
					} catch (Exception e) {
						Log.e("Error Login", e.toString());
					}
				}
			}, 300);
		} else if (mPass != null && mPass.isEmpty()) {
			mAct.showToast(getString(R.string.login_error_pass));
			mEtPassword.requestFocus();
			mEtPassword.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mEtPassword.requestFocusFromTouch();
					try {
						InputMethodManager lManager = (InputMethodManager) mEtPassword.getContext()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						lManager.showSoftInput(mEtPassword, 0);
					} catch (Exception e) {
						Log.e("Error Login", e.toString());
					}
				}
			}, 300);
		} else {
			mAct.showProgressDialog(getString(R.string.loading_please), null);
			// The username is saved before the request is sent, so it is prefilled next time even
			// if this login fails.
			PreferenceUtil.saveUserLogin(mAct, mUser);
			// Any exception from the cast or the field write is swallowed, so the login request
			// still goes out.
			try {
				((VegaIDActivityHome)getActivity()).isFocusPassword = false;
			} catch (Exception e) {
			}
			getSalt1();
			GaUtil.getInstant(mAct).sendEvent("LOGIN", 
					"START", "");
		}
	}
	
	

	


	@Override
	public int getLogoScreen() {
		return 0;
	}

	@Override
	protected String titleActionBar() {
		return getString(R.string.login);
	}
	
	@Override
	protected String setTagAddRequestUtil() {
		return "authorize/salt";
	}

	@Override
	public void onStart() {
		super.onStart();
		// Logging out of the Facebook SDK on each start means every Facebook tap asks for a fresh
		// login and token.
		LoginManager.getInstance().logOut();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(mAct != null)
		{
			// The action bar's up arrow is always off; the custom back button shows only when
			// isShowRegister is set, which matches the register button's pop-back case.
			mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			
			if(NativeVegaID.getInstance().isShowRegister)
				mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
			else
				mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
			
		}
		
		// Logout and rebinding happen on every resume, as in onStart and initViewObject.
		LoginManager.getInstance().logOut();
		
		LoginFacebook();
	
		// The null checks cover a resume before init has run, for example when initViewObject
		// skipped setup while detached.
		if(mRUsername != null && mRPassword != null && mBtnLogin != null){
			
			ArrayList<View> arrId = new ArrayList<View>();
			arrId.add(mRUsername);
			arrId.add(mRPassword);
			arrId.add(mBtnLogin);
			
			((VegaIDActivityHome)getActivity()).clearArrViewIdFocus();
			((VegaIDActivityHome)getActivity()).setViewIdFocus(arrId);
		}
		
		if(mImgClearTextUser != null)
		{
			mImgClearTextUser.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the activity's Facebook callback manager only while attached, since
		// getActivity() is cast and dereferenced; results that arrive after detachment are
		// dropped.
		if(isAdded()) {
			super.onActivityResult(requestCode, resultCode, data);			
			(((VegaIDActivityHome)getActivity()).mCallBackManager).onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
