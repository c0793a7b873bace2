/*
 * Builds clients for one fixed service host. The no-argument getHttpClient passes
 * DoctorApplication.token as read at each call. The String overload passes no token. getZytClient
 * obtains a ZytClient for the same host through RestUtil.
 */
package com.zendeza.app.customer.api;

import com.makeapp.javase.http.HttpClient;
import com.makeapp.javase.http.HttpUtil;
import com.makeapp.javase.rest.RestUtil;
import com.zendeza.app.customer.DoctorApplication;

public class RestClient {

    public final  static String domain = "http://api.service.example:8181";
    public final static String uploadImageUrl = domain+"/v1/image/uploadThumb.json";
    
    public static HttpClient getHttpClient() {
       return HttpUtil.getHttpClient(domain,DoctorApplication.token);
    }
    public static HttpClient getHttpClient(String domain) {
       return HttpUtil.getHttpClient(domain);
    }
    public static ZytClient getZytClient() {
        return RestUtil.getClient(ZytClient.class, domain, true);
    }
}
