/*
 * Static helpers that move data between org.json arrays and objects and plain Java lists and maps,
 * and that join one or two fields across the objects of an array into delimited strings. The two
 * removal helpers branch on the platform version: from KitKat on they edit the given array with
 * JSONArray.remove and return it, and below that they build and return a new array. joinJsonField
 * and joinJsonCodes log failures through LogUtils and return the text joined so far, while
 * splitJsonFields returns null. No method keeps state between calls.
 */
package com.app.lorrera.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON utility helpers shared across list screens.
 */
public class JsonUtils {

    /**
     * Remove an item from a JSON array by index.
     */
    public static JSONArray removeJsonItemAt(JSONArray array, int index) {
        // An out-of-range index or a null array returns null rather than the input array.
        if (index < 0 || array == null || index >= array.length()) {
            return null;
        }
        // JSONArray.remove exists only from API 19 (KitKat), so newer devices get the same array
        // back, changed in place, while older ones get a new copy; callers must use the return
        // value.
        boolean useRemove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        JSONArray newArray = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            array.remove(index);
        } else {
            newArray = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                if (i == index) {
                    continue;
                }
                newArray.put(array.optJSONObject(i));
            }
        }

        return useRemove ? array : newArray;
    }


    /**
     * Remove an item from a JSON array by matching a JSON field.
     */
    public static JSONArray removeJsonItemByField(JSONArray array, String field, String value) {
        // A null array, or an empty field or value, returns null.
        if (array == null || array.length() < 0 || TextUtils.isEmpty(field) || TextUtils.isEmpty(value)) {
            return null;
        }
        boolean useRemove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        JSONArray newArray = null;
        if (!useRemove) {
            newArray = new JSONArray();
        }
        // On API 19 and later only the first matching element is removed before the loop stops;
        // below that every non-matching element is copied, so all matches are dropped.
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            boolean fetch = jsonObject.optString(field).equals(value);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (fetch) {
                    array.remove(i);
                    break;
                }
            } else {
                if (!fetch) {
                    newArray.put(jsonObject);
                }
            }
        }

        return useRemove ? array : newArray;
    }

    /**
     * Join a string field across JSONArray elements into one string.
     */
    public static String joinJsonField(JSONArray jsonArray, String separator, String field) {
        // Example: [{"id":"1"},{"id":"2"}] with "," and "id" gives "1,2". A missing field makes
        // getString throw; the catch logs it and returns what was joined so far, e.g. "1,".
        String value = "";
        try {
            if (jsonArray != null && jsonArray.length() > 0 && !TextUtils.isEmpty(field)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String code = jsonObject.getString(field);
                    if (i == jsonArray.length() - 1)
                        value += code;
                    else
                        value += code + separator;
                }
                return value;
            }
        } catch (Exception jsonException) {
            LogUtils.logError(jsonException.getLocalizedMessage());
            return value;
        }


        // Reached only for a null or empty array or an empty field.
        return "";
    }


    /**
     * Insert a JSON object into a JSONArray at the given index; appends when the index is past the end.
     */
    public static JSONArray insertJsonObject(int index, JSONArray old, JSONObject object) {
        JSONArray newJsonArray = null;
        try {
            // An index at or past the end appends to the original array and returns it; otherwise
            // a new array is built with the object placed before the element that was at index,
            // e.g. inserting X at 1 into [A,B] gives [A,X,B].
            if (index >= old.length()) {
                return old.put(object);
            } else {
                newJsonArray = new JSONArray();
                for (int i = 0; i < old.length(); i++) {

                    if (i == index) {
                        newJsonArray.put(object);
                    }
                    newJsonArray.put(old.optJSONObject(i));
                }
                return newJsonArray;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        // A null old array throws inside the try and ends here with null.
        return newJsonArray;
    }


    /**
     * Join two fields across JSONArray elements into two strings (keys and names), each with its own separator.
     */
    public static String[] splitJsonFields(JSONArray jsonArray, String separator, String key, String separatorName, String name) {
        // Returns {joined keys, joined names}, e.g. [{"c":"1","n":"A"},{"c":"2","n":"B"}] with ","
        // and "/" gives {"1,2", "A/B"}; any failure or bad input returns null, with no partial
        // result.
        try {
            if (jsonArray != null && jsonArray.length() > 0 && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(name)) {
                String value = "";
                String secondValue = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String code = jsonObject.getString(key);
                    String codeName = jsonObject.getString(name);
                    if (i == jsonArray.length() - 1) {
                        value += code;
                        secondValue += codeName;
                    } else {
                        value += code + separator;
                        secondValue += codeName + separatorName;
                    }
                }
                return new String[]{value, secondValue};
            }
        } catch (Exception jsonException) {
            LogUtils.logError(jsonException.getLocalizedMessage());
        }

        return null;
    }


    /**
     * Convert a JSON object into a flat string map (string -> string).
     */
    public static HashMap<String, String> jsonToMap(JSONObject jsonObject) {
        if (jsonObject != null) {
            HashMap<String, String> map;
            try {
                map = new HashMap<>();
                Iterator iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    // optString turns non-string values into their text, so numbers and nested
                    // objects arrive as strings.
                    String value = jsonObject.optString(key);
                    map.put(key, value);
                }
                return map;
            } catch (Exception jsonException) {
                LogUtils.logError(jsonException.getLocalizedMessage());
            }
        }
        return null;
    }

    /**
     * Convert a flat string map into a JSONObject.
     */
    public static JSONObject mapToJson(HashMap<String, ?> map) {
        // A null or empty map yields null, not an empty JSONObject.
        if (map != null && map.size() != 0) {
            try {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, ?> item : map.entrySet()) {

                    jsonObject.put(item.getKey(), item.getValue());
                }
                return jsonObject;
            } catch (Exception jsonException) {
                LogUtils.logError(jsonException.getLocalizedMessage());
            }
        }
        return null;
    }


    /**
     * Convert JSONArray into a Java List of values.
     *
     * @param array if <code>array</code> is null list size is 0
     */
    public static <T> List<T> jsonToList(JSONArray array) {
        List<T> list = new ArrayList<>();
        if (array != null && array.length() != 0) {
            for (int i = 0; i < array.length(); i++) {
                // The cast is unchecked; elements keep their org.json types, so a wrong T only
                // fails when the caller reads an element.
                list.add((T) array.opt(i));
            }
        }

        return list;
    }

    /**
     * Convert a list of JSONObject into a JSONArray.
     *
     * @param list if null or empty, an empty array is returned
     */
    public static JSONArray listToJsonArray(List<JSONObject> list) {
        JSONArray array = new JSONArray();
        if (list != null && list.size() != 0) {
            for (JSONObject jsonObject : list) {
                array.put(jsonObject);
            }
        }

        return array;
    }

    /**
     * Join "code"/"name" fields across JSONArray elements into one string.
     */
    public static String joinJsonCodes(JSONArray jsonArray, String separator) {
        String value = "";
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString throws when "code" is absent, which ends the loop with the partial
                    // result; an empty code falls back to "name", e.g. {"code":"","name":"Any"}
                    // contributes "Any".
                    String code = jsonObject.getString("code");
                    if (TextUtils.isEmpty(code))
                        code = jsonObject.optString("name");
                    if (i == jsonArray.length() - 1)
                        value += code;
                    else
                        value += code + separator;
                }
                return value;
            }
        } catch (Exception jsonException) {
            LogUtils.logError(jsonException.getLocalizedMessage());
            return value;
        }


        return "";
    }
}
