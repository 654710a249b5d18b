package com.miriren.labs.photo.cartoonsketch.sticker;

import android.graphics.Bitmap;

/**
 * Width and height are fixed at construction. The bitmap, colorTag and extra stay null until set.
 */
public class StickerInfo {

    private Bitmap bitmap;
    private int height;
    private int width;
    private boolean selected;
    private Integer colorTag;
    /**
     * No setter exists, so isFlagged always returns false.
     */
    private boolean flagged = false;
    private Integer extra;

    public StickerInfo(int width, int height) {
        this.height = height;
        this.width = width;
        selected = false;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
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
