package com.lorvavia.musickaraoke.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest {

    public static String build(String param1, String param2, String info, String country, int version) throws JSONException{

        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put(Constants.param1Key, param1);
        jsonRequest.put(Constants.param2Key, param2);

        jsonRequest.put("mh", 3);

        jsonRequest.put("info", info);
        jsonRequest.put("country", country);
        jsonRequest.put("ver", version);

        return jsonRequest.toString();
    }
}
