/*
 * Holds a sticker's index, lock flag and drawable resource id, and builds one StickerView for it
 * when constructed.
 */
package com.miriren.labs.photo.cartoonsketch.sticker;

import android.content.Context;

public class StickerHolder {

    private boolean locked = false;
    private int drawableRes;
    private StickerView sticker;

    private int index;

    public StickerHolder(int index, Context context){
        this.index = index;
        // The view is created while drawableRes is still 0, and a later setDrawableRes only
        // changes the stored field, not this view.
        sticker = new StickerView(context, getDrawableRes());
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
