package com.miriren.labs.photo.cartoonsketch.sticker;

import android.widget.TextView;

/**
 * Only holds settings. Changing the selected, outline or tag flags does not restyle the stored
 * TextView.
 */
public class TextOptions {

    private TextView label;
    private boolean selected;
    private boolean outlined;
    private boolean tag;

    public TextView getLabel() {
        return label;
    }

    public void setLabel(TextView label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setOutlined(boolean outlined){
        this.outlined = outlined;
    }

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }
}
