/*
 * Loads the transaction history with a signed POST to getHistory. doHistory first waits for
 * SDKUtils.setOnTime to hand back a time string and stores it as the request time. It then builds
 * the parameters, including the offset and limit given to the constructor, and hands the listener
 * to loadObject. The private helpers encrypt the client key, local IP and secret into the data
 * field and MD5-sign it together with the stored time. They therefore read mRequestTime only after
 * the callback has set it.
 */
package vn.com.mimenix.clipvn.api_billing;

import com.android.volley.Request;
import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.api.ConstantAPI;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.OnTimeListener;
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

public class VegaIDHistory implements ConstantAPI{
	private NativeActivityBase mAct;
	private AddRequestTag mTag;
	private LoadObjectListenerV1 mListener;
	private String mLimitValue;
	private String mOffset;
	private String mServiceID;
	/**
	 * Null until the setOnTime callback runs; doSign would join it as the text null if called
	 * earlier.
	 */
	private String mRequestTime;
	
	public VegaIDHistory(NativeActivityBase act,AddRequestTag tag,LoadObjectListenerV1 listener,String service_id,String offset,String limit)
	{
		ApplicationBase.baseUrl = SDKUtils.getUrlBilling();	
		mAct = act;
		mTag = tag;
		mListener = listener;
		mServiceID = service_id;
		mOffset = offset;
		mLimitValue = limit;
	}
	
	public void doHistory()
	{
		SDKUtils.setOnTime(mAct, new OnTimeListener() {
			@Override
			public void onResult(String time_server) {
				// Stored before EncriptData and doSign run, because doSign reads this field rather
				// than the callback argument.
				mRequestTime = time_server;
				NewApiBaseV1 api = new NewApiBaseV1("getHistory",new JSONConverter() {
					@Override
					public Class getTypeClass(JSONObject obj) {
						return super.getTypeClass(obj);
					}
				}, mAct,mTag);	
				
				ParaItem para0 = ParaItem.buildItem("client_key", NativeVegaID.getInstance().CLIENT_KEY);
				ParaItem para1 = ParaItem.buildItem("data", EncriptData(true));
				ParaItem para2 = ParaItem.buildItem("request_time", mRequestTime);
				ParaItem para3 = ParaItem.buildItem("sign", doSign(EncriptData(false)));
				ParaItem para4 = ParaItem.buildItem("access_token", PreferenceUtil.getRememberAccessToken(mAct));
				// Offset and limit are forwarded as the strings given to the constructor, with no
				// parsing or range check here.
				ParaItem para5 = ParaItem.buildItem("offset", mOffset);
				ParaItem para6 = ParaItem.buildItem("limit", mLimitValue);
				ParaItem para7 = ParaItem.buildItem("mode", "client");
				ParaItem para8 = ParaItem.buildItem("service_id", "200024");
				
				
				api.setNeedCache(false).setRequestMethod(Request.Method.POST)
				.setPara(RequestUtil.buildPara(para0 ,para1, para7 , para5 ,para6, para8, para3 ,para4, para2));		
				api.loadObject(mListener);
				
			}
		});
		
	}
	
	
	private String EncriptData(boolean needEncode)
	{
		String client_key = NativeVegaID.getInstance().CLIENT_KEY;
		String ip = VegaUtil.getLocalIpAddress();
		String secret = NativeVegaID.getInstance().CLIENT_SECRET;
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
		// For client key A, ciphertext D, IP B, time T and secret C, the MD5 input is A|D|B|T|C.
		String tpl_sign = client_key + "|" + data + "|" + ip + "|" + request_time + "|" + secret;
		
		return VegaUtil.MD5(tpl_sign); 
	}
}
