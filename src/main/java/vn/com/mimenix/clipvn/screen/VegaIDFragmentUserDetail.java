/*
 * Shows the signed-in account's details (password, phone, email, protection state and linked
 * Facebook and Google accounts) and lets the user link or unlink a social account. initViewObject
 * binds the views, fills phone and email from the shared NativeVegaID account, then requests the
 * list of social connections, and listener turns that list into each social row's icon, text and
 * click handler. Linking runs a click, then a Facebook login or Google token, then
 * VegaIDConnectSocial, then VegaIDConfirmConnect, ending in mOnConfirmConnectListener. Unlinking
 * runs a confirm dialog, then a fresh login token, then VegaIDCancelConnect, ending in the
 * listener from onCancelConnectListener. The flags isConnectFacebook and isConnectGoogle and the
 * token field tk carry the choice and token from the click into the asynchronous callbacks, and
 * each server request is built inside an SDKUtils.setOnTime callback so it carries the time passed
 * to onResult.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.api.VegaIDCancelConnect;
import vn.com.mimenix.clipvn.api.VegaIDConfirmConnect;
import vn.com.mimenix.clipvn.api.VegaIDConnectSocial;
import vn.com.mimenix.clipvn.api.VegaIDGetInfoConnectSocial;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.base.ObservableScrollView;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnDisableScrollListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ScrollViewListener;
import vn.com.mimenix.clipvn.object.SocialObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.Utils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.vegagoogle.GetTokenListen;
import vn.com.mimenix.vegagoogle.GooglePlusGetToken;

public class VegaIDFragmentUserDetail extends NativeFragmentBaseCheckNetwork implements ScrollViewListener {
	private TextView mPass, mPhone, mEmail, mFacebook, mGmail, mProtected, mTvConvert, mTvTitleConnectSocial;
	private ImageView mImgPass, mImgPhone, mImgEmail, mImgFacebook, mImgGmail, mImgProtected;
	private RelativeLayout mRPass, mRPhone, mRMail, mRGuard, mRFacebook, mRGoogle, mRConvert;

	/**
	 * Token from the latest Facebook login or Google token request; it is stored in the callback
	 * and read later when the request is built inside the time callback.
	 */
	private String tk;
	// true: the Facebook login is used to connect; false: to cancel the connection
	private boolean isConnectFacebook = false;
	// true: the Google token is used to cancel the connection; false: to connect
	private boolean isConnectGoogle = false;
	private LoginButton mBtnLoginFacebook;
	public OnDisableScrollListener mScrollListener;
	/**
	 * Social ids of the currently linked Facebook and Google accounts, filled from the connection
	 * list and sent with the matching cancel request.
	 */
	private String mSocialIdFacebook, mSocialIdGoogle;
	/**
	 * First connection entry, set only when the server returns exactly one.
	 */
	private SocialObject mConnectSocial;
	/**
	 * Connections grouped by provider when the server returns two or more; only the first entry of
	 * each list is shown and used.
	 */
	private ArrayList<SocialObject> arrFace, arrGoogle;

	/**
	 * Handles the connection-list response: json.data is parsed as a JSON array and its length
	 * picks the layout, e.g. "[]" leaves both rows in the connect state, one entry of type "4"
	 * marks only Facebook as linked, and three entries are split by type.
	 */
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String error) {
			mAct.hideProgressDialog();
			mAct.showToastError(-404, error);
			Log.e("error", error);
		}

		@SuppressWarnings("unused")
		@Override
		public void onFinish(boolean isSuccess, VegaObject obj, VegaJsonV1 json) {
			Log.e("get info", json.toString());
			mAct.hideProgressDialog();
			// Each branch below sets both an icon and a click handler per row, so a linked row
			// opens the unlink dialog and an unlinked row starts the connect flow.
			if (isSuccess == true) {
				try {
					// A json.data that is not a JSON array throws here and lands in the catch
					// block below.
					JSONArray arrayConnect = new JSONArray(json.data);
					switch (arrayConnect.length()) {
					case 0:

						mImgFacebook.setImageResource(R.drawable.ic_user_detail_next);
						mRFacebook.setOnClickListener(mOnConnectFacebook);

						mImgGmail.setImageResource(R.drawable.ic_user_detail_next);
						mRGoogle.setOnClickListener(mOnConnectGoogle);
						break;

					// With one entry, only that provider is marked linked and the other row is
					// reset to the connect state.
					case 1:
						mConnectSocial = new Gson().fromJson(arrayConnect.getJSONObject(0).toString(),
								SocialObject.class);
						// Connect type "4" is Facebook, any other type is Google
						if (mConnectSocial.mConnectType.equals("4")) {
							mImgFacebook.setImageResource(R.drawable.cancel_connect);

							mImgGmail.setImageResource(R.drawable.ic_user_detail_next);
							mRGoogle.setOnClickListener(mOnConnectGoogle);

							// The email is preferred for display; the social name is the fallback
							// when the email is an empty string.
							if (!mConnectSocial.mSocialEmail.isEmpty())
								mFacebook.setText(Utils.showEmail(mConnectSocial.mSocialEmail));
							else
								mFacebook.setText(mConnectSocial.mSocialName);

							mRFacebook.setOnClickListener(mChangeFacebookListener);
							mSocialIdFacebook = mConnectSocial.mSocialID;
						} else {
							mImgFacebook.setImageResource(R.drawable.ic_user_detail_next);

							mImgGmail.setImageResource(R.drawable.cancel_connect);
							mRFacebook.setOnClickListener(mOnConnectFacebook);

							if (!mConnectSocial.mSocialEmail.isEmpty())
								mGmail.setText(Utils.showEmail(mConnectSocial.mSocialEmail));
							else
								mGmail.setText(Utils.showEmail(mConnectSocial.mSocialName));

							// Both the icon and the row open the Google unlink dialog.
							mImgGmail.setOnClickListener(mChangeGmailListener);
							mRGoogle.setOnClickListener(mChangeGmailListener);
							mSocialIdGoogle = mConnectSocial.mSocialID;
						}
						break;

					// Two or more entries: each is sorted into arrFace or arrGoogle by its type,
					// so two Facebook entries and no Google entry leave the Google row in the
					// connect state.
					default:
						for (int i = 0; i < arrayConnect.length(); i++) {
							SocialObject ob = new Gson().fromJson(arrayConnect.getJSONObject(i).toString(),
									SocialObject.class);
							if (ob.mConnectType.equals("4"))
								arrFace.add(ob);
							else
								arrGoogle.add(ob);
						}

						if (arrFace.size() != 0) {
							mImgFacebook.setImageResource(R.drawable.cancel_connect);
							if (!arrFace.get(0).mSocialEmail.isEmpty())
								mFacebook.setText(Utils.showEmail(arrFace.get(0).mSocialEmail));
							else
								mFacebook.setText(Utils.showEmail(arrFace.get(0).mSocialName));

							mSocialIdFacebook = arrFace.get(0).mSocialID;

							mRFacebook.setOnClickListener(mChangeFacebookListener);
						} else {
							mImgFacebook.setImageResource(R.drawable.ic_user_detail_next);
							mRFacebook.setOnClickListener(mOnConnectFacebook);
						}

						if (arrGoogle.size() != 0) {
							mImgGmail.setImageResource(R.drawable.cancel_connect);
							mSocialIdGoogle = arrGoogle.get(0).mSocialID;
							if (!arrGoogle.get(0).mSocialEmail.isEmpty()) {
								mGmail.setText(Utils.showEmail(arrGoogle.get(0).mSocialEmail));
							} else {
								mGmail.setText(Utils.showEmail(arrGoogle.get(0).mSocialName));
							}

							mImgGmail.setOnClickListener(mChangeGmailListener);
							mRGoogle.setOnClickListener(mChangeGmailListener);
							// Marks Google as linked.
							isConnectGoogle = true;

						} else {
							mImgGmail.setImageResource(R.drawable.ic_user_detail_next);
							mRGoogle.setOnClickListener(mOnConnectGoogle);
						}

						break;
					}

				} catch (JSONException e) {
					// Only an empty data string resets both rows to the connect state; other parse
					// failures leave the views as they were.
					if (json.data.isEmpty()) {
						mImgFacebook.setImageResource(R.drawable.ic_user_detail_next);
						mImgGmail.setImageResource(R.drawable.ic_user_detail_next);
						mRFacebook.setOnClickListener(mOnConnectFacebook);
						mRGoogle.setOnClickListener(mOnConnectGoogle);
					}
					e.printStackTrace();
				}
				// Outside the foreign mode this requires the parent fragment to be a
				// VegaIDFragmentAccountController, otherwise the cast throws.
				if (NativeVegaID.getInstance().isForeign == false)
					((VegaIDFragmentAccountController) getParentFragment()).updateAdapter();
			} else {
				// -102 and -103 show fixed string resources; any other code shows the server's
				// "message" field.
				if (json.error == -102) {
					mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
					mAct.isError = -102;
				} else if (json.error == -103) {
					mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
					mAct.isError = -102;
				} else {
					// If the response has no "message" field, the exception is only printed and no
					// toast is shown.
					try {
						mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Sets the flag before triggering the Facebook LoginButton so that its onSuccess callback
	 * takes the connect path.
	 */
	private View.OnClickListener mOnConnectFacebook = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			isConnectFacebook = true;
			mBtnLoginFacebook.performClick();
		}
	};
	/**
	 * Clears the flag so that the Google token callback in LoginGoogle takes the connect path.
	 */
	private View.OnClickListener mOnConnectGoogle = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			isConnectGoogle = false;
			LoginGoogle();
		}
	};
	/**
	 * Final step of linking for both providers: it hides the progress dialog, reports the result
	 * and, on success, replaces the screen with the account controller.
	 */
	private LoadObjectListenerV1 mOnConfirmConnectListener = new LoadObjectListenerV1() {

		@Override
		public void onRequestError(String message) {
			mAct.hideProgressDialog();
			mAct.showToastError(-404, message);
			mAct.setLogEventFirebase("17", "CONFIRM-CONNECT-SOCIAL-ERROR", "ACCOUNT-INFORMATION");
		}

		@SuppressWarnings("unused")
		@Override
		public void onFinish(boolean isSuccess, VegaObject obj, VegaJsonV1 json) {
			Log.e("social", json.toString());
			mAct.hideProgressDialog();

			if (isSuccess == true) {
				mAct.setLogEventFirebase("18", "CONFIRM-CONNECT-SOCIAL-SUCCESS", "ACCOUNT-INFORMATION");
				try {
					// Notifies the host through the shared account listener with the server
					// message, the current account and the CONNECT_SOCIAL type.
					NativeVegaID
							.getInstance()
							.mShowAccountListener
							.onChanged(new JSONObject(json.toString()).getString("message"),
									NativeVegaID.getInstance().mAccount,
									SDKHelper.VegaIDUpdateAccountType.CONNECT_SOCIAL);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The foreign mode returns to its own controller screen, and every other mode
				// returns to VegaIDFragmentAccountController.
				if (NativeVegaID.getInstance().isForeign == true)
					mAct.backHomeScreenContent(new VegaIDAccountControllerForeignFragment(), null);
				else
					mAct.backHomeScreenContent(new VegaIDFragmentAccountController(), null);
			} else {
				mAct.setLogEventFirebase("17", "CONFIRM-CONNECT-SOCIAL-ERROR", "ACCOUNT-INFORMATION");
				mAct.hideProgressDialog();
				if (json.error == -102) {
					mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
					mAct.isError = -102;
				} else if (json.error == -103) {
					mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
					mAct.isError = -102;
				} else {
					try {
						mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Passed to setProtectState in initData to choose the protection icon.
	 */
	private boolean isProtected = false;

	@Override
	protected int getLayoutId() {
		return R.layout.native_fragment_user_detail;
	}

	@Override
	protected void initViewObject() {

		if (isAdded() == true) {

			mTvConvert = (TextView) mRoot.findViewById(R.id.user_detail_convert);

			mRConvert = (RelativeLayout) mRoot.findViewById(R.id.relative_convert);
			mRPass = (RelativeLayout) mRoot.findViewById(R.id.relative_pass);
			mRPhone = (RelativeLayout) mRoot.findViewById(R.id.relative_phone);
			mRMail = (RelativeLayout) mRoot.findViewById(R.id.relative_mail);
			mRGuard = (RelativeLayout) mRoot.findViewById(R.id.relative_guard);
			mTvTitleConnectSocial = (TextView) mRoot.findViewById(R.id.title_connect_account);
			mRFacebook = (RelativeLayout) mRoot.findViewById(R.id.relative_facebook);
			mRGoogle = (RelativeLayout) mRoot.findViewById(R.id.relative_google);

			mBtnLoginFacebook = (LoginButton) mRoot.findViewById(R.id.btn_loginFacebook);

			// The foreign mode hides phone, email, protection and both social rows, leaving only
			// the password row.
			if (NativeVegaID.getInstance().isForeign == true) {
				mRPhone.setVisibility(View.GONE);
				mRMail.setVisibility(View.GONE);
				mRGuard.setVisibility(View.GONE);
				mRFacebook.setVisibility(View.GONE);
				mRGoogle.setVisibility(View.GONE);
				mTvTitleConnectSocial.setVisibility(View.GONE);
				mBtnLoginFacebook.setVisibility(View.GONE);
			} else {
				mRPhone.setVisibility(View.VISIBLE);
				mRMail.setVisibility(View.VISIBLE);
				mRGuard.setVisibility(View.VISIBLE);
				mRFacebook.setVisibility(View.VISIBLE);
				mRGoogle.setVisibility(View.VISIBLE);
				mTvTitleConnectSocial.setVisibility(View.VISIBLE);
				mBtnLoginFacebook.setVisibility(View.VISIBLE);
			}

			mPass = (TextView) mRoot.findViewById(R.id.user_detail_password);
			mPhone = (TextView) mRoot.findViewById(R.id.user_detail_phone);
			mEmail = (TextView) mRoot.findViewById(R.id.user_detail_email);

			mFacebook = (TextView) mRoot.findViewById(R.id.user_detail_facebook);
			mGmail = (TextView) mRoot.findViewById(R.id.user_detail_gmail);

			mProtected = (TextView) mRoot.findViewById(R.id.user_detail_protected);

			mImgPass = (ImageView) mRoot.findViewById(R.id.user_detail_password_img);
			mImgPhone = (ImageView) mRoot.findViewById(R.id.user_detail_phone_img);
			mImgEmail = (ImageView) mRoot.findViewById(R.id.user_detail_email_img);
			mImgProtected = (ImageView) mRoot.findViewById(R.id.user_detail_protected_img);
			mImgFacebook = (ImageView) mRoot.findViewById(R.id.user_detail_facebook_img);
			mImgGmail = (ImageView) mRoot.findViewById(R.id.user_detail_gmail_img);
			// Registers the Facebook callback before any row can trigger the login button.
			LoginFacebook();

			// The lists are created fresh here, before the connection request whose response fills
			// them.
			arrFace = new ArrayList<SocialObject>();
			arrGoogle = new ArrayList<SocialObject>();

			initData();

			// Device accounts must be converted before the details can be edited
			if (NativeVegaID.getInstance().mAccount.mName.contains("_device")) {
				mRConvert.setVisibility(View.VISIBLE);
				mTvConvert.setOnClickListener(onConvertAccountListener);

				// Disabled views do not deliver clicks, so the listeners set by initData stay
				// attached but inactive until the account is converted.
				mRPass.setEnabled(false);
				mRFacebook.setEnabled(false);
				mRPhone.setEnabled(false);
				mRMail.setEnabled(false);
				mRGuard.setEnabled(false);
				mRGoogle.setEnabled(false);

				mImgPass.setEnabled(false);
				mImgPhone.setEnabled(false);
				mImgEmail.setEnabled(false);
				mImgProtected.setEnabled(false);
				mImgFacebook.setEnabled(false);
				mImgGmail.setEnabled(false);

			} else {
				mRConvert.setVisibility(View.GONE);
				mRPass.setOnClickListener(mChangePassListener);

				mRPass.setEnabled(true);
				mRFacebook.setEnabled(true);
				mRPhone.setEnabled(true);
				mRMail.setEnabled(true);
				mRGuard.setEnabled(true);
				mRGoogle.setEnabled(true);

				mImgPass.setEnabled(true);
				mImgPhone.setEnabled(true);
				mImgEmail.setEnabled(true);
				mImgProtected.setEnabled(true);
				mImgFacebook.setEnabled(true);
				mImgGmail.setEnabled(true);
			}

			// The connection list is requested last, after the views and the lists it writes to
			// exist.
			SDKUtils.setOnTime(mAct, new OnTimeListener() {

				@Override
				public void onResult(String time) {
					VegaIDGetInfoConnectSocial doGetInfo = new VegaIDGetInfoConnectSocial(mAct);
					doGetInfo.setListener(listener);
					doGetInfo.setTime(time);
					doGetInfo.doGetConnectInfo();
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		LoginManager.getInstance().logOut();
	}

	@Override
	public void onResume() {
		super.onResume();
		LoginManager.getInstance().logOut();
		LoginFacebook();
	}

	/**
	 * Builds the response handler shared by the Facebook and Google unlink requests; it sets
	 * NativeVegaID's isLogined to true on failure and to false on success.
	 */
	private LoadObjectListenerV1 onCancelConnectListener(final boolean isFace) {
		LoadObjectListenerV1 onCancelConnectListener = new LoadObjectListenerV1() {

			@Override
			public void onRequestError(String error) {
				NativeVegaID.getInstance().isLogined = true;
				Log.e("error", error);
				mAct.hideProgressDialog();
				mAct.showToastError(-404, error);
				mAct.setLogEventFirebase("3", "CANCEL-CONNECT-ERROR", "ACCOUNT-INFORMATION");
			}

			@SuppressWarnings("unused")
			@Override
			public void onFinish(boolean isSuccess, VegaObject obj, VegaJsonV1 json) {
				mAct.hideProgressDialog();
				Log.e("cancel connect social", json.toString());
				if (isSuccess == true) {
					mAct.setLogEventFirebase("4", "CANCEL-CONNECT-SUCCESS", "ACCOUNT-INFORMATION");
					// A successful unlink signs the user out: the account and the remembered token
					// are cleared before the listener is notified, so onChanged receives a null
					// account, and then the activity finishes.
					NativeVegaID.getInstance().isLogined = false;

					try {
						NativeVegaID.getInstance().mAccount = null;
						PreferenceUtil.removeRememberToken(mAct);
						NativeVegaID
								.getInstance()
								.mShowAccountListener
								.onChanged(new JSONObject(json.toString()).getString("message"),
										NativeVegaID.getInstance().mAccount,
										SDKHelper.VegaIDUpdateAccountType.CANCEL_CONNECT);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					mAct.finish();
				} else {
					mAct.setLogEventFirebase("3", "CANCEL-CONNECT-ERROR", "ACCOUNT-INFORMATION");
					NativeVegaID.getInstance().isLogined = true;
					if (json.error == -102) {
						mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
						mAct.isError = -102;
					} else if (json.error == -103) {
						mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
						mAct.isError = -102;
					} else {
						try {
							mAct.showToastError(json.error, new JSONObject(json.toString()).getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		return onCancelConnectListener;
	}

	private void showDialogCancelFacebook() {
		// The accept button starts the Facebook unlink through onCancelFacebook.
		mAct.showAlertWithEvent(getString(R.string.cancel_facebook_message), getString(R.string.cancel), null,
				getString(R.string.accept_btn), onCancelFacebook());
	}

	private void showDialogCancelGoogle() {
		// The accept button starts the Google unlink through onCancelGoogle.
		mAct.showAlertWithEvent(getString(R.string.cancel_google_message), getString(R.string.cancel), null,
				getString(R.string.accept_btn), onCancelGoogle());
	}

	/**
	 * Unlinking needs a fresh Facebook token, so the login button is clicked again with the flag
	 * set to take the cancel path in its callback.
	 */
	private DialogInterface.OnClickListener onCancelFacebook() {
		DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isConnectFacebook = false;
				mBtnLoginFacebook.performClick();
			}
		};
		return onCancel;
	}

	/**
	 * Sets the flag so that the token from LoginGoogle is used for the cancel request.
	 */
	private DialogInterface.OnClickListener onCancelGoogle() {
		DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isConnectGoogle = true;
				LoginGoogle();
			}
		};
		return onCancel;
	}

	/**
	 * Requires the host activity to be a VegaIDActivityHome; its GooglePlusGetToken is created
	 * once and reused for later requests.
	 */
	private void LoginGoogle() {
		if (((VegaIDActivityHome) getActivity()).doGetToken == null) {
			((VegaIDActivityHome) getActivity()).doGetToken = new GooglePlusGetToken(mAct);

		}
		((VegaIDActivityHome) getActivity()).doGetToken.getToken(new GetTokenListen() {

			@Override
			public void onGetTokenSuccess(final String token) {
				Log.e("success", "google");
				tk = token;

				// getString needs an attached fragment, so a fixed text is used for the progress
				// dialog when it is not attached.
				if (isAdded() == true)
					mAct.showProgressDialog(getString(R.string.loading_please), null);
				else
					mAct.showProgressDialog("Xin vui lòng chờ trong giây lát!", null);

				// The code uses connect type "8" for Google in its cancel, connect and confirm
				// requests.
				if (isConnectGoogle == true) {
					SDKUtils.setOnTime(mAct, new OnTimeListener() {

						@Override
						public void onResult(String time) {
							VegaIDCancelConnect doCancel = new VegaIDCancelConnect(mAct);
							doCancel.setTime(time);
							doCancel.setConnectType("8");
							// The cancel request carries both the id of the linked Google account
							// and the fresh token.
							doCancel.setListener(onCancelConnectListener(false));
							doCancel.setSocialId(mSocialIdGoogle);
							doCancel.setToken(tk);
							doCancel.doCancel();
						}
					});

				} else {
					SDKUtils.setOnTime(mAct, new OnTimeListener() {

						@Override
						public void onResult(String time) {
							VegaIDConnectSocial doConnect = new VegaIDConnectSocial(mAct);
							doConnect.setToken(token);
							doConnect.setTime(time);
							doConnect.setConnectType("8");
							doConnect.setListener(new LoadObjectListenerV1() {

								@Override
								public void onRequestError(String error) {
									mAct.hideProgressDialog();
									mAct.showToastError(-404, error);
									GaUtil.getInstant(mAct).sendEvent("CONNECT_GG", "ERROR", error);
									mAct.setLogEventFirebase("27", "CONNECT-SOCIAL-ERROR", "ACCOUNT-INFORMATION");
								}

								@SuppressWarnings("unused")
								@Override
								public void onFinish(boolean isSuccess, VegaObject obj, VegaJsonV1 json) {
									Log.e("connect social", json.toString());

									// On success the progress dialog stays open until
									// mOnConfirmConnectListener hides it after the confirm
									// request.
									if (isSuccess == true) {
										mAct.setLogEventFirebase("29", "CONNECT-SOCIAL-GOOGLE-SUCCESS",
												"ACCOUNT-INFORMATION");
										GaUtil.getInstant(mAct).sendEvent("CONNECT_GG", "SUCCESS", "");
										SDKUtils.setOnTime(mAct, new OnTimeListener() {

											@Override
											public void onResult(String time) {
												VegaIDConfirmConnect doConfirm = new VegaIDConfirmConnect(mAct);
												doConfirm.setConnectType("8");
												doConfirm.setListener(mOnConfirmConnectListener);
												doConfirm.setToken(tk);
												doConfirm.setTime(time);
												doConfirm.doConfirm();
											}
										});

									} else {
										mAct.setLogEventFirebase("27", "CONNECT-SOCIAL-ERROR", "ACCOUNT-INFORMATION");
										mAct.hideProgressDialog();
										try {
											mAct.showToastError(json.error,
													new JSONObject(json.toString()).getString("message"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										GaUtil.getInstant(mAct).sendEvent("CONNECT_GG", "ERROR", json.message);
									}
								}
							});
							doConnect.doConnectSocial();
						}
					});

				}
			}

			@Override
			public void onCancelGetToken() {
				Log.e("Cancel", "google");
			}

			@Override
			public void onGetTokenFail() {
				Log.e("fail", "google");
			}
		});
	}

	/**
	 * The login activity is started from the parent fragment, and onActivityResult below passes
	 * results to the shared CallbackManager so that this callback runs.
	 */
	public void LoginFacebook() {

		mBtnLoginFacebook.setFragment(getParentFragment());

		// Read permissions requested by the login button.
		List<String> permissions = Arrays.asList("public_profile", "email", "user_friends");
		mBtnLoginFacebook.setReadPermissions(permissions);

		mBtnLoginFacebook.registerCallback(ApplicationBaseVegaID.mCallBackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				tk = loginResult.getAccessToken().getToken();
				mAct.showProgressDialog(getString(R.string.loading_please), null);

				// False means the user accepted the unlink dialog, so the token goes to a cancel
				// request for the stored Facebook social id.
				if (isConnectFacebook == false) {
					SDKUtils.setOnTime(mAct, new OnTimeListener() {

						@Override
						public void onResult(String time) {
							VegaIDCancelConnect doCancel = new VegaIDCancelConnect(mAct);
							doCancel.setConnectType("4");
							doCancel.setTime(time);
							doCancel.setListener(onCancelConnectListener(true));
							doCancel.setSocialId(mSocialIdFacebook);
							doCancel.setToken(tk);
							doCancel.doCancel();
						}
					});

				} else {
					// The connect path first sends the token to VegaIDConnectSocial and, only on
					// success, confirms the link with VegaIDConfirmConnect.
					GaUtil.getInstant(mAct).sendEvent("LOGIN_FB", "START", "");
					SDKUtils.setOnTime(mAct, new OnTimeListener() {

						@Override
						public void onResult(String time) {
							VegaIDConnectSocial doConnect = new VegaIDConnectSocial(mAct);
							doConnect.setToken(tk);
							doConnect.setTime(time);
							doConnect.setConnectType("4");
							doConnect.setListener(new LoadObjectListenerV1() {

								@Override
								public void onRequestError(String error) {
									mAct.hideProgressDialog();
									mAct.showToastError(-404, error);
									GaUtil.getInstant(mAct).sendEvent("CONNECT_FB", "ERROR", error);
									mAct.setLogEventFirebase("27", "CONNECT-SOCIAL-ERROR", "ACCOUNT-INFORMATION");
								}

								@SuppressWarnings("unused")
								@Override
								public void onFinish(boolean isSuccess, VegaObject obj, VegaJsonV1 json) {
									Log.e("connect social", json.toString());
									// The progress dialog is hidden here, before the confirm
									// request is sent.
									mAct.hideProgressDialog();

									if (isSuccess == true) {
										mAct.setLogEventFirebase("28", "CONNECT-SOCIAL-FACEBOOK-SUCCESS",
												"ACCOUNT-INFORMATION");
										GaUtil.getInstant(mAct).sendEvent("CONNECT_FB", "SUCCESS", "");
										SDKUtils.setOnTime(mAct, new OnTimeListener() {

											@Override
											public void onResult(String time) {
												VegaIDConfirmConnect doConfirm = new VegaIDConfirmConnect(mAct);
												doConfirm.setConnectType("4");
												doConfirm.setToken(tk);
												doConfirm.setTime(time);
												doConfirm.setListener(mOnConfirmConnectListener);
												doConfirm.doConfirm();
											}
										});

									} else {
										mAct.setLogEventFirebase("27", "CONNECT-SOCIAL-ERROR", "ACCOUNT-INFORMATION");
										if (json.error == -102) {
											mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
											mAct.isError = -102;
										} else if (json.error == -103) {
											mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
											mAct.isError = -102;
										} else {
											try {
												mAct.showToastError(json.error,
														new JSONObject(json.toString()).getString("message"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										GaUtil.getInstant(mAct).sendEvent("CONNECT_FB", "ERROR", json.message);
									}
								}
							});
							doConnect.doConnectSocial();
						}
					});

				}
			}

			@Override
			public void onCancel() {
				GaUtil.getInstant(mAct).sendEvent("LOGIN_FB", "ERROR", "login facebook cancel");
			}

			@Override
			public void onError(FacebookException error) {
				GaUtil.getInstant(mAct).sendEvent("LOGIN_FB", "ERROR", "can't connect to facebook");
			}
		});

	}

	/**
	 * Shown only for device accounts; it opens the conversion screen.
	 */
	private View.OnClickListener onConvertAccountListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mAct.showDetailScreen(new VegaIDFragmentConvertAccount(), null);
		}
	};

	/**
	 * Fills the phone and email rows from the shared account and attaches the row click handlers;
	 * with a null account nothing is set or attached.
	 */
	private void initData() {
		VegaIDAccountObject account = NativeVegaID.getInstance().mAccount;
		if (account != null) {
			// A mobile number counts as present only when it has more than 7 characters, e.g. 10
			// digits are shown in masked form, while 7 or fewer leave the row in its default
			// state.
			if (account.mMobile != null && account.mMobile.length() > 7) {
				setDrawableConfig(mImgPhone);
				mPhone.setText(Utils.showPhoneNumber(account.mMobile, 3));
			}

			// Any non-empty email switches its icon and shows the masked address.
			if (account.mEmail != null && account.mEmail.length() > 0) {
				setDrawableConfig(mImgEmail);
				mEmail.setText(Utils.showEmail(account.mEmail));
			}

			mImgEmail.setOnClickListener(mUpdateEmailListener);
			mRMail.setOnClickListener(mUpdateEmailListener);
			setProtectState(isProtected);

			mImgPhone.setOnClickListener(mChangePhoneListener);
			mImgPass.setOnClickListener(mChangePassListener);
			mImgProtected.setOnClickListener(mChangeProtectedListener);
			mRPhone.setOnClickListener(mChangePhoneListener);
			mRGuard.setOnClickListener(mChangeProtectedListener);

		}

	}

	/**
	 * Opens the change-password screen; it is attached to the row only for accounts that are not
	 * device accounts.
	 */
	private View.OnClickListener mChangePassListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mAct.showDetailScreen(new VegaIDFragmentChangePassword(), null);
		}
	};

	/**
	 * The bundle asks the next screen for a phone number in update mode, and the VEGAGAME service
	 * type picks the game variant of that screen.
	 */
	private View.OnClickListener mChangePhoneListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("send email or phone number", false);
			bundle.putBoolean("update or change email or phone", true);
			if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME)
				mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumberForGame(), bundle);
			else
				mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumber(), bundle);
		}
	};

	private View.OnClickListener mChangeEmailListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("send email or phone number", true);

			if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME)
				mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumberForGame(), bundle);
			else
				mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumber(), bundle);
		}
	};

	/**
	 * Same destination as the phone flow but with the email flag set.
	 */
	private View.OnClickListener mUpdateEmailListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("send email or phone number", true);
			if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAGAME)
				mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumberForGame(), bundle);
			else
				mAct.showDetailScreen(new VegaIDFragmentUpdatePhoneNumber(), bundle);
		}
	};

	/**
	 * Only shows the "developing" toast.
	 */
	private View.OnClickListener mChangeProtectedListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mAct.showToast(getString(R.string.developing));
		}
	};

	/**
	 * Linked Google row: opens the unlink confirmation.
	 */
	private View.OnClickListener mChangeGmailListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showDialogCancelGoogle();
		}
	};

	/**
	 * Linked Facebook row: opens the unlink confirmation.
	 */
	private View.OnClickListener mChangeFacebookListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showDialogCancelFacebook();
		}
	};

	/**
	 * Icon that marks a detail row as already filled in.
	 */
	private void setDrawableConfig(ImageView view) {
		view.setImageResource(R.drawable.ic_user_detail_fix);
	}

	/**
	 * Chooses between the active and default protection icons.
	 */
	private void setProtectState(boolean isActive) {
		if (isActive)
			mImgProtected.setImageResource(R.drawable.ic_protected_state_active);
		else
			mImgProtected.setImageResource(R.drawable.ic_protected_state_default);
	}

	@Override
	protected String titleActionBar() {
		return getString(R.string.account_controler);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ApplicationBaseVegaID.mCallBackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
	}
}
