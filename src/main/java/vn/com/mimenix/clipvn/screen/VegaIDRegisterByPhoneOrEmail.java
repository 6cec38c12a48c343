/*
 * Quick-registration screen that asks for an email, a phone number or either one, according to the
 * quick-register type held by the NativeVegaID singleton. initViewObject reads the first-register
 * screen type, then init binds the views and adapts the logo, hint and cancel label, and listener
 * requests the other-app icon config and wires the Enter key, cancel and continue actions.
 * Continue validates the input, shows a progress dialog, gets a time value through
 * SDKUtils.setOnTime and hands it with the entered text to VegaIDSaltLogin to request a salt. The
 * config listener fills up to three app icons from the server response, or bundled icons with
 * fixed links on request error.
 */
package vn.com.mimenix.clipvn.screen;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDGetConfig;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.InfoAnotherAppObject;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.nhac.VegaIDRegisterNormalNhacFragment;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.util.ImageLoaderUtil;

public class VegaIDRegisterByPhoneOrEmail extends NativeFragmentBaseCheckNetwork {

	private EditText mEtPhoneOrEmail;
	private TextView mBtnContinue, mBtnCancel;
	private ImageView mImgLogo;
	private RelativeLayout mRPhoneOrEmail;
	/**
	 * Trimmed input, written by isValidate and read later inside the time callback of the continue
	 * action.
	 */
	private String mEmailPhone;
	private ImageView mBtnClearText, mImgIcon1, mImgIcon2, mImgIcon3;
	/**
	 * Decides what cancel does; copied from NativeVegaID in initViewObject before any listener is
	 * attached.
	 */
	private SDKHelper.VegaIDRegisterWayFirst typeScreen;

	@Override
	protected int getLayoutId() {
		return R.layout.native_fragment_register_by_phone;
	}

	/**
	 * Because && binds tighter than ||, this fires on IME done, or on a non-null Enter key-down
	 * event. It delegates to the continue button so validation and registration follow one path.
	 * It returns true for every action, so the event is consumed even when nothing is triggered.
	 */
	private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| event != null
					&& event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				mBtnContinue.performClick();
			}
			return true;
		}
	};

	private View.OnClickListener mOnCancelRegisterByPhoneListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// In quick-register mode cancel replaces the content with the full register form (the
			// music variant when the service is NHAC). Otherwise it pops the back stack to the
			// previous screen.
			if (typeScreen == SDKHelper.VegaIDRegisterWayFirst.QUICK_REGISTER) {
				if (NativeVegaID.getInstance().mServiceOTT != ServiceOTT.NHAC)
					mAct.showHomeScreenContent(
							new VegaIDFragmentRegister(), null);
				else
					mAct.showHomeScreenContent(
							new VegaIDRegisterNormalNhacFragment(), null);
			} else
				getActivity().getSupportFragmentManager().popBackStack();
		}
	};

	@Override
	protected void initViewObject() {
		// Setup is skipped when the fragment is not attached, since init touches the activity and
		// mRoot; init must run before listener because listener uses the bound views.
		if (isAdded()) {
			typeScreen = NativeVegaID.getInstance().mTypeFirstRegister;
			init();
			listener();
		}
	}

	private void listener() {
		// Load the icons of the other apps (mLoadImageListener fills them in)
		VegaIDGetConfig doGetConfig = new VegaIDGetConfig(mAct);
		doGetConfig.setListener(mLoadImageListener);
		doGetConfig.doGetImage();

		mEtPhoneOrEmail.setOnEditorActionListener(mOnEnterListener);
		mBtnCancel.setOnClickListener(mOnCancelRegisterByPhoneListener);
		mBtnContinue.setOnClickListener(mOnRegisterListener);
	}

	private void init() {
		mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
		mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		mImgLogo = (ImageView) mRoot.findViewById(R.id.logo_edt);
		mEtPhoneOrEmail = (EditText) mRoot.findViewById(R.id.et_register_phone);
		mBtnContinue = (TextView) mRoot.findViewById(R.id.btn_register_phone);
		mBtnCancel = (TextView) mRoot.findViewById(R.id.btn_register_no_phone);
		mRPhoneOrEmail = (RelativeLayout) mRoot
				.findViewById(R.id.show_email_or_phone);

		mImgIcon1 = (ImageView) mRoot.findViewById(R.id.icon1);
		mImgIcon2 = (ImageView) mRoot.findViewById(R.id.icon2);
		mImgIcon3 = (ImageView) mRoot.findViewById(R.id.icon3);

		mBtnClearText = (ImageView) mRoot.findViewById(R.id.clear_text_phone);
		((VegaIDActivityHome) getActivity()).setVisibility(mEtPhoneOrEmail,
				mBtnClearText);

		// Only the three known types change logo, hint and cancel label; any other value,
		// including null, keeps the layout defaults.
		SDKHelper.VegaIDQuickRegisterType type = NativeVegaID.getInstance().mQuickRegisterType;
		if (type == SDKHelper.VegaIDQuickRegisterType.EMAIL_REGISTER) {
			mImgLogo.setImageResource(R.drawable.email_logo);
			mEtPhoneOrEmail.setHint(R.string.register_by_email_hint);
			mBtnCancel.setText(getString(R.string.not_need_email));
		} else if (type == SDKHelper.VegaIDQuickRegisterType.PHONE_REGISTER) {
			mImgLogo.setImageResource(R.drawable.ic_phone_edittext);
			mEtPhoneOrEmail.setHint(R.string.register_by_phone_hint);
			mBtnCancel.setText(getString(R.string.not_need_phone));
		} else if (type == SDKHelper.VegaIDQuickRegisterType.PHONEORMAIL_REGISTER) {
			mImgLogo.setImageResource(R.drawable.email_logo);
			mEtPhoneOrEmail.setHint(R.string.register_by_email_or_phone_hint);
			mBtnCancel.setText(getString(R.string.not_need_phone_or_email));
		}
	}

	/**
	 * Each call captures its own url, so the three icons can open different links; the url travels
	 * to the detail screen in a Bundle under the key "url payment".
	 */
	private View.OnClickListener onClickIcon(final String url) {
		View.OnClickListener mOnClickIcon = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("url payment", url);
				mAct.showDetailScreen(
						new VegaIDFragmentShowInfoAnotherApps(), bundle);
			}

		};
		return mOnClickIcon;
	}

	/**
	 * Checks emptiness first, then format, for the current quick-register type. Each failure shows
	 * a toast, schedules refocus plus keyboard, and returns false. A type outside the three
	 * branches passes without checks. Example: with PHONEORMAIL_REGISTER and input " abc ", the
	 * text trims to "abc", fails both isEmail and isPhone, and shows mail_phone_format_error.
	 */
	private boolean isValidate() {
		mEmailPhone = mEtPhoneOrEmail.getText().toString().trim();
		SDKHelper.VegaIDQuickRegisterType type = NativeVegaID.getInstance().mQuickRegisterType;

		if (type == SDKHelper.VegaIDQuickRegisterType.EMAIL_REGISTER) {
			if (mEmailPhone.isEmpty()) {
				mAct.showToast(getString(R.string.email_empty));
				// Posted on the row's message queue, so focus and keyboard return 300 ms after the
				// toast is shown rather than at once.
				mRPhoneOrEmail.postDelayed(new Runnable() {
					@Override
					public void run() {
						mEtPhoneOrEmail.requestFocus();
						mAct.showKeyBoard(mEtPhoneOrEmail);
					}
				}, 300L);
				return false;
			} else if (!VegaUtil.isEmail(mEmailPhone)) {
				mAct.showToast(getString(R.string.error_mail_format));
				mRPhoneOrEmail.postDelayed(new Runnable() {
					@Override
					public void run() {
						mEtPhoneOrEmail.requestFocus();
						mAct.showKeyBoard(mEtPhoneOrEmail);
					}
				}, 300L);
				return false;
			}
		} else if (type == SDKHelper.VegaIDQuickRegisterType.PHONE_REGISTER) {
			if (mEmailPhone.isEmpty()) {
				mAct.showToast(getString(R.string.phone_empty));
				mRPhoneOrEmail.postDelayed(new Runnable() {
					@Override
					public void run() {
						mEtPhoneOrEmail.requestFocus();
						mAct.showKeyBoard(mEtPhoneOrEmail);
					}
				}, 300L);
				return false;
			} else if (!VegaUtil.isPhone(mEmailPhone)) {
				mAct.showToast(getString(R.string.error_phone_format));
				mRPhoneOrEmail.postDelayed(new Runnable() {
					@Override
					public void run() {
						mEtPhoneOrEmail.requestFocus();
						mAct.showKeyBoard(mEtPhoneOrEmail);
					}
				}, 300L);
				return false;
			}
		} else if (type == SDKHelper.VegaIDQuickRegisterType.PHONEORMAIL_REGISTER) {
			if (mEmailPhone.isEmpty()) {
				mAct.showToast(getString(R.string.email_phone_empty));
				mRPhoneOrEmail.postDelayed(new Runnable() {
					@Override
					public void run() {
						mEtPhoneOrEmail.requestFocus();
						mAct.showKeyBoard(mEtPhoneOrEmail);
					}
				}, 300L);
				return false;
			} else if (!VegaUtil.isEmail(mEmailPhone)
					&& !VegaUtil.isPhone(mEmailPhone)) {
				mAct.showToast(getString(R.string.mail_phone_format_error));
				mRPhoneOrEmail.postDelayed(new Runnable() {
					@Override
					public void run() {
						mEtPhoneOrEmail.requestFocus();
						mAct.showKeyBoard(mEtPhoneOrEmail);
					}
				}, 300L);
				return false;
			}
		}
		return true;
	}

	private View.OnClickListener mOnRegisterListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (isValidate()) {
				mAct.showProgressDialog(getString(R.string.loading_please), null);
				// The time value is fetched before the salt request is built, so VegaIDSaltLogin
				// is created only inside this callback. Screen 2 is set, and the same input serves
				// as both account and mail-or-phone, with resend off.
				SDKUtils.setOnTime(mAct, new OnTimeListener() {
					
					@Override
					public void onResult(String time) {
						VegaIDSaltLogin doRegister = new VegaIDSaltLogin(mAct);
						doRegister.setScreen(2);
						doRegister.setTime(time);
						doRegister.setAccount(mEmailPhone);
						doRegister.setMailOrPhone(mEmailPhone);
						doRegister.setResendStatus(false);
						doRegister.getSalt();	
					}
				});
			}
		}
	};

	// Loads the icons of the other apps; falls back to the bundled icons on error
	private LoadObjectListenerV1 mLoadImageListener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String error) {
			// Fallback for a failed config request: bundled icons, each linked to a fixed address.
			mImgIcon1.setImageResource(R.drawable.iconclip);
			mImgIcon1.setOnClickListener(onClickIcon("https://video.example"));
			mImgIcon2.setImageResource(R.drawable.iconwaka);
			mImgIcon2.setOnClickListener(onClickIcon("https://books.example"));
			mImgIcon3.setImageResource(R.drawable.iconnhacvn);
			mImgIcon3.setOnClickListener(onClickIcon("https://music.example"));

			mAct.hideProgressDialog();
		}

		@Override
		public void onFinish(boolean isSuccess, VegaObject object,
				VegaJsonV1 response) {
			if (isSuccess) {
				try {
					// response.data must be a JSON array whose objects carry Name, PathIcon and
					// URL. A missing key throws JSONException, which ends the loop, so icons from
					// earlier entries stay set and later ones keep the layout defaults.
					JSONArray js = new JSONArray(response.data);

					if (js.length() > 0) {
						for (int i = 0; i < js.length(); i++) {
							JSONObject jsOb = js.getJSONObject(i);
							InfoAnotherAppObject infoAnotherApp = new InfoAnotherAppObject();
							infoAnotherApp.mName = jsOb.getString("Name");
							infoAnotherApp.mPathIcon = jsOb
									.getString("PathIcon");
							infoAnotherApp.mUrl = jsOb.getString("URL");

							ImageLoader imageLoader = ImageLoader.getInstance();
							// Both image caches are cleared before each icon is displayed, so
							// every icon is reloaded from its PathIcon.
							imageLoader.clearDiskCache();
							imageLoader.clearMemoryCache();

							// Array positions 0, 1 and 2 map to icon1, icon2 and icon3; further
							// entries are parsed but not shown. Example: a five-entry array fills
							// the three icons from entries 0–2.
							switch (i) {
							case 0:
								imageLoader
										.displayImage(
												infoAnotherApp.mPathIcon,
												mImgIcon1,
												ImageLoaderUtil
														.genDisplayImageOptions(
																0,
																getActivity()));
								mImgIcon1
										.setOnClickListener(onClickIcon(infoAnotherApp.mUrl));
								break;
							case 1:
								imageLoader
										.displayImage(
												infoAnotherApp.mPathIcon,
												mImgIcon2,
												ImageLoaderUtil
														.genDisplayImageOptions(
																0,
																getActivity()));
								mImgIcon2
										.setOnClickListener(onClickIcon(infoAnotherApp.mUrl));
								break;
							case 2:
								imageLoader
										.displayImage(
												infoAnotherApp.mPathIcon,
												mImgIcon3,
												ImageLoaderUtil
														.genDisplayImageOptions(
																0,
																getActivity()));
								mImgIcon3
										.setOnClickListener(onClickIcon(infoAnotherApp.mUrl));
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

			// Runs after success, failure and a caught JSON error alike, so the dialog is
			// dismissed on every path through onFinish.
			mAct.hideProgressDialog();
		}
	};

	@Override
	protected String titleActionBar() {
		// Returns null, so no title text is provided for this screen.
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The focus list is rebuilt on each resume: the activity's previous list is cleared first,
		// then the input row and the continue button are registered.
		ArrayList<View> arrId = new ArrayList<View>();
		arrId.add(mRPhoneOrEmail);
		arrId.add(mBtnContinue);
		((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
		((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
	}

}
