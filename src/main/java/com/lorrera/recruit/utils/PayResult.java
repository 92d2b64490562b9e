/*
 * Splits Alipay's raw result string into a key-to-value map. parse must run before
 * getResultStatus, which otherwise returns null.
 */
package com.lorrera.recruit.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付结果，原始串形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
    private final String rawResult;
    private final Map<String, String> values = new HashMap<>();

    public PayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    /** Splits the raw string into its key={value} parts (resultStatus, memo, result). */
    public void parse() {
        // Clearing first makes a repeated call replace the earlier values instead of merging with
        // them.
        values.clear();
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Each part must look like key={value}; e.g. resultStatus={9000} stores the key
        // resultStatus with the value 9000. Parts with no key before ={, no ={ at all, or no
        // closing brace are skipped.
        for (String part : rawResult.split(";")) {
            int start = part.indexOf("={");
            if (start > 0 && part.endsWith("}")) {
                values.put(part.substring(0, start).trim(), part.substring(start + 2, part.length() - 1));
            }
        }
    }

    /** 9000 paid, 8000 being confirmed, 4000 failed (e.g. no Alipay), 6001 cancelled; null if absent. */
    public String getResultStatus() {
        return values.get("resultStatus");
    }
}
