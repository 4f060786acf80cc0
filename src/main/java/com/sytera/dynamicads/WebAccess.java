package com.sytera.dynamicads;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebAccess {

	/**
	 * Performs a GET; webdata is not used. Any failure returns an empty string instead of throwing.
	 */
	public static String sendRequest(WebData[] webdata, String site) {
		String response = "";
		
		DefaultHttpClient hc = new DefaultHttpClient();
        ResponseHandler <String> res = new BasicResponseHandler();
        HttpGet getMethod = new HttpGet(site);
        try {
            response = hc.execute(getMethod, res);
        }catch(Exception e) {
        	e.printStackTrace();
        }
		return response;
	}

}
