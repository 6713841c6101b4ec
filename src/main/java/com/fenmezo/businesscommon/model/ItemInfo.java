/*
 * Plain data holder for one list item with a numeric type, id, title and content.
 */
package com.fenmezo.businesscommon.model;

public class ItemInfo {
    public int type;
    public String id;
    public String title;
    public String content;
}
