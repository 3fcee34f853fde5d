package com.quamevan.base.journal.model;

import java.util.Date;

/**
 * One photo of a PhotoGallery. Its text fields come back as "" when unset.
 */
public class Photo {

    private static final String DATE_OUTPUT_FORMAT = "dd/MM/yyyy";

    private String thumb;
    private String url;
    private String credit;
    private String title;
    private Date date;
    private String dateText;

    public String getThumb() {
        return nonNull(thumb);
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return nonNull(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCredit() {
        return nonNull(credit);
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getTitle() {
        return nonNull(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Accepts the layouts of the feeds and the one getInputDate writes. Text that cannot be read
     * as a date is kept as it is.
     */
    public void setDate(String date) {
        this.dateText = date;
        this.date = FeedDate.parse(date);
    }

    /**
     * The date as stored in the database; null when no date was set.
     */
    public String getInputDate() {
        return FeedDate.toInput(date, dateText);
    }

    /**
     * Publication date shown under the photo, e.g. "10/05/2013"; "" without a date.
     */
    public String getDate() {
        return FeedDate.toDisplay(date, dateText, DATE_OUTPUT_FORMAT);
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }

}
