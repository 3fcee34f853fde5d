package com.quamevan.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes text for use as a URL query value, taking its characters as UTF-8. For example
 * "http://a.b/?x=1&y=é" gives "http%3A%2F%2Fa.b%2F%3Fx%3D1%26y%3D%C3%A9"; a space becomes "+".
 */
public class URLUTF8Encoder {

    private URLUTF8Encoder() {
    }

    /**
     * A null value gives "".
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8.
            throw new IllegalStateException(e);
        }
    }
}
