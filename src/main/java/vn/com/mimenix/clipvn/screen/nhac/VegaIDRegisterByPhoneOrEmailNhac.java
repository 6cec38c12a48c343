/*
 * A registration screen asks for an email address, a phone number or either, depending on the
 * quick-register type in the NativeVegaID singleton. On start it shows a progress dialog and
 * requests icon config, then fills three icons that open another app's info screen. Continue
 * checks the trimmed input, fetches server time, then starts a salt request with that input.
 * Cancel opens a name-based register screen in quick-register mode, or otherwise pops back. init
 * must run before listener, because the handlers attach to views that init looks up.
 */
package vn.com.mimenix.clipvn.screen.nhac;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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
import vn.com.mimenix.clipvn.home.SDKHelper.VegaIDQuickRegisterType;
import vn.com.mimenix.clipvn.home.SDKHelper.VegaIDRegisterWayFirst;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.InfoAnotherAppObject;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentRegister;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentShowInfoAnotherApps;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.util.ImageLoaderUtil;

public class VegaIDRegisterByPhoneOrEmailNhac extends NativeFragmentBaseCheckNetwork {

	private RelativeLayout mRPhoneOrEmail;
	private EditText mEtPhoneOrEmail;
	private ImageView mBtnClearText;
	private TextView mBtnContinue;
	private TextView mBtnCancel;
	/**
	 * Trimmed input, written by isValidate and read later in the time callback of
	 * mOnRegisterListener; it holds a value only after validation has run.
	 */
	private String mEmailPhone;

	private ImageView mImgIcon1;

	private ImageView mImgIcon2;
	private ImageView mImgIcon3;
	/**
	 * Copied from the singleton in initViewObject; the cancel listener reads it to choose between
	 * opening a register screen and popping back.
	 */
	private SDKHelper.VegaIDRegisterWayFirst typeScreen;

	@Override
	protected int getLayoutId() {
		return R.layout.native_fragment_register_by_phone_nhac;
	}

	@Override
	protected void initViewObject() {
		typeScreen = NativeVegaID.getInstance().mTypeFirstRegister;
		// Must come before listener(), which sets handlers on mEtPhoneOrEmail and the buttons;
		// reversing the order would hit views that are still null.
		init();
		listener();
	}

	private void listener() {
		// Both onFinish and onRequestError of mLoadImageListener hide this dialog, so it closes
		// whether the config request succeeds or fails.
		mAct.showProgressDialog(getString(R.string.loading_please), null);
		VegaIDGetConfig doGetConfig = new VegaIDGetConfig(mAct);
		doGetConfig.setListener(mLoadImageListener);
		doGetConfig.doGetImage();

		mEtPhoneOrEmail.setOnEditorActionListener(mOnEnterListener);
		mBtnCancel.setOnClickListener(mOnCancelRegisterByPhoneListener);
		mBtnContinue.setOnClickListener(mOnRegisterListener);
	}

	/**
	 * Khởi tạo các thành phần giao diện
	 */
	private void init() {
		mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
		mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(
				false);
		mEtPhoneOrEmail = (EditText) mRoot
				.findViewById(R.id.et_register_phone);
		mBtnContinue = (TextView) mRoot.findViewById(R.id.btn_register_phone);
		mBtnCancel = (TextView) mRoot
				.findViewById(R.id.btn_register_no_phone);
		mRPhoneOrEmail = (RelativeLayout) mRoot.findViewById(R.id.show_email_or_phone);
		mImgIcon1 = (ImageView) mRoot.findViewById(R.id.icon1);
		mImgIcon2 = (ImageView) mRoot.findViewById(R.id.icon2);
		mImgIcon3 = (ImageView) mRoot.findViewById(R.id.icon3);
		mBtnClearText = (ImageView) mRoot.findViewById(R.id.clear_text_phone);

		((VegaIDActivityHome) getActivity()).setVisibility(mEtPhoneOrEmail,
				mBtnClearText);

		VegaIDQuickRegisterType type = NativeVegaID.getInstance().mQuickRegisterType;

		// If the type matches none of the three cases, the hint and cancel text keep whatever the
		// layout defines.
		if (type == VegaIDQuickRegisterType.EMAIL_REGISTER) {
			mEtPhoneOrEmail.setHint(R.string.register_by_email_hint);
			mBtnCancel.setText(getString(R.string.not_need_email));
		} else if (type == VegaIDQuickRegisterType.PHONE_REGISTER) {
			mEtPhoneOrEmail.setHint(R.string.register_by_phone_hint);
			mBtnCancel.setText(getString(R.string.not_need_phone));
		} else if (type == VegaIDQuickRegisterType.PHONEORMAIL_REGISTER) {
			mEtPhoneOrEmail.setHint(R.string.register_by_email_or_phone_hint);
			mBtnCancel.setText(getString(R.string.not_need_phone_or_email));
		}

	}

	/**
	 * Xu ly su kien khi nhan nut xong / enter tren ban phim
	 */
	private OnEditorActionListener mOnEnterListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Matches the IME Done action or a hardware Enter key-down, then runs the same path as
			// tapping Continue. Returning true consumes every editor action, including ones that
			// did not match.
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
							.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				mBtnContinue.performClick();
			}
			return true;
		}
	};

	/**
	 * Dang ky bang ten neu nguoi dung khong can dang ky bang so dien thoai
	 */ 
	private OnClickListener mOnCancelRegisterByPhoneListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// In QUICK_REGISTER mode the Nhac service gets its own normal-register fragment and
			// all other services get the generic one; any other screen type simply returns to the
			// previous fragment.
			if (typeScreen == VegaIDRegisterWayFirst.QUICK_REGISTER) {

				if (NativeVegaID.getInstance().mServiceOTT != ServiceOTT.NHAC) {
					mAct.showDetailScreen(new VegaIDFragmentRegister(), null);
				} else {
					mAct.showDetailScreen(new VegaIDRegisterNormalNhacFragment(), null);
				}
			} else {
				getActivity().getSupportFragmentManager().popBackStack();
			}

		}
	};

	/**
	 * xu ly su kien lay tat ca icon ve
	 */
	private LoadObjectListenerV1 mLoadImageListener = new LoadObjectListenerV1() {
		@Override
		public void onFinish(boolean isSuccess, VegaObject object,
				VegaJsonV1 response) {
			Log.e("get icon another app", response.toString());
			if (isSuccess) {
				try {
					// Expects data to be a JSON array of objects with Name, PathIcon and URL.
					// getString throws when a key is missing, which skips the remaining entries,
					// but the dialog is still hidden below.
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
							// Both caches are cleared before each icon is displayed, so the image
							// is fetched again instead of being reused from an earlier copy.
							imageLoader.clearDiskCache();
							imageLoader.clearMemoryCache();
							Log.e("url", infoAnotherApp.mPathIcon);
							// Only indexes 0 to 2 fill an icon. With five entries, entries 0, 1
							// and 2 go to icons 1, 2 and 3, and entries 3 and 4 are parsed but not
							// shown.
							switch (i) {
							case 0:
								imageLoader
										.displayImage(
												infoAnotherApp.mPathIcon,
												mImgIcon1,
												ImageLoaderUtil
														.genDisplayImageOptions(
																0, getActivity()));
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
																0, getActivity()));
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
																0, getActivity()));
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
			// Runs after parsing whether or not isSuccess was true.
			mAct.hideProgressDialog();
		}
		@Override
		public void onRequestError(String message) {
			// On a request error, each icon falls back to a bundled drawable and a fixed address,
			// so all three stay clickable.
			mImgIcon1.setImageResource(R.drawable.iconclip);
			mImgIcon1
					.setOnClickListener(onClickIcon("https://app-one.example"));
			mImgIcon2.setImageResource(R.drawable.iconwaka);
			mImgIcon2
					.setOnClickListener(onClickIcon("https://app-two.example"));
			mImgIcon3.setImageResource(R.drawable.iconnhacvn);
			mImgIcon3.setOnClickListener(onClickIcon("https://app-three.example"));
			mAct.hideProgressDialog();
		};
	};

	/**
	 * Xu ly event click icon khi show txt dang ky
	 */
	private OnClickListener onClickIcon(final String url){
		// Each call builds a new listener that captures the given url. A click passes it under the
		// key "url payment" to the info screen.
		OnClickListener mOnClickIcon = new OnClickListener() {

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
	 * Su kien click text "tiep tuc"
	 */
	private OnClickListener mOnRegisterListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// isValidate also stores the trimmed input in mEmailPhone, which the callback below
			// reads.
			if (isValidate()) {
				mAct.showProgressDialog(getString(R.string.loading_please),
						null);
				// The register request is not sent directly. It starts only inside the time
				// callback and uses the time it returns. This fragment never hides the progress
				// dialog shown here.
				SDKUtils.setOnTime(mAct, new OnTimeListener() {

					@Override
					public void onResult(String time) {

						VegaIDSaltLogin doRegister = new VegaIDSaltLogin(mAct);
						doRegister.setScreen(2);
						doRegister.setTime(time);
						doRegister.setAccount(mEmailPhone);
						// The same input is passed both as the account and as the mail-or-phone
						// value.
						doRegister.setMailOrPhone(mEmailPhone);
						doRegister.setResendStatus(false);
						doRegister.getSalt();
					}
				});

			}
		}
	};

	/**
	 * Kiem tra email hoac so dien thoai nhap vao theo kieu dang ky nhanh
	 */
	private boolean isValidate() {
		mEmailPhone = mEtPhoneOrEmail.getText().toString().trim();
		VegaIDQuickRegisterType type = NativeVegaID.getInstance().mQuickRegisterType;

		if (type == VegaIDQuickRegisterType.EMAIL_REGISTER) {
			if (mEmailPhone.isEmpty()) {
				mAct.showToast(getString(R.string.email_empty));
				// Each failing branch shows a toast, then after 300 ms refocuses the field and
				// opens the keyboard, posted on the layout's queue.
				mRPhoneOrEmail.postDelayed(new Runnable() {

					@Override
					public void run() {
						mEtPhoneOrEmail.requestFocus();
						mAct.showKeyBoard(mEtPhoneOrEmail);					
					}
				}, 300);
				return false;
			} else if (!VegaUtil.isEmail(mEmailPhone)) {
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
		} else if (type == VegaIDQuickRegisterType.PHONE_REGISTER) {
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
			} else if (!VegaUtil.isPhone(mEmailPhone)) {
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
		} else if (type == VegaIDQuickRegisterType.PHONEORMAIL_REGISTER) {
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
			} else if (!VegaUtil.isEmail(mEmailPhone)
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
		// Also reached when the type is none of the three, so then any input, even empty, passes.
		return true;
	}

	@Override
	protected String titleActionBar() {
		return getString(R.string.register_nhac);
	}

	@Override
	public void onResume() {
		// On each resume the activity's focus list is cleared and then set to the input layout and
		// the Continue button, so views from an earlier screen are not kept.
		super.onResume();
		ArrayList<View> arrId = new ArrayList<View>();
		arrId.add(mRPhoneOrEmail);
		arrId.add(mBtnContinue);
		((VegaIDActivityHome) getActivity()).clearArrViewIdFocus();
		((VegaIDActivityHome) getActivity()).setViewIdFocus(arrId);
	}
}
