package com.brinofen.rentarix.core.tools;

import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.rentarix.core.AccountType;
import com.brinofen.rentarix.utils.Global;

/**
 * <p>Description: 用于生成url的中间组件</p>
 */
public class RestUrlUtils {

	/**
	 * <p>Title: getRestDefaultUrl</p>
	 * <p>Description: 默认生成子帐号Rest地址</p>
	 *
	 * @param URI
	 * @param formatTimestamp
	 * @return
	 */
	public static String getRestDefaultUrl(String URI, String formatTimestamp){
        // Defaults to the sub-account form, so the path gets /SubAccounts and the sig uses the
        // sub-account credentials.
        return getRestRequestUrl(URI, AccountType.Sub_Account, formatTimestamp);
	}
	
	/**
     * @Title: getRestRequestUrl
     * @Description: 获取Rest请求地址
     * @param URI
     * @param userType
     * @param formatTimestamp
     * @return
     */
    public static String getRestRequestUrl(String URI, AccountType userType, String formatTimestamp){

        /** Url Format: https://{RestHost}/2013-12-26/{SubAccounts|Accounts}/{SubAccount}{URI}?sig={sig} */
    	String url = "https://" + Global.clientInfo().getRestHost() + "/2013-12-26", request = null;
    	// The base is the host plus the fixed /2013-12-26 segment; requestURL then adds the
    	// account path, the URI and the sig.
    	StringBuffer bufUrl = requestURL(url, URI, formatTimestamp, userType);
    	
    	request = bufUrl.toString();
    	return request;

    }
    
    /**
     * <p>Title: requestURL</p>
     * <p>Description: 获取通用请求地址</p>
     *
     * @param url
     * @param URI
     * @param formatTimestamp
     * @param userType
     * @return
     */
    static StringBuffer requestURL(String url, String URI, String formatTimestamp, AccountType userType){
    	StringBuffer bufUrl = new StringBuffer(url);

    	/** SubAccounts or Accounts Handle */
    	if(userType == AccountType.Sub_Account){
    		bufUrl.append("/SubAccounts").append("/").append(Global.clientInfo().getSubAccount());
    	}else{
    		bufUrl.append("/Accounts").append("/").append(Global.clientInfo().getSubAccount());
    	}

    	// URI is appended as-is, so it should start with "/" and hold no query, because "?sig="
    	// follows directly.
    	bufUrl.append(URI);

    	/** sig = MD5(SubAccount + SubToken + timestamp) */
    	bufUrl.append("?").append("sig=").append(getRequestUrlSig(userType, formatTimestamp));
    	
    	return bufUrl;
    }
    
    /**
     * <p>Title: getRequestUrlSig</p>
     * <p>Description: 获取URL中的Sig算法参数值</p>
     *
     * @param userType
     * @param formatTimestamp
     * @return
     */
    public static String getRequestUrlSig(AccountType userType, String formatTimestamp){
    	
    	// Sig is the MD5 of sub-account, sub-token and timestamp joined with no separator, so it
    	// changes with every formatTimestamp.
    	String sig = userType == AccountType.Main_Account ? 
    			VoiceUtil.md5(Global.clientInfo().getSubAccount() + Global.clientInfo().getSubToken() + formatTimestamp)
    			: VoiceUtil.md5(Global.clientInfo().getSubAccount() + Global.clientInfo().getSubToken() + formatTimestamp);
		return sig;
    }
	
}
