/*
 * Builds a flat JSON object string from the given values and a fixed "mh" field, taking the time
 * and package key names from Constants.
 */
package com.lorvavia.musickaraoke.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest {

    public static String build(String time, String packageName, String info, String country, int version) throws JSONException{

        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put(Constants.timeKey, time);
        jsonRequest.put(Constants.packageKey, packageName);

        // A constant 3, whatever the arguments are.
        jsonRequest.put("mh", 3);

        jsonRequest.put("info", info);
        jsonRequest.put("country", country);
        jsonRequest.put("ver", version);

        return jsonRequest.toString();
    }
}
