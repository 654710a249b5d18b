/*
 * Plain per-sticker data record: callers read the id and label, and set the selection, bitmap,
 * color tag and extra value; no method here reacts to another.
 */
package com.miriren.labs.photo.cartoonsketch.sticker;

import android.graphics.Bitmap;

/**
 * Id and label are fixed at construction. The bitmap, colorTag and extra stay null until set.
 */
public class StickerInfo {

    private Bitmap bitmap;
    private int label;
    private int id;
    private boolean selected;
    /**
     * Boxed, so null can mean no tag, apart from a tag value of 0.
     */
    private Integer colorTag;
    /**
     * No setter exists, so isFlagged returns false for every instance.
     */
    private boolean flagged = false;
    private Integer extra;

    public StickerInfo(int id, int label) {
        this.label = label;
        this.id = id;
        selected = false;
    }

    public int getLabel() {
        return label;
    }

    public int getId() {
        return id;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Integer getColorTag() {
        return colorTag;
    }

    public void setColorTag(Integer colorTag) {
        this.colorTag = colorTag;
    }
    
    public Integer getExtra() {
        return extra;
    }

    public void setExtra(Integer extra) {
        this.extra = extra;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
