/*
 * Plain data holder for one page: its number and article total kept as text, thumbnail and XML
 * paths, flags for double, unavailable and publicity pages, its articles, and numeric ids for the
 * page and a supplement.
 */
package com.quamevan.base.journal.model;

import java.util.ArrayList;

public class Page {

    /**
     * Kept as a String, as is totalArticles, so no numeric check happens here.
     */
    private String number;
    private String thumb;
    private String xmlPath;
    private boolean doublePage;
    private boolean unavaiable;
    private boolean publicity;
    private String totalArticles;
    /**
     * Has no initializer, so getArticles returns null until setArticles is called.
     */
    private ArrayList<PaperArticle> articles;
    /**
     * Both ids default to zero when they are never set.
     */
    private long id;
    private long suplementID;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getXmlPath() {
        return xmlPath;
    }

    public void setXmlPath(String xmlPath) {
        this.xmlPath = xmlPath;
    }

    public boolean isDoublePage() {
        return doublePage;
    }

    public void setDoublePage(boolean doublePage) {
        this.doublePage = doublePage;
    }

    public boolean isUnavaiable() {
        return unavaiable;
    }

    public void setUnavaiable(boolean unavaiable) {
        this.unavaiable = unavaiable;
    }

    public boolean isPublicity() {
        return publicity;
    }

    public void setPublicity(boolean publicity) {
        this.publicity = publicity;
    }

    public ArrayList<PaperArticle> getArticles() {
        return articles;
    }

    public void setArticles(ArrayList<PaperArticle> articles) {
        this.articles = articles;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSuplementID() {
        return suplementID;
    }

    public void setSuplementID(long suplementID) {
        this.suplementID = suplementID;
    }

    public String getTotalArticles() {
        return totalArticles;
    }

    public void setTotalArticles(String totalArticles) {
        this.totalArticles = totalArticles;
    }

}
