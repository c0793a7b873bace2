// Stand-in for the makeapp utility library's HttpUtil: written from this app's calls.
package com.makeapp.javase.http;

public class HttpUtil {
    public static HttpClient getHttpClient(String domain) {
        return new HttpClient(domain, null);
    }

    public static HttpClient getHttpClient(String domain, String token) {
        return new HttpClient(domain, token);
    }
}
