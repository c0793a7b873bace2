// Stand-in for the makeapp utility library's JSONObjectMap: written from this app's calls.
package com.makeapp.javase.json;

import org.json.JSONObject;

import java.util.LinkedHashMap;

// A map that prints itself as a JSON object.
public class JSONObjectMap extends LinkedHashMap<String, Object> {
    @Override
    public String toString() {
        return new JSONObject(this).toString();
    }
}
