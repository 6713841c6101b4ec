/*
 * Plain holder with public path, thumbnail Bitmap and duration fields and no accessors.
 */
package com.fenmezo.gushi.bean.inner;

import android.graphics.Bitmap;

public class LocalVideoBean {
    public String path;
    public Bitmap thumbnail;
    public long duration;
}
