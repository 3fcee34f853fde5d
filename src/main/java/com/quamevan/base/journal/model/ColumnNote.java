package com.quamevan.base.journal.model;

/**
 * A note of a column-type PaperArticle, with an optional image. Title and text come back as ""
 * when unset, since PaperArticle writes them straight into the article HTML.
 */
public class ColumnNote {

    private String title;
    private String text;
    private String imageUrl;
    private String imageHook;
    private String imageCredits;

    public String getTitle() {
        return title != null ? title : "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text != null ? text : "";
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageHook() {
        return imageHook;
    }

    public void setImageHook(String imageHook) {
        this.imageHook = imageHook;
    }

    public String getImageCredits() {
        return imageCredits;
    }

    public void setImageCredits(String imageCredits) {
        this.imageCredits = imageCredits;
    }

}
