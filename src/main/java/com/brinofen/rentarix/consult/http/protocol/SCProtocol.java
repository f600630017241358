/*
 * Contract for loading an SCResource: open the connection, handle the request into an SCResult,
 * and turn a response stream into a String. The constants give timeouts in milliseconds (10 s
 * connect, 60 s read) and the HTTP method names.
 */
package com.brinofen.rentarix.consult.http.protocol;

import com.brinofen.rentarix.consult.http.bean.SCResource;
import com.brinofen.rentarix.consult.http.bean.SCResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public interface SCProtocol {
	
	  int CONNECT_TIMEOUT = 10000;
	  int READ_TIMEOUT = 60000;
	  
	  String HTTP_GET = "GET";
	  String HTTP_POST = "POST";
	  
	  /**
	    * 获取http连接
	    * @param currentResource
	    * @return
	    */
	  HttpURLConnection getConnection(SCResource currentResource)throws IOException;
	  
	  /**
	    * 资源加载处理
	    * @param currentResource
	    * @return
	    */
	  SCResult handle(SCResource currentResource)throws Exception;
	
	/**
	 * 字节输入流转换成为String类型
	 * @return
	 */
	String convertStreamToString(InputStream is) throws IOException;

}
