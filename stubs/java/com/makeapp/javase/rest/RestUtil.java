// Stand-in for the makeapp utility library's RestUtil: written from this app's calls.
package com.makeapp.javase.rest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;

// A client for a JAX-RS annotated interface: URL = domain + class @Path + method @Path, "{name}" templates
// filled from @PathParam/@QueryParam, @FormParam in the query (GET) or form body (POST), a @Context Map as
// JSON body. The JSON object answered (any status) comes back as a Map of Maps, Lists, Integer/Long,
// Double, String, Boolean and null. A failed connection or a non-JSON answer throws a RuntimeException.
public class RestUtil {

    @SuppressWarnings("unchecked")
    public static <T> T getClient(final Class<T> cls, final String domain, boolean json) {
        return (T) Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[]{cls}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return call(domain + cls.getAnnotation(Path.class).value(), method, args);
            }
        });
    }

    private static Map call(String url, Method method, Object[] args) {
        url += method.getAnnotation(Path.class).value();
        boolean get = method.isAnnotationPresent(GET.class);
        StringBuilder query = new StringBuilder();
        StringBuilder form = new StringBuilder();
        String json = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof PathParam) {
                    url = url.replace("{" + ((PathParam) a).value() + "}", encode(args[i]));
                } else if (a instanceof QueryParam) {
                    String name = ((QueryParam) a).value();
                    if (url.contains("{" + name + "}")) {
                        url = url.replace("{" + name + "}", encode(args[i]));
                    } else {
                        add(query, name, args[i]);
                    }
                } else if (a instanceof FormParam) {
                    add(get ? query : form, ((FormParam) a).value(), args[i]);
                } else if (a instanceof Context && args[i] != null) {
                    json = new JSONObject((Map) args[i]).toString();
                }
            }
        }
        if (query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (!get) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", json != null ? "application/json" : "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write((json != null ? json : form.toString()).getBytes("UTF-8"));
                out.close();
            }
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            try {
                return (Map) fromJson(new JSONObject(new String(in.readAllBytes(), "UTF-8")));
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (IOException | JSONException e) {
            throw new RuntimeException(url, e);
        }
    }

    private static void add(StringBuilder sb, String name, Object value) {
        if (value != null) {
            sb.append(sb.length() > 0 ? "&" : "").append(name).append('=').append(encode(value));
        }
    }

    private static String encode(Object value) {
        try {
            return value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // org.json already reads integers as Integer when they fit, else Long, and decimals as Double.
    private static Object fromJson(Object value) {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(o.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < a.length(); i++) {
                list.add(fromJson(a.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
