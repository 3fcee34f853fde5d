/*
 * Tablet edition record that keeps one parsed Date and renders it in several text formats. It also
 * holds paths for the main and classifieds downloads, their supplement lists, and free, bought and
 * downloaded flags. Every date getter, and the file names built from getDate, goes through
 * getStringDate, which returns an empty string while no date has been parsed. Classifieds are
 * optional and tracked apart from the main edition, with their own XML and zip paths, supplement
 * list and downloaded flag.
 */
package com.quamevan.base.journal.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TabletsEdition implements IEdition {

    private static final SimpleDateFormat DATE_INPUT_FORMAT = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
    private static final SimpleDateFormat DATE_OUTPUT_FORMAT = new SimpleDateFormat("dd/MM/yy");
    private static final SimpleDateFormat SIMPLE_DATE_OUTPUT_FORMAT = new SimpleDateFormat("dd/MM");
    private static final SimpleDateFormat SERVICE_DATE_OUTPUT_FORMAT = new SimpleDateFormat("dd-MM-yyyy");
    private static final SimpleDateFormat DATE_GA_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Public, not final and without an initializer, unlike the other formats; getPurchaseID and
     * getSku both format with whatever value it holds.
     */
    public static SimpleDateFormat PURCHASE_ID;
    private Date date;
    private String xmlPath;
    /**
     * Both supplement lists start empty, and their getters return the stored list itself, so
     * callers share it.
     */
    private ArrayList<TabletsSupplement> supplements = new ArrayList<TabletsSupplement>();
    private ArrayList<TabletsSupplement> classifiedsSupplements = new ArrayList<TabletsSupplement>();
    private String zipPath;
    private String filePath;
    private String coverThumb;
    private boolean free = false;
    private boolean downloaded = false;
    private boolean classifiedsDownloaded = false;
    private boolean bought = false;
    private String xmlClassifiedPath;
    private String zipClassifiedPath;
    
    /**
     * Shared by all date getters; a null date gives an empty string and no formatting takes place.
     */
    private String getStringDate(SimpleDateFormat format) {
        return date != null ? format.format(date) : "";
    }

    public String getXmlPath() {
        return xmlPath;
    }

    public void setXmlPath(String xmlPath) {
        this.xmlPath = xmlPath;
    }

    public String getCoverThumb() {
        return coverThumb;
    }

    public void setCoverThumb(String thumb) {
        this.coverThumb = thumb;
    }

    public void setSupplements(ArrayList<TabletsSupplement> suplements) {
        this.supplements = suplements;
    }

    public ArrayList<TabletsSupplement> getSupplements() {
        return supplements;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public String getZipPath() {
        return zipPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getXmlClassifiedPath() {
        return xmlClassifiedPath;
    }

    public void setXmlClassifiedPath(String xmlClassifiedPath) {
        this.xmlClassifiedPath = xmlClassifiedPath;
    }

    public ArrayList<TabletsSupplement> getClassifiedsSupplements() {
        return classifiedsSupplements;
    }

    public void setClassifiedsSupplements(ArrayList<TabletsSupplement> classifiedsSuplements) {
        this.classifiedsSupplements = classifiedsSuplements;
    }

    public String getZipClassifiedPath() {
        return zipClassifiedPath;
    }

    public void setZipClassifiedPath(String zipClassifiedPath) {
        this.zipClassifiedPath = zipClassifiedPath;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isBought() {
        return bought;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
    
    public boolean isClassifiedsDownloaded() {
        return classifiedsDownloaded;
    }
    
    public void setClassifiedsDownloaded(boolean classifiedsDownloaded) {
        this.classifiedsDownloaded = classifiedsDownloaded;
    }
    
    public String getInputDate() {
        return getStringDate(DATE_INPUT_FORMAT);
    }

    public String getDate() {
        return getStringDate(DATE_OUTPUT_FORMAT);
    }

    public String getGADate() {
        return getStringDate(DATE_GA_FORMAT);
    }

    public String getSimpleDate() {
        return getStringDate(SIMPLE_DATE_OUTPUT_FORMAT);
    }
    
    public String getServiceDate() {
        return getStringDate(SERVICE_DATE_OUTPUT_FORMAT);
    }
    
    @Deprecated
    public String getPurchaseID() {
        return getStringDate(PURCHASE_ID);
    }

    @Override
    public String getSku() {
        // Delegates to the deprecated getPurchaseID, so both always give the same text.
        return getPurchaseID();
    }
    
    /**
     * Unparsable text is ignored, and the earlier date stays as it was.
     */
    public void setDate(String date) {
        try {
            this.date = DATE_INPUT_FORMAT.parse(date);
        } catch (ParseException e) { }
    }

    /**
     * Drops the slashes from the dd/MM/yy form, so the name is the ddMMyy digits plus .imp; with
     * no date it is just .imp.
     */
    public String getFileName() {
        return getDate().replace("/", "") + ".imp";
    }

    /**
     * Uses the same digits as getFileName with _cls.imp appended, so the two names differ only by
     * the _cls part.
     */
    public String getClassifiedsFileName() {
        return getDate().replace("/", "") + "_cls.imp";
    }

    /**
     * True only when a non-null, non-empty classifieds XML path was set; the zip path and the
     * downloaded flag are not checked.
     */
    public boolean hasClassifieds() {
        return xmlClassifiedPath != null && xmlClassifiedPath.length() > 0;
    }

}
