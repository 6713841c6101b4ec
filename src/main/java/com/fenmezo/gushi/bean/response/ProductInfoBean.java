/*
 * Holds product text: titles and prices for original, old, new, single and package offers, plus a
 * list of old tips. Every price is a String, so nothing here parses, compares or computes amounts;
 * callers show or convert them. Each accessor passes its value through unchanged.
 */
package com.fenmezo.gushi.bean.response;

import java.util.ArrayList;

public class ProductInfoBean {
    /**
     * The underscores in field names carry over to the accessors, such as getOriginal_title and
     * setOriginal_title.
     */
    private String original_title;
    /**
     * Kept as text, so a value such as "12.00" stays exactly "12.00", trailing zeros included,
     * which a double would drop.
     */
    private String package_price;
    private String old_title;
    private String new_title;
    private String single_price;
    private String old_price;
    private String new_price;
    private String taocan_title;
    private String original_price;
    /**
     * Null until setOldtips is called; getOldtips returns the stored list, not a copy.
     */
    private ArrayList<String> oldtips;


    public String getNew_price() {
        return new_price;
    }

    public String getNew_title() {
        return new_title;
    }

    public String getOld_price() {
        return old_price;
    }

    public String getOld_title() {
        return old_title;
    }

    public ArrayList<String> getOldtips() {
        return oldtips;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public String getOriginal_title() {
        return original_title;
    }

    public String getPackage_price() {
        return package_price;
    }

    public String getSingle_price() {
        return single_price;
    }

    public String getTaocan_title() {
        return taocan_title;
    }

    public void setNew_price(String new_price) {
        this.new_price = new_price;
    }

    public void setNew_title(String new_title) {
        this.new_title = new_title;
    }

    public void setOld_price(String old_price) {
        this.old_price = old_price;
    }

    public void setOld_title(String old_title) {
        this.old_title = old_title;
    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public void setOldtips(ArrayList<String> oldtips) {
        this.oldtips = oldtips;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public void setOriginal_title(String original_title) {
        this.original_title = original_title;
    }

    public void setPackage_price(String package_price) {
        this.package_price = package_price;
    }

    public void setSingle_price(String single_price) {
        this.single_price = single_price;
    }

    public void setTaocan_title(String taocan_title) {
        this.taocan_title = taocan_title;
    }


}
