/*
 * Holds one article's text fields, notes and attached components, and turns them into an HTML
 * fragment through getContent. getContent picks one of three shapes: a fixed error message when
 * type is error, a single PDF link box when a pdf link is set, or else the body followed by notes,
 * a more link, a gallery box, component boxes and a credit footer. Values placed in attributes or
 * short labels go through escapeHtml. The article text and note texts are appended as they are, so
 * they can carry their own markup.
 */
package com.quamevan.base.journal.model;

import java.util.ArrayList;

public class PaperArticle {

    private long id;
    private String type;
    private String title;
    private String subtitle;
    private String author;
    private String email;
    private String imageUrl;
    private String imageHook;
    private String imageCredits;
    private String text;
    private ArrayList<ColumnNote> notes;
    private String theme;
    private String pdf;
    private String galleryUrl;
    private String pdfSize;
    private String tablesContent;
    /**
     * Components and notes have no initializer, so both stay null until set; getContent checks
     * each for null and for being empty.
     */
    private ArrayList<Component> components;
    private String location;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public ArrayList<ColumnNote> getNotes() {
        return notes;
    }

    public void setNotes(ArrayList<ColumnNote> notes) {
        this.notes = notes;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the theme field; there is no separate tag value.
     */
    public String getTag() {
        return theme;
    }
    
    /**
     * Only the first matching early case applies: error wins over pdf, and either one skips every
     * section below. The type field must be set before calling, because its method is called
     * without a null check.
     */
    public String getContent() {
        boolean fotter = false;
        StringBuilder content = new StringBuilder();
        content.append("");
        
        if (type.equalsIgnoreCase("error")) {
            content.append("Ocorreu um erro ao carregar esta página.");
            return content.toString();
        }

        // A non-empty pdf link turns the whole article into one box with the PDF icon, its size
        // and the title, opening in a new target.
        if (pdf != null && pdf.length() > 0) {
            content.append("<a href=\"" + escapeHtml(pdf) + "\" target=\"_blank\">");
            content.append("<div class=\"box_component\">");
            content.append("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");

            content.append("<tr>");
            content.append("<td valign=\"middle\" align=\"center\" class=\"first_cell\"><img src=\"file:///android_asset/ic_pdf.png\" hspace=\"3\" /><br />"+escapeHtml(pdfSize)+"</td>");
            content.append("<td valign=\"top\" align=\"left\" class=\"content_cell\">"+escapeHtml(title)+"</td>");
            content.append("<td valign=\"middle\" align=\"right\"><img src=\"file:///android_asset/ic_arrow.png\" /></td>");
            content.append("</tr>");
            content.append("</table>");
            content.append("</div>");
            content.append("</a>");
            return content.toString();
        }

        // The body text is not escaped, so any HTML in it is rendered.
        if(text != null) {
            content.append(text);
        }

        // Each note adds its escaped title, then its image only when the image URL is non-empty,
        // then its text unescaped.
        if (notes != null && notes.size()> 0) {
            for (ColumnNote note: notes) {
                content.append("<div class=\"noteTitle\">"+escapeHtml(note.getTitle())+"</div>");

                if(note.getImageUrl() != null && note.getImageUrl().length() > 0) {
                    content.append("<img src=\""+escapeHtml(note.getImageUrl())+"\" width=\"100%\" border=\"0\" class=\"img_hilight\"/>");
                }
                content.append(note.getText());
            }
        }

        // The link only calls window.android.clickMore(); the tables content itself is not written
        // into the fragment.
        if(!isEmpty(tablesContent)) {
            content.append("<div style=\"margin-top:10px;\"><a onClick=\"window.android.clickMore()\">Saiba mais</a></div>");
        }

        // The gallery box appears whenever galleryUrl is non-empty, but its link calls
        // window.android.clickGallery() and does not use the URL.
        if(!isEmpty(galleryUrl)) {
            // Titles over 40 characters are cut to 37 plus three dots, so a 45-character title
            // becomes exactly 40 characters; titles of 40 or fewer pass through unchanged.
            String s = title.length()>40?title.substring(0, 37)+"...":title;
            content.append("<a onClick=\"window.android.clickGallery()\">");
            content.append("<div class=\"box_component\">");
            content.append("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
            content.append("<tr>");
            content.append("<td valign=\"middle\"><img src=\"file:///android_asset/ic_gallery.png\"/></td>");
            content.append("<td valign=\"top\" align=\"left\" class=\"content_cell\">"+escapeHtml(s)+"</td>");
            content.append("<td valign=\"middle\" align=\"right\"><img src=\"file:///android_asset/ic_arrow.png\" /></td>");
            content.append("</tr>");
            content.append("</table>");
            content.append("</div>");
            content.append("</a>");
        }

        if (components != null && components.size()> 0) {
            for (Component c: components) {
                // Uses the same 40-character shortening as the gallery title for each component
                // title; each box links to the component's link and shows its size under the PDF
                // icon.
                String s = c.getTitle().length()>40?c.getTitle().substring(0, 37)+"...":c.getTitle();
                content.append("<a href=\"" + escapeHtml(c.getLink()) + "\" target=\"_blank\">");
                content.append("<div class=\"box_component\">");
                content.append("<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
                content.append("<tr>");
                content.append("<td valign=\"middle\" align=\"center\" class=\"first_cell\"><img src=\"file:///android_asset/ic_pdf.png\" hspace=\"3\" /><br />"+escapeHtml(c.getSize())+"</td>");
                content.append("<td valign=\"top\" align=\"left\" class=\"content_cell\">"+escapeHtml(s)+"</td>");
                content.append("<td valign=\"middle\" align=\"right\"><img src=\"file:///android_asset/ic_arrow.png\" /></td>");
                content.append("</tr>");
                content.append("</table>");
                content.append("</div>");
                content.append("</a>");
            }
        }

        // The footer appears when at least one of email, author, location or image credits is
        // non-empty. It then writes author, email as a mailto link, image credits and location in
        // that fixed order, each one only when non-empty.
        fotter = (!isEmpty(email) || !isEmpty(author) || !isEmpty(location) || !isEmpty(imageCredits))?true:fotter;

        if(fotter) {
            content.append("<hr style=\"margin-top:10px;margin-bottom:10px;\" />");

            if (!isEmpty(author)) {
                content.append("<div class=\"author\">"+escapeHtml(author)+"</div>");
            }

            if (!isEmpty(email)) {
                content.append("<div class=\"credit\"><a href=\"mailto:"+escapeHtml(email)+"\">"+escapeHtml(email)+"</a></div>");
            }

            if (!isEmpty(imageCredits)) {
                content.append("<div class=\"credit\">Imagem: "+escapeHtml(imageCredits)+"</div>");
            }

            if (!isEmpty(location)) {
                content.append("<div class=\"author\">"+escapeHtml(location)+"</div>");
            }
        }

        return content.toString();
    }

    /**
     * Treats null and zero-length strings alike; text made only of whitespace counts as present.
     */
    private boolean isEmpty(String word) {
        return (word == null || word.length() == 0);
    }

    /**
     * Replaces the five HTML-special characters with entities and copies every other character, so
     * a<b&c becomes a&lt;b&amp;c. Null input returns null rather than an empty string.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getGalleryUrl() {
        return galleryUrl;
    }

    public void setGalleryUrl(String galleryUrl) {
        this.galleryUrl = galleryUrl;
    }

    public String getPdfSize() {
        return pdfSize;
    }

    public void setPdfSize(String pdfSize) {
        this.pdfSize = pdfSize;
    }

    public String getTablesContent() {
        return tablesContent;
    }

    public void setTablesContent(String tablesContent) {
        this.tablesContent = tablesContent;
    }

    public ArrayList<Component> getComponents() {
        return components;
    }

    public void setComponents(ArrayList<Component> components) {
        this.components = components;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

}
