package com.quamevan.common.utils;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * Null-safe stream helpers that swallow the IOException, for finally blocks.
 */
public class IOUtilities {

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing left to do with a stream that will not close
            }
        }
    }

    public static void flushStream(Flushable stream) {
        if (stream != null) {
            try {
                stream.flush();
            } catch (IOException e) {
                // a closed stream has nothing to flush
            }
        }
    }
}
