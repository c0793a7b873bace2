// Stand-in for the makeapp utility library's HttpException: written from this app's calls.
package com.makeapp.javase.http;

public class HttpException extends Exception {
    public HttpException(Throwable cause) {
        super(cause);
    }
}
