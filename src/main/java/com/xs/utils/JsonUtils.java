/*
 * Turns JSON text into endpoint-list entities, and builds an MD5 signature from three JSON
 * parameter objects. parseBasicJson reads each named section through getBasicJson, which returns
 * an empty list for any section or key it cannot read, so callers never get null lists.
 * getSignature merges all keys into one map, sorts them, joins them as key=value pairs separated
 * by '&', and hashes the joined string with AiUtil.getMd5ByString.
 */
package com.xs.utils;

import android.text.TextUtils;

import com.core.entity.BasicUrlsEntity;
import com.core.entity.GingerEndpointsEntity;
import com.core.entity.StaticGingerEndpointsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Returns an entity whose ginger endpoints are always set, and whose static endpoints are set
     * only when parseStatic is true. It returns null only when the text itself is not valid JSON,
     * because the JSONObject constructor is the one step here that throws JSONException.
     */
    public static BasicUrlsEntity parseBasicJson(String json, boolean parseStatic) {
        BasicUrlsEntity entity = new BasicUrlsEntity();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optJSONObject yields null when the section is absent or is not an object;
            // getBasicJson then turns each of its four keys into an empty list.
            JSONObject gingerJsonObject = jsonObject.optJSONObject("ginger_endpoints");
            GingerEndpointsEntity gingerEntity = new GingerEndpointsEntity();
            gingerEntity.setWs(getBasicJson(gingerJsonObject, "ws"));
            gingerEntity.setWss(getBasicJson(gingerJsonObject, "wss"));
            gingerEntity.setHttp(getBasicJson(gingerJsonObject, "http"));
            gingerEntity.setHttps(getBasicJson(gingerJsonObject, "https"));
            entity.setGingerEndpoints(gingerEntity);
            if (parseStatic) {
                JSONObject staticGingerJsonObject = jsonObject.optJSONObject("static_ginger_endpoints");
                StaticGingerEndpointsEntity staticGingerEntity = new StaticGingerEndpointsEntity();
                staticGingerEntity.setWs(getBasicJson(staticGingerJsonObject, "ws"));
                staticGingerEntity.setWss(getBasicJson(staticGingerJsonObject, "wss"));
                staticGingerEntity.setHttp(getBasicJson(staticGingerJsonObject, "http"));
                staticGingerEntity.setHttps(getBasicJson(staticGingerJsonObject, "https"));
                entity.setStaticGingerEndpoints(staticGingerEntity);
            }
            return entity;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects the string elements of the array under key, keeping their order. Every failure path
     * returns a new empty list, never null.
     */
    private static ArrayList<String> getBasicJson(JSONObject jsonObject, String key) {
        if (TextUtils.isEmpty(key)) {
            return new ArrayList<>();
        }
        JSONArray jsonArray = null;
        try {
            // When the section object is null this call throws a NullPointerException, and the
            // broad catch turns that into an empty list.
            jsonArray = jsonObject.optJSONArray(key);
        } catch (Exception ex) {
            return new ArrayList<>();
        }
        if (jsonArray == null) {
            return new ArrayList<>();
        }
        ArrayList<String> beans = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // An element that getString rejects is skipped, and the loop goes on to the next
                // one.
                beans.add(jsonArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return beans;
    }

    /**
     * Builds the signature input from all three objects: keys sorted, pairs joined as key=value
     * with '&' between them.
     */
    public static String getSignature(JSONObject soleParam, JSONObject signatureParams, JSONObject securityParams) {

        String param_ordered_string = "";

        try {

            JSONObject json = new JSONObject();
            List<String> keys = new ArrayList<>();

            Iterator<String> soleIterator = soleParam.keys();
            while (soleIterator.hasNext()) {
                String key = soleIterator.next();
                // Values are stored as strings via optString. If a key occurs in more than one
                // object, the later put overwrites the value, but the key is added to the list
                // again, so that pair appears once per occurrence, each time with the last value.
                json.put(key, soleParam.optString(key));
                keys.add(key);
            }
            Iterator<String> signatureIterator = signatureParams.keys();
            while (signatureIterator.hasNext()) {
                String key = signatureIterator.next();
                json.put(key, signatureParams.optString(key));
                keys.add(key);
            }
            Iterator<String> securityIterator = securityParams.keys();
            while (securityIterator.hasNext()) {
                String key = securityIterator.next();
                json.put(key, securityParams.optString(key));
                keys.add(key);
            }

            StringBuilder sb = new StringBuilder();
            // Uses natural String ordering, so uppercase letters sort before lowercase.
            Collections.sort(keys);
            for (int index = 0; index < keys.size(); index++) {
                String temp_key = keys.get(index);
                sb.append(temp_key + "=" + json.get(temp_key).toString() + "&");
            }
            // Drops the trailing '&'. For example, sole {b:2} and signature {a:1} give sorted keys
            // [a, b] and the string "a=1&b=2".
            param_ordered_string = sb.toString().substring(0, sb.toString().length() - 1);
            LocalLog.w("param_ordered_string: " + param_ordered_string);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On a JSONException, whatever was assigned before the failure is still hashed.
        return AiUtil.getMd5ByString(param_ordered_string);

    }
}
