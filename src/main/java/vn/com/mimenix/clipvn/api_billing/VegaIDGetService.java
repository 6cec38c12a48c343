/*
 * Requests the billing service list with a signed POST to billing/getlistservice. The constructor
 * points the shared static base URL at the billing host and fixes the request time. doGetService
 * builds the parameter set and hands the listener given at construction to loadObject. The two
 * private helpers derive the encrypted data field and its MD5 sign from the client key, the local
 * IP, the client secret and that stored time.
 */
package vn.com.mimenix.clipvn.api_billing;

import com.android.volley.Request;
import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.util.PreferenceUtil;
import vn.com.mimenix.clipvn.util.SDKUtils;
import vn.com.mimenix.clipvn.util.VegaUtil;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.adapterV1.JSONConverter;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.NewApiBaseV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.ParaItem;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaIDGetService implements ConstantAPI{
	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	private LoadObjectListenerV1 mListener;	
	private String mRequestTime;
	
	public VegaIDGetService(NativeActivityBase act,AddRequestTag tag,LoadObjectListenerV1 listener)
	{
		ApplicationBase.baseUrl = SDKUtils.getUrlBilling();	
		mAct = act;
		mTag = tag;
		mListener = listener;
		// request_time is taken once here, so every doGetService call on one instance sends and
		// signs this same value; a fresh time needs a new instance.
		mRequestTime = VegaUtil.getCurrentTime();
	}
	
	public void doGetService()
	{
		NewApiBaseV1 api = new NewApiBaseV1("billing/getlistservice",new JSONConverter() {
			@Override
			public Class getTypeClass(JSONObject obj) {
				return super.getTypeClass(obj);
			}
		}, mAct,mTag);	
		
		ParaItem Para0 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
		ParaItem Para1 = ParaItem.buildItem("request_time", mRequestTime);
		ParaItem Para2 = ParaItem.buildItem("data", EncriptData(true));
		// The sign is computed over the raw ciphertext, while the data field above carries its
		// URL-encoded form; both come from encrypting the same plaintext.
		ParaItem Para3 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
		ParaItem Para4 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
		ParaItem Para5 = ParaItem.buildItem("mode", "client");
		
		api.setNeedCache(false).setRequestMethod(Request.Method.POST)
		.setPara(RequestUtil.buildPara(Para0 ,Para5, Para1 ,Para2 ,Para3 ,Para4 ));		
		api.loadObject(mListener);
	}
	
	
	private String EncriptData(boolean needEncode)
	{
		String client_key = NativeVegaID.getInstance().CLIENT_KEY;
		String ip = VegaUtil.getLocalIpAddress();
		String secret = NativeVegaID.getInstance().CLIENT_SECRET;
		// With client key A, IP B and secret C, the plaintext is A|B|C before it is encrypted with
		// the client secret as key.
		String data = client_key + "|" + ip + "|"  + secret;
		
		if(needEncode)
			return URLEncoder.encode(VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data));
		else
			return VegaUtil.tripleDesEncrypt(NativeVegaID.getInstance().CLIENT_SECRET, data);
	}
	
	private String doSign(String data)
	{
		String client_key = NativeVegaID.getInstance().CLIENT_KEY;
		String ip = VegaUtil.getLocalIpAddress();
		String request_time = mRequestTime ;
		String secret = NativeVegaID.getInstance().CLIENT_SECRET;
		// The signed text joins client key, ciphertext, IP, request time and secret in that order;
		// the order in which ParaItems are passed to buildPara does not change it.
		String tpl_sign = client_key + "|" + data + "|" + ip + "|" + request_time + "|" + secret;
		
		return VegaUtil.MD5(tpl_sign);
	}
}
