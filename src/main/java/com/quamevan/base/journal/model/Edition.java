/*
 * Holds one edition: a date parsed from yyyy-MM-dd:HH:mm:ss text, content and thumbnail paths,
 * purchase and free flags, and a list of supplements. Every date getter passes the stored Date and
 * one of the shared static formats to getStringDate. Each of them returns an empty string until
 * setDate has parsed a value.
 */
package com.quamevan.base.journal.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Edition implements IEdition {

    private static final SimpleDateFormat DATE_INPUT_FORMAT = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
    private static final SimpleDateFormat DATE_OUTPUT_FORMAT = new SimpleDateFormat("dd/MM/yy");
    /**
     * Public and not final, so assigning a new format here changes the SKU and purchase id text of
     * every Edition.
     */
    public static SimpleDateFormat PURCHASE_ID_FORMAT = new SimpleDateFormat("yyyyMMdd");

    private Date date;
    private String xmlPath;
    private String thumb;
    private boolean bought;
    private ArrayList<Supplement> supplements = new ArrayList<Supplement>();
    private boolean free;

    public String getInputDate() {
        return getStringDate(DATE_INPUT_FORMAT);
    }

    public String getDate() {
        return getStringDate(DATE_OUTPUT_FORMAT);
    }

    @Deprecated
    public String getPurchaseID() {
        return getStringDate(PURCHASE_ID_FORMAT);
    }

    @Override
    public String getSku() {
        return getStringDate(PURCHASE_ID_FORMAT);
    }

    /**
     * Text that fails to parse is ignored, and any earlier date stays in place.
     */
    public void setDate(String date) {
        try {
            this.date = DATE_INPUT_FORMAT.parse(date);
        } catch (ParseException e) { }
    }

    public String getXmlPath() {
        return xmlPath;
    }

    public void setXmlPath(String xmlPath) {
        this.xmlPath = xmlPath;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public boolean isBought() {
        return bought;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    /**
     * Returns the stored list itself, which starts empty, so changes made by the caller show up in
     * this edition.
     */
    public ArrayList<Supplement> getSupplements() {
        return supplements;
    }

    public void setSuplements(ArrayList<Supplement> suplements) {
        this.supplements = suplements;
    }

    private String getStringDate(SimpleDateFormat format) {
        return date != null ? format.format(date) : "";
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

}
