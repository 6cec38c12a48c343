/*
 * Starts a package purchase by sending a signed POST to MomoPurchasePackageInit. Construction
 * picks the billing host from the service type, and the setters supply tag, quantity, amount, salt
 * and listener before doPurchase. doPurchase waits for a server time from SDKUtils.setOnTime and
 * stores it for signing. It encrypts product fields into the data parameter and MD5-signs that
 * with salt and time. It sends these with player, role, partner, device and merchant fields read
 * from the NativeVegaID singleton, adding ServerId and AppId for every service type except VEGAID.
 */
package vn.com.mimenix.clipvn.api_billing;

import com.android.volley.Request;
import java.net.URLEncoder;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.SDKHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDMomoPurchasePackageInit implements ConstantAPI{
	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	private String mSalt;
	private String mAmount;
	/**
	 * Sent only as its own parameter; it is not part of the encrypted data or the sign.
	 */
	private String mQuantity;
	private LoadObjectListenerV1 mListener;
	private String mRequestTime;
	
	public VegaIDMomoPurchasePackageInit(NativeActivityBase act)
	{
		if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.ZENID){
			ApplicationBase.baseUrl = SDKUtils.getUrlBillingZenID();	
		}else{
			ApplicationBase.baseUrl = SDKUtils.getUrlBilling();	
		}
		mAct = act;
	}
	
	public void setTag(AddRequestTag tag){
		mTag = tag;
	}
	public void setQuantity(String quantity){
		mQuantity = quantity;
	}
	public void setAmount(String amount){
		mAmount = amount;
	}
	public void setSalt(String salt){
		mSalt = salt;
	}
	public void setListener(LoadObjectListenerV1 listener){
		mListener = listener;
	}
	
	public void doPurchase(){
		
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			@Override
			public void onResult(String time_server) {
				mRequestTime = time_server;

				NewApiBaseV1 api = new NewApiBaseV1("MomoPurchasePackageInit",null, mAct,mTag);
				// Cache and method flags are set once here; each branch below only adds its
				// parameter list and sends.
				api.setNeedCache(false).setRequestMethod(Request.Method.POST);
				
				ParaItem quantity = ParaItem.buildItem("quantity",mQuantity);
				
				ParaItem Para0 = ParaItem.buildItem("data", EncriptData(true));
				ParaItem Para1 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
				ParaItem Para2 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
				ParaItem Para3 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
				ParaItem Para4 = ParaItem.buildItem("request_time", mRequestTime);
				
				ParaItem Para5 = ParaItem.buildItem("player", NativeVegaID.getInstance().mPlayer);
				
				ParaItem Para6 = ParaItem.buildItem("roleId", NativeVegaID.getInstance().mRoleId);
				ParaItem Para7 = ParaItem.buildItem("roleName", NativeVegaID.getInstance().mRoleName);
				ParaItem Para8 = ParaItem.buildItem("PartnerId", NativeVegaID.getInstance().mPartnerId);
				ParaItem Para9 = ParaItem.buildItem("Refcode", NativeVegaID.getInstance().mRefcode);
				
				ParaItem Para10 = ParaItem.buildItem("DeviceId", VegaUtil.getDeviceId(mAct));
				ParaItem Para11 = ParaItem.buildItem("MerchanrId", NativeVegaID.getInstance().mMerchantId);
				
				
				// Only VEGAID omits ServerId and AppId; ZENID and any other type send both.
				if(NativeVegaID.getInstance().mServiceType == SDKHelper.VegaIDServiceType.VEGAID){
					
					api.setPara(RequestUtil.buildPara(quantity,Para0 , Para1, Para2, Para3, Para9, Para4, Para6, Para7, Para5, Para8, Para10, Para11))
					.loadObject(mListener);	
				}else{	
					
					ParaItem Para12    = ParaItem.buildItem("ServerId", NativeVegaID.getInstance().mServerId);
					ParaItem Para13    = ParaItem.buildItem("AppId", NativeVegaID.getInstance().mAppId);
					
					api.setPara(RequestUtil.buildPara(quantity,Para0 ,Para12, Para1, Para2, Para3, Para9, Para4, Para6, Para7, Para5, Para8, Para10, Para13, Para11))
					.loadObject(mListener);		
				}
				
			}
		});
	}

	//momopackage
	private String EncriptData(boolean needEncode)
	{
		String client_key = NativeVegaID.getInstance().CLIENT_KEY;
		String amount = mAmount;
		// The locals named player and ip hold the product id and the product type; the device IP
		// is read into ip_lo.
		String player = NativeVegaID.getInstance().mProductId;
		String ip = NativeVegaID.getInstance().mProductType;
		String productName = NativeVegaID.getInstance().mProductName;
		// prculactive_factor holds the same amount value, so the amount appears twice in the
		// plaintext.
		String prculactive_factor = mAmount;
		String ip_lo = VegaUtil.getLocalIpAddress();
		String secret = NativeVegaID.getInstance().CLIENT_SECRET;
		// With client key A, product id P, type T, name N, amount 50000, IP B and secret C, the
		// plaintext is A|P|T|N|50000|50000|B|C.
		String data = client_key + "|" + player + "|"  + ip + "|"+ productName + "|"+ amount + "|"+ prculactive_factor + "|"+ ip_lo + "|" + secret;
		
		if(needEncode)
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
		else
			return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
	}
	
	private String doSign(String data)
	{
		String client_key = NativeVegaID.getInstance().CLIENT_KEY;
		String salt = mSalt;
		String ip = VegaUtil.getLocalIpAddress();
		String request_time = mRequestTime ;
		String secret = NativeVegaID.getInstance().CLIENT_SECRET;
		// The data passed in is the unencoded ciphertext, while the request's data field carries
		// its URL-encoded form; an unset salt joins as null.
		String tpl_sign = client_key + "|" + data + "|" + salt + "|" + ip + "|" + request_time +  "|" + secret;
		
		return VegaUtil.MD5(tpl_sign);
	}
}
