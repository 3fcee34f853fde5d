package com.quamevan.base.journal.model;

import java.util.ArrayList;

/**
 * A section of a printed Edition and its pages. The id is a counter local to the edition.
 */
public class Supplement {

    private long id;
    private String key;
    private String name;
    private ArrayList<Page> pages = new ArrayList<Page>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public ArrayList<Page> getPages() {
        return pages;
    }

    public void setPages(ArrayList<Page> pages) {
        this.pages = pages;
    }

}
