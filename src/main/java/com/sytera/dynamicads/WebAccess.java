package com.sytera.dynamicads;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebAccess {

	/**
	 * Performs a GET despite the variable name; webdata is not used. Any failure returns an empty
	 * string instead of throwing.
	 */
	public static String sendRequest(WebData[] webdata, String site) {
		String response = "";
		
		DefaultHttpClient hc = new DefaultHttpClient();
        ResponseHandler <String> res = new BasicResponseHandler();
        HttpGet postMethod = new HttpGet(site);
        try {
            response = (String) hc.execute(postMethod, res);
        }catch(Exception e) {
        	e.printStackTrace();
        }
		return response;
	}

}
