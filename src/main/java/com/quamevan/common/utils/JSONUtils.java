/*
 * Small JSON helpers: fetch a nested object, or null when the property is absent or not an object,
 * and read a whole UTF-8 stream into one string.
 */
package com.quamevan.common.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    public static JSONObject getJSONObject(final JSONObject jsonObject, final String propertyName) {
        JSONObject object = null;
        try {
            object = jsonObject.getJSONObject(propertyName);
        } catch (JSONException e) {
            // Do nothing
        }
        return object;
    }

    public static String convertToString(final InputStream inputStream) {
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);

            String line = "";
            // Each line gets a newline appended, so a non-empty result ends with one; a read error
            // returns whatever was read so far.
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
        } catch (Exception ex) {

        }
        return builder.toString();
    }

}
