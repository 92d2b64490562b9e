package com.alipay.security.client;

// Stands in for the Alipay security SDK's client-info builder (not served): the payload is the
// given fields as JSON.

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

public class ClientInfoBuilder {

    public static String build(Context context, HashMap<String, String> fields) {
        return new JSONObject(fields).toString();
    }
}
