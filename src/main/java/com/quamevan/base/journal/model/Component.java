package com.quamevan.base.journal.model;

/**
 * An attachment of a PaperArticle, shown as a link box with its size. The title comes back as ""
 * when unset, since PaperArticle measures and shortens it.
 */
public class Component {

    private String type;
    private String title;
    private String link;
    private String size;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title != null ? title : "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

}
