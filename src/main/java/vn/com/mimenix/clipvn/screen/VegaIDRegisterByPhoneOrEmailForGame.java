/*
 * A registration screen that takes one phone number or email, checked against the quick-register
 * type stored on NativeVegaID, before a salt request is started. initViewObject reads the register
 * path and that type, binds the views, then sets the logo, hint and cancel text to match the type.
 * Continue, or Done/Enter on the keyboard, validates the trimmed input into mEmailPhone, shows a
 * progress dialog, fetches a time through SDKUtils.setOnTime and passes both to
 * VegaIDSaltLogin.getSalt. Cancel either opens a normal register fragment or pops the back stack,
 * and a load listener fills three app icons from a JSON list, with fixed local fallbacks on error.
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

public class VegaIDRegisterByPhoneOrEmailForGame extends NativeFragmentBaseCheckNetwork {
	private EditText mEtPhoneOrEmail;
	private TextView mBtnContinue;
	private TextView mBtnCancel;
	private ImageView mBtnClearText;
	private ImageView mImgLogo, mImgIcon1, mImgIcon2, mImgIcon3;
	private RelativeLayout mRPhoneOrEmail;
	private String mEmailPhone;
	/**
	 * Register path captured once in initViewObject; only the cancel button reads it.
	 */
	private  SDKHelper.VegaIDRegisterWayFirst typeScreen;
	@Override
	protected String titleActionBar() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.native_fragment_register_by_phone_for_game;
	}

	@Override
	protected void initViewObject() {
		// Views are bound and listeners set only while the fragment is attached; otherwise every
		// view field stays null.
		if (isAdded()) {
		// Read before init and listener so the cancel handler sees the current path.
		typeScreen = NativeVegaID.getInstance().mTypeFirstRegister;
			init();
			listener();
		}
	}

	private void listener() {
		mEtPhoneOrEmail.setOnEditorActionListener(mOnEnterListener);
		mBtnCancel.setOnClickListener(mOnCancelRegisterByPhoneListener);
		mBtnContinue.setOnClickListener(mOnRegisterListener);
	}

	private void init() {
		// Uses the activity's own back button and hides the action bar's home-as-up arrow.
		mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
		mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		mImgLogo = (ImageView) mRoot.findViewById(R.id.logo_edt);
		mEtPhoneOrEmail = (EditText) mRoot.findViewById(R.id.et_register_phone);
		mBtnContinue = (TextView) mRoot.findViewById(R.id.btn_register_phone);
		mBtnCancel = (TextView) mRoot.findViewById(R.id.btn_register_no_phone);
		mRPhoneOrEmail = (RelativeLayout) mRoot.findViewById(R.id.show_email_or_phone);
		mImgIcon1 = (ImageView) mRoot.findViewById(R.id.icon1);
		mImgIcon2 = (ImageView) mRoot.findViewById(R.id.icon2);
		mImgIcon3 = (ImageView) mRoot.findViewById(R.id.icon3);
		mBtnClearText = (ImageView) mRoot.findViewById(R.id.clear_text_phone);
		((VegaIDActivityHome) getActivity()).setVisibility(mEtPhoneOrEmail, mBtnClearText);
		//config giao dien
		SDKHelper.VegaIDQuickRegisterType type = NativeVegaID.getInstance().mQuickRegisterType;
		// If the type matches none of the three branches, the layout's default logo, hint and text
		// stay, and isValidate accepts any input.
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
	 * lang nghe cac event cua ban phim
	 */
	private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Done, or an Enter key-down, routes through the continue button so both paths share
			// validation; returning true consumes every editor action, including ones that match
			// neither case.
			if ((actionId == EditorInfo.IME_ACTION_DONE)
					|| (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (event
							.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
				mBtnContinue.performClick();
			}
			return true;
		}
	};

	private View.OnClickListener mOnCancelRegisterByPhoneListener = new View.OnClickListener() {

		@Override
		public void onClick (View v) {
			// On the quick-register path, skipping opens a fresh register fragment, the Nhac
			// variant when the service is NHAC; any other path returns to the previous screen.
			if (typeScreen == SDKHelper.VegaIDRegisterWayFirst.QUICK_REGISTER) {
				if (NativeVegaID.getInstance().mServiceOTT != ServiceOTT.NHAC) {
					mAct.showHomeScreenContent(new VegaIDFragmentRegister(), null);
				} else {
					mAct.showHomeScreenContent(new VegaIDRegisterNormalNhacFragment(), null);
				}
			} else {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	};

	/**
	 * Both callbacks hide the progress dialog, so it closes whether the list loads or fails.
	 */
	private LoadObjectListenerV1 mLoadImageListener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String msg) {
			// Error fallback: three bundled icons, each opening a fixed link.
			mImgIcon1.setImageResource(R.drawable.iconclip);
			mImgIcon1.setOnClickListener(onClickIcon("https://first-app.example"));
			mImgIcon2.setImageResource(R.drawable.iconwaka);
			mImgIcon2.setOnClickListener(onClickIcon("https://second-app.example"));
			mImgIcon3.setImageResource(R.drawable.iconnhacvn);
			mImgIcon3.setOnClickListener(onClickIcon("https://third-app.example"));
			mAct.hideProgressDialog();
		}

		@Override
		public void onFinish(boolean isSuccess, VegaObject object,
				VegaJsonV1 response) {
			if (isSuccess) {
				try {
					// Each entry must have Name, PathIcon and URL; a missing key throws, ends the
					// loop, keeps icons already set and skips to hiding the dialog.
					JSONArray js = new JSONArray(response.data);
					if (js.length() > 0) {
						// Index 0..2 maps to icons 1..3 and extra entries are ignored; with two
						// entries, icon 3 keeps its layout image and has no click listener.
						for (int i = 0; i < js.length(); i++) {
							JSONObject jsOb = js.getJSONObject(i);
							InfoAnotherAppObject infoAnotherApp = new InfoAnotherAppObject();
							infoAnotherApp.mName = jsOb.getString("Name");
							infoAnotherApp.mPathIcon = jsOb.getString("PathIcon");
							infoAnotherApp.mUrl = jsOb.getString("URL");
							ImageLoader imageLoader = ImageLoader.getInstance();
							// Both caches are cleared on every entry, before its icon is loaded.
							imageLoader.clearDiskCache();
							imageLoader.clearMemoryCache();
							switch (i) {
							case 0:
								imageLoader.displayImage(infoAnotherApp.mPathIcon, mImgIcon1, ImageLoaderUtil.genDisplayImageOptions(0, getActivity()));
								mImgIcon1.setOnClickListener(onClickIcon(infoAnotherApp.mUrl));
								break;

							case 1:
								imageLoader.displayImage(infoAnotherApp.mPathIcon, mImgIcon2, ImageLoaderUtil.genDisplayImageOptions(0, getActivity()));
								mImgIcon2.setOnClickListener(onClickIcon(infoAnotherApp.mUrl));
								break;
							
							case 2:
								imageLoader.displayImage(infoAnotherApp.mPathIcon, mImgIcon3, ImageLoaderUtil.genDisplayImageOptions(0, getActivity()));
								mImgIcon3.setOnClickListener(onClickIcon(infoAnotherApp.mUrl));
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
			mAct.hideProgressDialog();
		}
	};
	/**
	 * Each icon gets its own listener closing over its URL, passed to the info fragment under the
	 * key "url payment".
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

	private View.OnClickListener mOnRegisterListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// isValidate also stores the trimmed input in mEmailPhone, which the time callback
			// reads later.
			boolean flag = isValidate();
			if (flag) {
				// The dialog is shown before the asynchronous time fetch and is not hidden in this
				// handler.
				mAct.showProgressDialog(getString(R.string.loading_please), null);
				SDKUtils.setOnTime(mAct, new OnTimeListener() {
					
					@Override
					public void onResult(String time) {
						// The same value goes in as both account and mail-or-phone, with screen 2
						// and resend off; getSalt runs only after the time arrives.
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

	/**
	 * kiem tra xem email hoac so dien thoai nhap vo co valid khong
	 */
	private boolean isValidate() {
		mEmailPhone = mEtPhoneOrEmail.getText().toString().trim();
		SDKHelper.VegaIDQuickRegisterType type = NativeVegaID.getInstance().mQuickRegisterType;
		if (type == SDKHelper.VegaIDQuickRegisterType.EMAIL_REGISTER) {
			if (mEmailPhone.isEmpty()) {
				mAct.showToast(getString(R.string.email_empty));
				// The 300 ms delay lets the toast show first, then the field regains focus and the
				// keyboard reopens; every failing branch below does the same.
				mRPhoneOrEmail.postDelayed(new Runnable() {

					@Override
					public void run() {
						mEtPhoneOrEmail.requestFocus();
						mAct.showKeyBoard(mEtPhoneOrEmail);
					}
				}, 300);
				return false;
			} else {
				if (!VegaUtil.isEmail(mEmailPhone)) {
					mAct.showToast(getString(R.string.error_mail_format));
					mRPhoneOrEmail.postDelayed(new Runnable() {

						@Override
						public void run() {
							mEtPhoneOrEmail.requestFocus();
							mAct.showKeyBoard(mEtPhoneOrEmail);
						}
					}, 300);
					return false;
				}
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
				}, 300);
				return false;
			} else {
				if (!VegaUtil.isPhone(mEmailPhone)) {
					mAct.showToast(getString(R.string.error_phone_format));
					mRPhoneOrEmail.postDelayed(new Runnable() {

						@Override
						public void run() {
							mEtPhoneOrEmail.requestFocus();
							mAct.showKeyBoard(mEtPhoneOrEmail);
						}
					}, 300);
					return false;
				}
			}
		} else if (type == SDKHelper.VegaIDQuickRegisterType.PHONEORMAIL_REGISTER){
			if (mEmailPhone.isEmpty()) {
				mAct.showToast(getString(R.string.email_phone_empty));
				mRPhoneOrEmail.postDelayed(new Runnable() {

					@Override
					public void run() {
						mEtPhoneOrEmail.requestFocus();
						mAct.showKeyBoard(mEtPhoneOrEmail);
					}
				}, 300);
				return false;
			} else {
				// Either format passes: "0912345678" fails isEmail but is accepted if isPhone
				// passes.
				if (!VegaUtil.isEmail(mEmailPhone)
						&& !VegaUtil.isPhone(mEmailPhone)) {
					mAct.showToast(getString(R.string.mail_phone_format_error));
					mRPhoneOrEmail.postDelayed(new Runnable() {

						@Override
						public void run() {
							mEtPhoneOrEmail.requestFocus();
							mAct.showKeyBoard(mEtPhoneOrEmail);
						}
					}, 300);
					return false;
				}
			}
		}
		// Reached when the input passes its type's checks, or when the type matches no branch.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Focus views are re-registered on each resume: the activity's list is cleared first so
		// views from an earlier screen don't stay in it, then the field container and continue
		// button are added.
		ArrayList<View> arrId = new ArrayList<>();
		arrId.add(mRPhoneOrEmail);
		arrId.add(mBtnContinue);
		((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
		((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
	}
}
