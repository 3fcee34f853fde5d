package com.quamevan.base.journal.model;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text of the feed models. The feeds do not agree on one layout, so a date is parsed with
 * each known pattern in turn and stored back in INPUT_PATTERN, which is tried first when it is
 * read again. For example "2013-05-10 14:30" is stored as "2013-05-10:14:30:00" and reads back
 * as the same instant. Formats are built per call because SimpleDateFormat is not thread-safe
 * and the parsers run on background threads.
 */
final class FeedDate {

    static final String INPUT_PATTERN = "yyyy-MM-dd:HH:mm:ss";

    private static final String[] PATTERNS = {
        INPUT_PATTERN,
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm",
        "yyyy-MM-dd",
        "dd/MM/yyyy HH:mm:ss",
        "dd/MM/yyyy HH:mm",
        "dd/MM/yyyy",
        "dd-MM-yyyy HH:mm:ss",
        "dd-MM-yyyy",
    };

    private FeedDate() {
    }

    /**
     * Returns null for null text or text no pattern reads in full. Parsing is strict, so
     * "2013-02-30" or a pattern matching only the start of the text is rejected.
     */
    static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(trimmed, position);
            if (date != null && position.getIndex() == trimmed.length()) {
                return date;
            }
        }
        return null;
    }

    static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * The text to store: the parsed date in INPUT_PATTERN, or the original text when it could not
     * be parsed, so nothing is lost on the way through the database. Null when no date was set.
     */
    static String toInput(Date date, String text) {
        return date != null ? format(date, INPUT_PATTERN) : text;
    }

    /**
     * The date shown to the user in the given pattern; unparsed text is shown as it came and a
     * missing date as "".
     */
    static String toDisplay(Date date, String text, String pattern) {
        if (date != null) {
            return format(date, pattern);
        }
        return text != null ? text : "";
    }
}
