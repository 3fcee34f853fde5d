package com.quamevan.base.journal.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * A photo gallery of the gallery feed. id and group together address its detail feed.
 */
public class PhotoGallery {

    private static final String DATE_OUTPUT_FORMAT = "dd/MM/yyyy";

    private int id;
    private int group;
    private String title;
    private String thumb;
    private String description;
    private Date date;
    private String dateText;
    private ArrayList<Photo> photos = new ArrayList<Photo>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
     * Publication date for the gallery list, e.g. "10/05/2013"; "" without a date.
     */
    public String getDate() {
        return FeedDate.toDisplay(date, dateText, DATE_OUTPUT_FORMAT);
    }

    /**
     * Never null; the parsers add photos to this list directly.
     */
    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    /**
     * A null list is replaced by an empty one, keeping getPhotos non-null.
     */
    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos != null ? photos : new ArrayList<Photo>();
    }

}
