/*
 * Plain data holder that wraps a single text string.
 */
package com.fenmezo.businesscommon.model;

public class Label {
    public String text;
}
