// Stand-in for the makeapp utility library's HttpParams: written from this app's calls.
package com.makeapp.javase.http;

import java.util.LinkedHashMap;

// Request fields in order; a java.io.File value is sent as a file part.
public class HttpParams extends LinkedHashMap<String, Object> {
}
