package com.miriren.labs.photo.cartoonsketch.sticker;

import android.widget.TextView;

/**
 * Only holds settings. Changing the bold, outline or shadow flags does not restyle the stored
 * TextView.
 */
public class TextOptions {

    private TextView label;
    private boolean bold;
    private boolean outlined;
    private boolean shadow;

    public TextView getLabel() {
        return label;
    }

    public void setLabel(TextView label) {
        this.label = label;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setOutlined(boolean outlined){
        this.outlined = outlined;
    }

    public boolean isShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }
}
