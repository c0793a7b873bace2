// Stand-in for the makeapp utility library's HttpClient: written from this app's calls.
package com.makeapp.javase.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpClient {
    private final String token;

    HttpClient(String token) {
        this.token = token;
    }

    // multipart/form-data POST of the params (files as file parts) plus "token" when the client has one;
    // returns the response body whatever the status.
    public String multipartPostGetText(String url, HttpParams params) throws HttpException {
        String boundary = "----makeapp" + System.nanoTime();
        Map<String, Object> parts = new LinkedHashMap<String, Object>(params);
        if (token != null) {
            parts.put("token", token);
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            for (Map.Entry<String, Object> e : parts.entrySet()) {
                Object v = e.getValue();
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
                if (v instanceof File) {
                    String name = ((File) v).getName();
                    String type = URLConnection.guessContentTypeFromName(name);
                    head += "; filename=\"" + name + "\"\r\nContent-Type: " + (type != null ? type : "application/octet-stream");
                }
                out.write((head + "\r\n\r\n").getBytes("UTF-8"));
                out.write(v instanceof File ? Files.readAllBytes(((File) v).toPath()) : String.valueOf(v).getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            try {
                return new String(in.readAllBytes(), "UTF-8");
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }
}
