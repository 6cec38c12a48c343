/*
 * Drives a payment-method screen for buying a coin package: it fetches the available recharge
 * methods and shows them in a RecyclerView under a header row and a step row, then routes a tap on
 * a method to that method's flow. All rows live in the shared mListItem list, which methods clear
 * and refill before setAdapter binds a new adapter to it. Most flows first get a time through
 * SDKUtils.setOnTime and then send a VegaIDSaltLogin request with a screen code, account name and
 * amount or item. The momo path chains a salt request, a MoMoPayment token request,
 * onActivityResult and receiveResultFromServer. The Google path loads products, then either lists
 * them or picks one itself, before opening VegaIDRechargeGoogleActivity.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.adapter.NativeRecyclerViewAdapter;
import vn.com.mimenix.clipvn.api.VegaIDRefreshToken;
import vn.com.mimenix.clipvn.api.VegaIDSaltLogin;
import vn.com.mimenix.clipvn.api_billing.VegaIDGetProduct;
import vn.com.mimenix.clipvn.api_billing.VegaIDRechargeType;
import vn.com.mimenix.clipvn.base.NativeFragmentBaseCheckNetwork;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.momo.MoMoConfig;
import vn.com.mimenix.clipvn.momo.MoMoPayment;
import vn.com.mimenix.clipvn.momo.MoMoProgressBar;
import vn.com.mimenix.clipvn.momo.RequestToServerAsyncTask;
import vn.com.mimenix.clipvn.object.CoinPackageListener;
import vn.com.mimenix.clipvn.object.HandleOnClick;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.RechargeTypeObject;
import vn.com.mimenix.clipvn.object.VegaObjectBase;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.ga.GaUtil;
import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Implements RequestToServerListener so that the RequestToServerAsyncTask started in
 * onActivityResult, which gets this fragment as its listener, can report back through
 * receiveResultFromServer.
 */
public class VegaIDRechargeCoinFragment extends NativeFragmentBaseCheckNetwork
		implements RequestToServerAsyncTask.RequestToServerListener {
	/**
	 * Reassigned for each element that initData parses; the click handlers use the
	 * RechargeTypeObject they are given as a parameter, not this field.
	 */
	private RechargeTypeObject recharge;
	/**
	 * Holds the last product row built in listenerGoogle; each loop pass replaces it with a new
	 * PaywayObject before adding it to a list.
	 */
	private PaywayObject coin;
	private PaywayObject headerItem;
	private RecyclerView mListMenu;
	/**
	 * Backing list of every row in the screen (header, step, payment methods, card form or
	 * products), shared with the adapter that setAdapter creates.
	 */
	private ArrayList<VegaObjectBase> mListItem;
	private NativeRecyclerViewAdapter<PaywayObject> adapter;
	private String mPackagePurchaseName;
	/**
	 * Package price divided by mRateRecharge, stored as text and later read back with
	 * Integer.parseInt, so it must hold an integer string; "0" is its value until initViewObject
	 * runs.
	 */
	private String mPackageAmount = "0";
	/**
	 * Set from the data field of the salt response in mListenerLoadObject and sent as the third
	 * parameter of the server request in onActivityResult.
	 */
	private String mBillId;

	private MoMoProgressBar mProgressbarMomo;
	/**
	 * Fixed value from initViewObject, passed both to MoMoPayment.requestToken and as the second
	 * server request parameter.
	 */
	private String mTransactionIdMomo;
	private String mUsername;
	/**
	 * Filled from the same response as mBillId; receiveResultFromServer sends it as the order
	 * number of the final salt request.
	 */
	private String mMomoOrderNo;
	private String mDescriptionMomo;

	@Override
	public void onDestroyView() {
		// Sets the shared NativeVegaID flag before the view is torn down, so code reading that
		// singleton can see that this view is gone.
		NativeVegaID.getInstance().isDestroyView = true;
		super.onDestroyView();
	}

	/**
	 * ---------------- HAM LAY DU LIEU TU API -------------------
	 */
	private LoadObjectListenerV1 mListenerLoadObject = new LoadObjectListenerV1() {
		@Override
		public void onRequestError(final String error) {
			mAct.hideProgressDialog();
			mAct.showToast(error);
		}

		@Override
		public void onFinish(boolean success, VegaObject vegaObject,
				VegaJsonV1 json) {
			mAct.hideProgressDialog();
			if (success) {
				// Both ids must be set before the token request, because onActivityResult and
				// receiveResultFromServer read them later in the flow.
				mBillId = json.data;
				mMomoOrderNo = json.data;
				((VegaIDActivityBilling) getActivity()).isShown = false;
				// The token amount is the package amount times mRateRecharge: for example "500" at
				// a rate of 100 requests 50000, with MoMoConfig.transactionFee and the description
				// taken from mPackageMoney.
				MoMoPayment.requestToken(mAct, mTransactionIdMomo, Integer.parseInt(mPackageAmount) * NativeVegaID.getInstance().mRateRecharge, MoMoConfig.transactionFee, mDescriptionMomo, NativeVegaID.getInstance().mAccount.mFullName);
			} else {
				// Error -102 and error -103 both show a message and close the activity; any other
				// error shows the response's own message.
				if (json.error == -102) {
					mAct.showToast(mAct.getString(R.string.accesstoken_error));
					mAct.finish();
				} else if (json.error == -103) {
					mAct.showToast(mAct.getString(R.string.phienlamviechethan));
					mAct.finish();
				} else {
					try {
						// Re-parses the whole response text to read its "message" field; when that
						// fails, only a stack trace is printed and no toast is shown.
						JSONObject obj = new JSONObject(json.toString());
						String message = obj.getString("message");
						mAct.showToast(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.native_fragment_payway;
	}

	// --------- Khai báo Listener để viết hàm callback ---------
	private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
		@Override
		public void onRequestError(String error) {
			Log.e("error", error);
			mAct.hideProgressDialog();
			mAct.showToastError(-404, error);
			GaUtil.getInstant(mAct).sendEvent("LAY DANH SACH THANH TOAN", "ERROR", "-404" + error);
		}

		@Override
		public void onFinish(boolean success, VegaObject vegaObject,
				VegaJsonV1 json) {
			mAct.hideProgressDialog();
			if (success) {
				GaUtil.getInstant(mAct).sendEvent("LAY DANH SACH THANH TOAN", "SUCCESS", json.error + json.message);
				initData(json.data);
			} else {
				GaUtil.getInstant(mAct).sendEvent("LAY DANH SACH THANH TOAN", "ERROR", json.error + json.message);
				if (json.error == -102) {
					mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
					// Records -102 on the activity in addition to showing the access-token error.
					mAct.isError = -102;
				} else if (json.error == -103) {
					// For -103, refreshes the token with the "recharge type" flag and passes this
					// same listener to the refresh request.
					VegaIDRefreshToken mVeidRefreshLogin = new VegaIDRefreshToken(mAct);
					mVeidRefreshLogin.setFlag("recharge type");
					mVeidRefreshLogin.setListener(VegaIDRechargeCoinFragment.this.listener);
					mVeidRefreshLogin.doRefreshToken();
				} else {
					mAct.showToastError(json.error, json.message);
				}
			}
		}
	};

	@Override
	protected void initViewObject() {
		if (isAdded()) {
			mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
			mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			mListItem = new ArrayList<VegaObjectBase>();
			mAct.showProgressDialog(getString(R.string.loading_please), null);
			// Reads the chosen package from the NativeVegaID singleton, which must already hold
			// mRechaseCoinObject and mAccount before this screen opens.
			mPackagePurchaseName = NativeVegaID.getInstance().mRechaseCoinObject.getRecharseName();
			// Divides the package amount by mRateRecharge to get the value shown and charged here;
			// for example an amount of 50000 at a rate of 100 gives "500".
			mPackageAmount = (NativeVegaID.getInstance().mRechaseCoinObject.getRecharseAmount()
					/ NativeVegaID.getInstance().mRateRecharge) + "";
			mTransactionIdMomo = "123456";
			mUsername = NativeVegaID.getInstance().mAccount.mName;
			mDescriptionMomo = NativeVegaID.getInstance().mPackageMoney;

			/*
			 * Get api recharge type
			 */
			VegaIDRechargeType mVegaIDRechargeType = new VegaIDRechargeType(mAct);
			mVegaIDRechargeType.setListener(listener);
			mVegaIDRechargeType.doGetRechargeType();

			addHeaderItem();

			addStepPayment(0);

			((VegaIDActivityBilling) getActivity()).setOnBackPress(new OnBackPressNavigationButtonClick() {

				@Override
				public void onClick() {
					mListItem.clear();
					mAct.showProgressDialog(getString(R.string.loading_please), null);
					((VegaIDActivityBilling) getActivity()).setNextFragment(true);

					/*
					 * Get api recharge type
					 */
					VegaIDRechargeType mVegaIDRechargeType = new VegaIDRechargeType(mAct);
					mVegaIDRechargeType.setListener(listener);
					mVegaIDRechargeType.doGetRechargeType();

					addHeaderItem();

					addStepPayment(0);
				}
			});
		}
	}

	private void addHeaderItem() {
		// The header shows the package name, the converted amount and the account's mTotal_Pay
		// value as text.
		headerItem = new PaywayObject(
				mPackagePurchaseName,
				mPackageAmount,
				NativeVegaID.getInstance().mAccount.mTotal_Pay + "");
		// View types are string resource ids, which NativeRecyclerViewAdapter uses to choose how
		// each row is laid out.
		headerItem.setViewType(R.string.type_header_item_payway);
		mListItem.add(headerItem);
	}

	@Override
	protected String titleActionBar() {
		return null;
	}

	/**
	 * Turns the method array into rows, each with a click handler. A JSONException, for example
	 * when an element lacks one of the four keys, ends the loop, but setAdapter still runs and
	 * shows the rows parsed so far.
	 */
	private void initData(String jsonData) {
		try {
			JSONArray array = new JSONArray(jsonData);
			for (int i = 0; i < array.length(); i++) {
				recharge = new RechargeTypeObject();
				JSONObject json = array.getJSONObject(i);
				recharge.mIcon = json.getString("icon");
				recharge.mUrl = json.getString("url");
				recharge.mType = json.getString("type");
				recharge.mName = json.getString("name");

				PaywayObject item = new PaywayObject(
						recharge,
						new HandleOnClick() {
							@Override
							public void onClickCallback(RechargeTypeObject recharge) {
								// Chooses the flow by the method's url string; a url that matches
								// no case does nothing when tapped.
								switch (recharge.mUrl) {
									case "inapp://?action=momo_addcoin":/** MoMo*/
                                        doPaymentByMomo();
										break;
									case "inapp://?action=visa_addcoin": {/** VISA*/
										((VegaIDActivityBilling) getActivity()).setNextFragment(true);
										GaUtil.getInstant(mAct).sendEvent("PAY_QUOCTE", "START", "");
										mAct.showProgressDialog(getString(R.string.loading_please), null);

										// Card-style flows wait for a time from setOnTime, then
										// send a salt request with screen code 14, the account
										// name, the package amount and that time.
										SDKUtils.setOnTime(mAct, new OnTimeListener() {
											@Override
											public void onResult(String time) {
												VegaIDSaltLogin mVeSaltLogin = new VegaIDSaltLogin(mAct);
												mVeSaltLogin.setScreen(14);
												mVeSaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
												mVeSaltLogin.setAmount(mPackageAmount);
												mVeSaltLogin.setTime(time);
												mVeSaltLogin.getSalt();
											}
										});
									}
									break;
									case "inapp://?action=vxu_addcoin": {
										((VegaIDActivityBilling) getActivity()).setNextFragment(true);
										GaUtil.getInstant(mAct).sendEvent("PAY_VXU", "START", "");
										mAct.showProgressDialog(getString(R.string.loading_please), null);

										SDKUtils.setOnTime(mAct, new OnTimeListener() {
											@Override
											public void onResult(String time) {
												// This path passes the screen code 7, the amount and
												// the account name to the constructor rather than
												// through setters.
												VegaIDSaltLogin mVeSaltLogin = new VegaIDSaltLogin(mAct,
														null,
														7,
														mPackageAmount,
														NativeVegaID.getInstance().mAccount.mName);
												mVeSaltLogin.setTime(time);
												mVeSaltLogin.getSalt();
											}
										});
									}
									break;
									case "inapp://?action=card_addcoin": {
										GaUtil.getInstant(mAct).sendEvent("PAYMENT_CARD", "START", "");
										((VegaIDActivityBilling) getActivity()).setNextFragment(false);
										// The card flow stays on this screen: the list is rebuilt
										// as header, step 1 (which shows the back button) and the
										// card form, and then a new adapter is bound.
										mListItem.clear();

										addHeaderItem();
										addStepPayment(1);
										addPayByCard();

										// mListMenu is set by setAdapter, which has already run by
										// the time any method row can be tapped, so it is not null
										// here.
										mListMenu.removeAllViewsInLayout();
										setAdapter();
									}
									break;
									case "inapp://?action=atm_addcoin": {
										((VegaIDActivityBilling) getActivity()).setNextFragment(true);
										GaUtil.getInstant(mAct).sendEvent("PAY_NOIDIA", "START", "");
										mAct.showProgressDialog(getString(R.string.loading_please), null);

										SDKUtils.setOnTime(mAct, new OnTimeListener() {
											@Override
											public void onResult(String time) {
												// Unlike the other flows, this one sets the amount
												// through setVxu, together with screen code 15.
												VegaIDSaltLogin mVeSaltLogin = new VegaIDSaltLogin(mAct);
												mVeSaltLogin.setVxu(mPackageAmount);
												mVeSaltLogin.setScreen(15);
												mVeSaltLogin.setTime(time);
												mVeSaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
												mVeSaltLogin.getSalt();
											}
										});
									}
									break;
									case "inapp://?action=google_addcoin": {
										((VegaIDActivityBilling) getActivity()).setNextFragment(false);
										GaUtil.getInstant(mAct).sendEvent(
												"INAPP_GG",
												"START",
												"");
										// Empties the list first; listenerGoogle refills it with a
										// header, step 1 and product rows when the products
										// arrive.
										mListItem.clear();
										addPayByGooglePackage();
									}
									break;
									case "inapp://?action=wallet_addcoin": {

									}
									break;
									default:
										break;
								}
							}
						});
				// Vxu is only offered when the account balance exceeds the amount due
				if (recharge.mUrl.equals("inapp://?action=vxu_addcoin")) {
					if (NativeVegaID.getInstance().mAccount.mTotal_Pay > NativeVegaID.getInstance().mAmount) {
						item.setViewType(R.string.type_content_payway);
						mListItem.add(item);
					}
				} else {
					item.setViewType(R.string.type_content_payway);
					mListItem.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setAdapter();
	}

	/**
	 * Starts the momo path: it sends a salt request with screen code 27, and its response reaches
	 * mListenerLoadObject.
	 */
	private void doPaymentByMomo() {
		((VegaIDActivityBilling) getActivity()).isShown = false;
		mAct.showProgressDialog(getString(R.string.loading_please), null);

		/*
		 * Get salt
		 */
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			@Override
			public void onResult(String time) {
				VegaIDSaltLogin mVeSaltLogin = new VegaIDSaltLogin(mAct);
				mVeSaltLogin.setScreen(27);
				mVeSaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
				// Converts the amount for the server: "500" times a rate of 100, divided by a
				// rateClientServer of 10, sends "5000".
				mVeSaltLogin.setAmount((Integer.parseInt(mPackageAmount)
						* NativeVegaID.getInstance().mRateRecharge
						/ NativeVegaID.getInstance().rateClientServer)
						+ "");
				mVeSaltLogin.setListener(mListenerLoadObject);
				mVeSaltLogin.setTime(time);
				mVeSaltLogin.getSalt();
			}
		});
	}

	// --------- Đổ dữ liệu vào adapter ---------
	private void setAdapter() {
		mListMenu = (RecyclerView) mRoot.findViewById(R.id.listMenu);
		mListMenu.setLayoutManager(new LinearLayoutManager(getActivityBase()));
		adapter = new NativeRecyclerViewAdapter<PaywayObject>(
				getActivityBase(), mListItem);
		mListMenu.setAdapter(adapter);
	}

	/**
	 * Appends a step row for the given index and sets the back button: step 0 hides it, steps 1
	 * and 2 show it, and up navigation stays off in each case. Any other value adds the row but
	 * leaves the bar as it is.
	 */
	private void addStepPayment(int stepStatus) {
		PaywayObject step = new PaywayObject();
		step.setStepStatus(stepStatus);
		step.setViewType(R.string.type_step_pay);
		mListItem.add(step);

		switch (stepStatus) {
		case 0:
			mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
			mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			break;
		case 1:
			mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
			mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			break;
		case 2:
			mAct.mBtnBackNavigationBar.setVisibility(View.VISIBLE);
			mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			break;
		}
	}

	private void addPayByCard() {
		PaywayObject item = new PaywayObject();
		item.setViewType(R.string.type_pay_by_card);
		mListItem.add(item);
	}

	private void addRechargeByCard() {
		PaywayObject item = new PaywayObject();
		item.setViewType(R.string.recharge_by_card);
		mListItem.add(item);
	}

	/**
	 * Requests the product list with merchant id "1000000"; its response reaches a listener built
	 * by listenerGoogle.
	 */
	private void addPayByGooglePackage() {
		mAct.showProgressDialog(getString(R.string.loading_please), null);
		((VegaIDActivityBilling) getActivity()).setNextFragment(false);
		GaUtil.getInstant(mAct).sendEvent("INAPP_GG", "START", "");

		VegaIDGetProduct mVegaIDPackagePurchase = new VegaIDGetProduct(mAct);
		mVegaIDPackagePurchase.setMerchantId("1000000");
		mVegaIDPackagePurchase.setListener(listenerGoogle("inapp://?action=google_addpackage"));
		mVegaIDPackagePurchase.doGetProduct();
	}

	/**
	 * Builds the product-list listener. Without auto IAP it lists every product as a tappable row;
	 * with it, it splits the products into subscription and one-time lists and either buys one
	 * directly or asks the user first.
	 */
	private LoadObjectListenerV1 listenerGoogle(final String pType) {
		LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
			@Override
			public void onRequestError(String error) {
				Log.e("error", error);
				mAct.hideProgressDialog();
				mAct.showToastError(-404, error);
			}

			@Override
			public void onFinish(boolean success, VegaObject vegaObject,
					VegaJsonV1 json) {
				mAct.hideProgressDialog();
				if (success) {
					// The manual branch adds the header and step 1 to a list that the
					// google_addcoin handler has already cleared.
					if (!NativeVegaID.getInstance().isIapAuto) {
						addHeaderItem();
						addStepPayment(1);
						try {
							JSONArray data = new JSONArray(json.data);
							if (data.length() != 0) {
								for (int i = 0; i < data.length(); i++) {
									JSONObject obj = data.getJSONObject(i);
									coin = new PaywayObject();
									coin.mIDGoogle = obj.getString("id");
									coin.mProductIDGoogle = obj.getString("product_id");
									coin.mProductNameGoogle = obj.getString("product_name");
									coin.mPriceUSAGoogle = obj.getString("price_usa");
									// price_vnd is read as an int and stored as text; the
									// automatic branch parses it back to compare it with the
									// package amount.
									coin.mPriceVNDGoogle = obj.getInt("price_vnd") + "";
									coin.mPriceVegaGoogle = obj.getString("price_vega");
									coin.mListenerGoogle = new CoinPackageListener() {
										@Override
										public void onCoinPackageListener(final String productID) {
											Log.e("productID",productID + "|");
											mAct.showProgressDialog(mAct.getString(R.string.loading_please), null);

											SDKUtils.setOnTime(mAct, new OnTimeListener() {
												@Override
												public void onResult(String time) {
													VegaIDSaltLogin mVeidSaltLogin = new VegaIDSaltLogin(mAct);
													mVeidSaltLogin.setItemId(productID);
													mVeidSaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
													mVeidSaltLogin.setScreen(16);
													mVeidSaltLogin.setTime(time);
													mVeidSaltLogin.setListener(mRechargePackageListener(productID));
													mVeidSaltLogin.getSalt();
												}
											});
										}
									};
									coin.setViewType(R.string.pay_by_google);
									mListItem.add(coin);
								}
							}
							mListMenu.removeAllViewsInLayout();
							setAdapter();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							JSONArray data = new JSONArray(json.data);
							if (data.length() != 0) {
								for (int i = 0; i < data.length(); i++) {
									JSONObject obj = data.getJSONObject(i);
									coin = new PaywayObject();
									coin.mIDGoogle = obj.getString("id");
									coin.mProductIDGoogle = obj.getString("product_id");
									coin.mProductNameGoogle = obj.getString("product_name");
									coin.mPriceUSAGoogle = obj.getString("price_usa");
									coin.mPriceVNDGoogle = obj.getInt("price_vnd") + "";
									coin.mPriceVegaGoogle = obj.getString("price_vega");
									// An issub of "0" puts the product in the one-time list; any
									// other value puts it in the subscription list.
									coin.isSub = obj.getString("issub");
									if (coin.isSub.equals("0")) {
										arrItemGoogleNoSub.add(coin);
									} else {
										arrItemGoogleSub.add(coin);
									}
								}
								// The progress dialog is hidden before the choice; if data is
								// empty, nothing else happens here.
								mAct.hideProgressDialog();
								if (arrItemGoogleSub == null
										|| arrItemGoogleSub.size() <= 0) {
									if (arrItemGoogleNoSub == null
											|| arrItemGoogleNoSub.size() == 0) {
										return;
									}
									// Takes the first one-time product, in response order, whose
									// VND price is at least the package amount; for amount "40000"
									// and prices 20000, 50000, 100000 it buys the 50000 product.
									// If none qualifies, nothing is bought.
									for (int i = 0; i < arrItemGoogleNoSub.size(); i++) {
										int money = Integer
												.parseInt(arrItemGoogleNoSub.get(i).mPriceVNDGoogle);
										if (money >= Integer
												.parseInt(mPackageAmount)) {
											final int j = i;
											SDKUtils.setOnTime(mAct,new OnTimeListener() {
												@Override
												public void onResult(String time) {
													VegaIDSaltLogin doGetSalt = new VegaIDSaltLogin(mAct);
													doGetSalt.setItemId(arrItemGoogleNoSub.get(j).mProductIDGoogle);
													doGetSalt.setAccount(NativeVegaID.getInstance().mAccount.mName);
													doGetSalt.setScreen(16);
													doGetSalt.setTime(time);
													doGetSalt.setListener(mRechargePackageListener(arrItemGoogleNoSub.get(j).mProductIDGoogle));
													doGetSalt.getSalt();
												}
											});
											return;
										}
									}
								} else {
									// When subscription products exist, the user decides in a
									// dialog between renewal and a one-time purchase.
									showAutoPayPackage(pType);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					if (json.error == -102) {
						mAct.showToastError(-102,mAct.getString(R.string.accesstoken_error));
						mAct.isError = -102;
					} else if (json.error == -103) {
						// For -103 the token is refreshed with the same merchant id and a new
						// listener of this kind, so the product request can be answered again.
						VegaIDRefreshToken mVeidRefreshLogin = new VegaIDRefreshToken(mAct, null, "1000000", "product");
						mVeidRefreshLogin.setListener(listenerGoogle("inapp://?action=google_addpackage"));
						mVeidRefreshLogin.doRefreshToken();
					} else {
						try {
							JSONObject obj = new JSONObject(json.toString());
							String error = obj.getString("message");
							mAct.showToastError(json.error, error);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		return listener;
	}

	private ArrayList<PaywayObject> arrItemGoogleSub = new ArrayList<PaywayObject>();
	private ArrayList<PaywayObject> arrItemGoogleNoSub = new ArrayList<PaywayObject>();

	/**
	 * Builds the renewal question from mPackagePurchaseName. Accept buys the first subscription
	 * product priced at or above the package amount; cancel does the same with the one-time
	 * products.
	 */
	private void showAutoPayPackage(final String pType) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_auto_pay_package);
		TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
		TextView btnAccept = (TextView) dialog.findViewById(R.id.btnAccept);
		TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
		String message = "Bạn đang thanh toán cho " + mPackagePurchaseName + "." +
				" Bạn có muốn hệ thống tự động gia hạn " + mPackagePurchaseName + " hàng tháng không?";
		tvMessage.setText(message);
		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no subscription products, Accept does nothing and the dialog stays open.
				if (arrItemGoogleSub == null || arrItemGoogleSub.size() == 0) {
					return;
				}
				for (int i = 0; i < arrItemGoogleSub.size(); i++) {
					int price = Integer.parseInt(arrItemGoogleSub.get(i).mPriceVNDGoogle);
					if (price >= Integer.parseInt(mPackageAmount)) {
						// The dialog closes only when a qualifying product is found; if no price
						// reaches the amount, it stays open.
						dialog.dismiss();
						final int j = i;
						SDKUtils.setOnTime(mAct, new OnTimeListener() {
							@Override
							public void onResult(String time) {
								VegaIDSaltLogin doGetSalt = new VegaIDSaltLogin(mAct);
								doGetSalt.setItemId(arrItemGoogleSub.get(j).mProductIDGoogle);
								doGetSalt.setAccount(NativeVegaID.getInstance().mAccount.mName);
								doGetSalt.setScreen(16);
								doGetSalt.setTime(time);
								doGetSalt.setListener(mRechargePackageListener(arrItemGoogleSub.get(j).mProductIDGoogle));
								doGetSalt.getSalt();
							}
						});
						return;
					}
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (arrItemGoogleNoSub == null || arrItemGoogleNoSub.size() == 0) {
					return;
				}
				for(int i = 0; i < arrItemGoogleNoSub.size(); i++) {
					// Cancel closes the dialog on the first pass, even when no one-time product
					// turns out to qualify.
					dialog.dismiss();
					int money = Integer.parseInt(arrItemGoogleNoSub.get(i).mPriceVNDGoogle);
					if(money >= Integer.parseInt(mPackageAmount)) {
						final int j = i;
						SDKUtils.setOnTime(mAct, new OnTimeListener() {
							@Override
							public void onResult(String time) {
								VegaIDSaltLogin doGetSalt = new VegaIDSaltLogin(mAct);
								doGetSalt.setItemId(arrItemGoogleNoSub.get(j).mProductIDGoogle);
								doGetSalt.setAccount(NativeVegaID.getInstance().mAccount.mName);
								doGetSalt.setScreen(16);
								doGetSalt.setTime(time);
								doGetSalt.setListener(mRechargePackageListener(arrItemGoogleNoSub.get(j).mProductIDGoogle));
								doGetSalt.getSalt();
							}
						});
						return;
					}
				}
			}
		});
		dialog.show();
	}

	/**
	 * Builds the listener for the salt response of a Google purchase; on success it opens
	 * VegaIDRechargeGoogleActivity with the product id and the returned order number as extras.
	 */
	private LoadObjectListenerV1 mRechargePackageListener(
			final String listIDGoogle) {
		LoadObjectListenerV1 mListener = new LoadObjectListenerV1() {
			@Override
			public void onRequestError(String error) {
				Log.e("error", error);
				mAct.hideProgressDialog();
				mAct.showToastError(-404, error);
			}

			@Override
			public void onFinish(boolean success, VegaObject vegaObject,
					VegaJsonV1 json) {
				mAct.hideProgressDialog();
				if (success) {
					Intent iPurchaseProduct = new Intent(getActivity(),
							VegaIDRechargeGoogleActivity.class);
					// The activity reads these two extras by their exact key strings, so the keys
					// must stay unchanged.
					iPurchaseProduct.putExtra("product id recharge package", listIDGoogle);
					iPurchaseProduct.putExtra("no order", json.data);
					getActivity().startActivity(iPurchaseProduct);
				} else {
					if (json.error == -102) {
						mAct.showToastError(-102, mAct.getString(R.string.accesstoken_error));
						mAct.isError = -102;
					} else if (json.error == -103) {
						mAct.showToastError(-103, mAct.getString(R.string.phienlamviechethan));
						mAct.isError = -102;
					} else {
						try {
							JSONObject obj = new JSONObject(json.toString());
							String error = obj.getString("message");
							mAct.showToastError(json.error, error);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		return mListener;
	}

	// ------------------------ Momo -----------------------

	@Override
	public void receiveResultFromServer(String result) {
		Log.d("MoMo - receiveResult", result);
		try {
			JSONObject jsonObject = new JSONObject(result);

			// A missing status counts as -1, but a missing "transid" throws, which leads to the
			// failure toast in the catch block.
			final int status = jsonObject.optInt("status", -1);
			final String transId = jsonObject.getString("transid");
			if (status == 0) {
				mAct.showProgressDialog(getString(R.string.loading_please), null);

				/*
				 * Get salt
				 */
				SDKUtils.setOnTime(mAct, new OnTimeListener() {
					@Override
					public void onResult(String time) {
						VegaIDSaltLogin mVeSaltLogin = new VegaIDSaltLogin(mAct);
						mVeSaltLogin.setAccount(NativeVegaID.getInstance().mAccount.mName);
						// Sends the order number saved in mListenerLoadObject with the transaction
						// id returned by the server, so both steps refer to the same bill.
						mVeSaltLogin.setOrderNo(mMomoOrderNo);
						mVeSaltLogin.setTransId(transId);
						mVeSaltLogin.setAmount(mPackageAmount);
						mVeSaltLogin.setTime(time);
						mVeSaltLogin.setScreen(19);
						mVeSaltLogin.setStatus(status + "");
						mVeSaltLogin.getSalt();
					}
				});
				// The toast is shown right away without waiting for the salt request; an empty
				// "message" falls back to the generic success text.
				String message = !jsonObject.optString("message").equals("") ? jsonObject.optString("message") : getString(R.string.txt_success);
				Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show();
			} else {
				String message = getString(R.string.txt_fail);
				if (!jsonObject.optString("message").equals("")) {
					message = jsonObject.optString("message");
				}
				mAct.hideProgressDialog();
				Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mAct.hideProgressDialog();
			Toast.makeText(mAct, getString(R.string.txt_fail), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mAct.mBtnBackNavigationBar.setVisibility(View.GONE);
		mAct.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		if (NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("on result", "onresult");
		if (mProgressbarMomo != null) {
			mProgressbarMomo.dimissProgessDialog();
		}
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					int status = data.getIntExtra("status", -1);
					if (status == 0) {
						String token = data.getStringExtra("data");
						if (token != null && !token.equals("")) {
							mAct.showProgressDialog(getString(R.string.loading_please), null);

							// Server parameters are token, transaction id, bill id, user name and
							// amount; the amount uses the same formula as doPaymentByMomo, for
							// example "500" times 100 divided by 10 gives "5000".
							String[] params = new String[5];
							params[0] = token;
							params[1] = mTransactionIdMomo;
							params[2] = mBillId;
							params[3] = mUsername;
							params[4] = (Integer.parseInt(mPackageAmount) * NativeVegaID.getInstance().mRateRecharge
									/ NativeVegaID.getInstance().rateClientServer)
									+ "";
							// On API 11 and later the task runs on the thread-pool executor with
							// all five parameters; older versions use execute with the token only.
							if (Build.VERSION.SDK_INT >= 11) {
								new RequestToServerAsyncTask(mAct, this)
										.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												params);
							} else {
								new RequestToServerAsyncTask(mAct, this)
										.execute(token);
							}
						} else {
							Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
						}
					} else if (data.getIntExtra("status", -1) == -1) {
						Toast.makeText(mAct, getString(R.string.txt_please_update_app_momo), Toast.LENGTH_SHORT).show();
					} else {
						String message = getString(R.string.not_receive_info);
						if (data.getStringExtra("message") != null) {
							message = data.getStringExtra("message");
						}
						Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mAct, getString(R.string.not_receive_info), Toast.LENGTH_SHORT).show();
		}
	}
}
