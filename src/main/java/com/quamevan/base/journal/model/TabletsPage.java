package com.quamevan.base.journal.model;

/**
 * A page of a downloaded tablet edition. thumb and image name entries of the edition zip, and key
 * is the key of the supplement the page belongs to.
 */
public class TabletsPage {

    private String number;
    private String key;
    private String thumb;
    private String image;
    private boolean doublePage;
    private int index;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDoublePage(boolean doublePage) {
        this.doublePage = doublePage;
    }

    /**
     * 0-based position of the page in the edition.
     */
    public void setIndex(int index) {
        this.index = index;
    }

}
