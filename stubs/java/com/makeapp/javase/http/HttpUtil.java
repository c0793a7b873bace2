// Stand-in for the makeapp utility library's HttpUtil: written from this app's calls.
package com.makeapp.javase.http;

// The app uploads to whole URLs, so the domain is not kept.
public class HttpUtil {
    public static HttpClient getHttpClient(String domain) {
        return new HttpClient(null);
    }

    public static HttpClient getHttpClient(String domain, String token) {
        return new HttpClient(token);
    }
}
