/*
 * Holds one tablet supplement's fields as plain get/set pairs with no checks or conversions, so
 * each getter returns exactly what its setter last stored, and the String fields read as null
 * until set.
 */
package com.quamevan.base.journal.model;

/**
 * A supplement of a TabletsEdition, either regular or classified. Its id is the edition's purchase
 * ID followed by the supplement key.
 */
public class TabletsSupplement {

    private String id;
    private String editionId;
    private String key;
    private String name;
    private String thumb;
    private String mThumb;
    /**
     * Defaults to false, so a supplement counts as regular until setClassified(true) is called.
     */
    private boolean classified;

    public String getId() {
        return id;
    }

    /**
     * Stored as given; nothing here builds the id from editionId and key or checks that they
     * agree.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * The accessors keep the field name as it stands, so callers use getmThumb and setmThumb.
     */
    public String getmThumb() {
        return mThumb;
    }

    public void setmThumb(String mThumb) {
        this.mThumb = mThumb;
    }

    public boolean isClassified() {
        return classified;
    }

    public void setClassified(boolean classified) {
        this.classified = classified;
    }

}
