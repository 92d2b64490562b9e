/*
 * Routes a tapped banner entry. A non-empty company_flag opens the company page; otherwise a
 * non-empty link opens a web page; otherwise nothing happens.
 */
package com.app.lorrera.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.app.lorrera.activity.CompanyDetailActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Opens what a brand banner points to: its company's page, else its link.
 */
public class FaceRouter {

    private static final FaceRouter INSTANCE = new FaceRouter();

    public static FaceRouter getInstance() {
        return INSTANCE;
    }

    public void handle(Activity activity, JSONObject item) {
        // optString returns "" for a missing key, so absent and empty fields are treated alike.
        // The company wins when both fields are set.
        String companyFlag = item.optString("company_flag");
        if (!TextUtils.isEmpty(companyFlag)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("company_flag", companyFlag);
            CommonUtils.startActivity(activity, CompanyDetailActivity.class, params);
        } else if (!TextUtils.isEmpty(item.optString("link"))) {
            CommonUtils.openWebPage(activity, item.optString("link"), "1");
        }
    }
}
