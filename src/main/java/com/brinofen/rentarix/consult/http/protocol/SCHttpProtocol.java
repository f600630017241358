/*
 * Performs one POST request for an SCResource. It opens a connection with timeouts and XML
 * headers, then writes the resource's params as a URL-encoded form body. It reads the whole
 * response into a string and passes it, re-wrapped as a byte stream, to the resource's parser,
 * which fills a new SCResult. I/O errors, malformed URLs included, are printed and yield null. A
 * missing parser, a cancel after the read, or an empty body throw an Exception to the caller.
 */
package com.brinofen.rentarix.consult.http.protocol;

import android.text.TextUtils;

import com.brinofen.phone.core.voice.token.Base64;
import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.rentarix.consult.http.bean.SCResource;
import com.brinofen.rentarix.consult.http.bean.SCResult;
import com.brinofen.rentarix.core.Resource;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Set;

public class SCHttpProtocol implements SCProtocol{

	private static final String TAG = "SCHttpProtocol";

	@Override
	public SCResult handle(SCResource currentResource)throws Exception {

		SCResult result = new SCResult();
		// A task cancelled before start gets an empty result, not null, and no connection is
		// opened.
		if(currentResource.isCancelled()){
			return result;
		}
		
        try {
            HttpURLConnection connection = getConnection(currentResource);
            // The body must be written before getInputStream, which sends the request; after that
            // the output stream can no longer be obtained.
            buildPostRequestParams(connection,currentResource);
            InputStream is = connection.getInputStream();
            // getContentLength gives -1 when the response has no length header.
            currentResource.setContentLength(connection.getContentLength());
            String content = convertStreamToString(is);
            if(currentResource.getParser() != null && !currentResource.isCancelled() && !TextUtils.isEmpty(content)){
            	// getBytes() uses the platform default charset, the same one convertStreamToString
            	// decoded with.
            	ByteArrayInputStream stream = new ByteArrayInputStream(content.getBytes());
                currentResource.getParser().parser(stream, result);
            }else{
            	// Not an IOException, so it escapes the catches below, as do parser errors, and
            	// reaches the caller, such as SCResource.run's onError.
            	throw new Exception(" content  parser fail,please check");
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            // I/O failures return null instead of throwing, so callers must check for a null
            // result as well as catch errors.
            result = null;
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
	}



	@Override
	public HttpURLConnection getConnection(SCResource currentResource)throws IOException {
		URL url = new URL(currentResource.getUrl());
        // The connection is wrapped for instrumentation; the cast needs an http or https URL.
        HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());

        // Timeout for a connection attempt in milliseconds
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        // Timeout for a read attempt in milliseconds
        conn.setReadTimeout(READ_TIMEOUT);

        conn.setDoInput(true);
        // doOutput is required to write the POST body.
        conn.setDoOutput(true);
        conn.setRequestMethod(HTTP_POST);
        conn.setUseCaches(false);
        // Redirects are not followed, so a 3xx response body is read as the result.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestProperty("Accept", "application/xml");
        conn.setRequestProperty("Content-Type","application/xml;charset=utf-8;");
		return conn;
	}

	 /**
     * 设置请求header参数
     */
    private void buildRequestHeaderProperties(HttpURLConnection connection, boolean isProxy, String domain, Resource currentResource) throws IOException {
        if (isProxy) {
            connection.setRequestProperty("X-Online-Host", domain);
        } else {
            connection.setRequestProperty("Host", domain);
        }

        connection.setRequestProperty("User-Agent", Global.getUser_Agent());

        String GMTTime = DateUtil.getGMTTime();
        long now = System.currentTimeMillis();
        try {
        	String date = currentResource.getRequestProperties("date");
            now = Long.parseLong(date);
        } catch (NumberFormatException e) {
        	
        }
        connection.setRequestProperty("Date", DateUtil.toGMTString(now));
        try{
        	if(currentResource.getUrl().indexOf("2013-12-26") !=-1){
        	    connection.setRequestProperty("Accept", "application/xml");
	            connection.setRequestProperty("Content-Type", "application/xml;charset=utf-8");
	            
	            String auth = VoiceUtil.formatTimestamp(now);
	            auth = Global.clientInfo().getSubAccount()+":"+auth;
    			connection.setRequestProperty("Authorization", Base64.encode(auth.getBytes()));
        	}else{//TOKN认证
	        	connection.setRequestProperty("Accept", "application/json");
	            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
	            
    			String auth = DateUtil.toGMTString(now);
	            auth = VoiceUtil.md5(auth+Global.clientInfo().getUserid()+Global.clientInfo().getClientPwd()).toLowerCase();
    			connection.setRequestProperty("Authorization", auth);
        	}
        }catch (Exception e) {}
	}

    /**
	 * 构造post请求参数
	 */
    public void buildPostRequestParams(URLConnection connection, SCResource currentResource) throws Exception {
        // This also rejects tasks that have already been released, since released() sets params to
        // null.
        if (currentResource == null || currentResource.isCancelled() || currentResource.getParams() == null) {
            throw new Exception("buildRequestParams: params is null or this request is cancled");
        }

        String params = "";

        // getOutputStream connects if not already connected, so connection failures surface here
        // as IOException.
        DataOutputStream output = new DataOutputStream(connection.getOutputStream());
        Set<String> keys = currentResource.getParams().keySet();
        for (String key : keys) {
        	// String.valueOf turns a null value into "null"; {a=1, b=x y} builds "a=1&b=x+y&", in
        	// HashMap iteration order.
        	params += key + "=" + URLEncoder.encode(String.valueOf(currentResource.getParams().get(key)), "UTF-8")+"&";
        }
        if(!TextUtils.isEmpty(params)){
        	// Drops the trailing "&"; with no params the body is empty.
        	params = params.substring(0,params.length()-1);
        }
        output.write(params.getBytes("UTF-8"));
        output.flush();
        output.close();
        output = null;
    }

	@Override
	public String convertStreamToString(InputStream is) throws IOException{
		String data = "";
		if (is != null) {
			// Decodes with the platform default charset.
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String readLine;
			// readLine strips line terminators and lines are joined with nothing, so "a\nb"
			// becomes "ab".
			while (((readLine = br.readLine()) != null)) {
				data += readLine;
			}
			LogUtil.d(TAG," response:\n" + data);
			// Closing the reader also closes the connection's input stream.
			br.close();
		}
		return data;
	}

}
