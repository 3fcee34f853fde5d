package com.quamevan.base.journal.model;

import java.util.Date;

/**
 * A news article of the site feeds. The fields HtmlFormatter writes into the article page come
 * back as "" when unset, so the page never shows "null"; photo, link, section and the product
 * fields keep null, which their callers test for.
 */
public class Article {

    private static final String FULL_DATE_FORMAT = "dd/MM/yyyy HH:mm";

    private long id;
    private String title;
    private String subtitle;
    private String tag;
    private String thumb;
    private String content;
    private String photo;
    private String photoCredit;
    private String photoTitle;
    private String link;
    private String section;
    private String productLink;
    private String productMessage;
    private Date date;
    private String dateText;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return nonNull(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return nonNull(subtitle);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTag() {
        return nonNull(tag);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getThumb() {
        return nonNull(thumb);
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getContent() {
        return nonNull(content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhotoCredit() {
        return nonNull(photoCredit);
    }

    public void setPhotoCredit(String photoCredit) {
        this.photoCredit = photoCredit;
    }

    public String getPhotoTitle() {
        return nonNull(photoTitle);
    }

    public void setPhotoTitle(String photoTitle) {
        this.photoTitle = photoTitle;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getProductLink() {
        return productLink;
    }

    public void setProductLink(String productLink) {
        this.productLink = productLink;
    }

    public String getProductMessage() {
        return productMessage;
    }

    public void setProductMessage(String productMessage) {
        this.productMessage = productMessage;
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
     * Date and time shown on the article page, e.g. "10/05/2013 14:30"; "" without a date.
     */
    public String getFullDate() {
        return FeedDate.toDisplay(date, dateText, FULL_DATE_FORMAT);
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }

}
