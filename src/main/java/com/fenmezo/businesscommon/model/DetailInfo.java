/*
 * Plain data holder of text, image and audio fields for one detail entry.
 */
package com.fenmezo.businesscommon.model;

public class DetailInfo {
    public String title;
    public String imageUrl;
    public String author;
    public String text;
    public String remark;
    public String audioUrl;
}
