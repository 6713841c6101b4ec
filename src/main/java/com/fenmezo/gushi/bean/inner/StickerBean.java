/*
 * Plain holder for three ints (imgSticker, previewId and id) and a name. Setters store the values
 * unchanged and getters return them; the ints are 0 and name is null until set.
 */
package com.fenmezo.gushi.bean.inner;

public class StickerBean {
    private int imgSticker, previewId;
    private  int id;
    private String name;


    public int getId() {
        return id;
    }

    public int getImgSticker() {
        return imgSticker;
    }

    public String getName() {
        return name;
    }

    public int getPreviewId() {
        return previewId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgSticker(int imgSticker) {
        this.imgSticker = imgSticker;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreviewId(int previewId) {
        this.previewId = previewId;
    }
}
